// Stand-in for Minecraft's CompoundTag: named tags in a save; a missing key reads as 0, "", false or empty.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    /**
     * A null value is stored here, whereas the game's put throws on a null value.
     */
    @Nullable
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }
    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putUUID(String key, UUID value) { put(key, NbtUtils.createUUID(value)); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    public boolean getBoolean(String key) { return number(key).getAsByte() != 0; }
    public int getInt(String key) { return number(key).getAsInt(); }
    public long getLong(String key) { return number(key).getAsLong(); }
    public float getFloat(String key) { return number(key).getAsFloat(); }
    public double getDouble(String key) { return number(key).getAsDouble(); }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : IntTag.valueOf(0);
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** The list under key when its elements are of the given type (or it is empty), else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) { return NbtUtils.loadUUID(tags.get(key)); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }
}
