// Stand-in for Minecraft's NumericTag: a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public byte getAsByte() { return getAsNumber().byteValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override
    public Tag copy() { return this; }
}
