// Stand-in for Minecraft's ByteTag: a byte value in a save.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public Number getAsNumber() { return value; }
}
