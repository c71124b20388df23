// Stand-in for Minecraft's DoubleTag: a double value in a save.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public Number getAsNumber() { return value; }
}
