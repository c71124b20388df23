// Stand-in for Minecraft's LongTag: a long value in a save.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public Number getAsNumber() { return value; }
}
