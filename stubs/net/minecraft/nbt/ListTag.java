// Stand-in for Minecraft's ListTag: an ordered list of tags of one type in a save.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** The type of the elements, taken from the first one (0 while empty). */
    public int getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        }
        list.add(index, tag);
    }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }
}
