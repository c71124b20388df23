// Stand-in for Minecraft's IntArrayTag: an array of ints in a save (UUIDs are stored this way).
package net.minecraft.nbt;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public Tag copy() { return new IntArrayTag(data.clone()); }
}
