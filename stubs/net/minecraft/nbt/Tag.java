// Stand-in for Minecraft's Tag: one value of the game's save format (NBT).
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** Matches any of the numeric types in contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();
}
