// Stand-in for Minecraft's FloatTag: a float value in a save.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public Number getAsNumber() { return value; }
}
