// Stand-in for Minecraft's IntTag: a int value in a save.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public Number getAsNumber() { return value; }
}
