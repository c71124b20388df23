// Stand-in for Minecraft's NbtUtils: UUIDs written as and read from four-int array tags.
package net.minecraft.nbt;

import java.util.UUID;

/**
 * The game's NbtUtils has many more helpers; only this UUID pair exists here.
 */
public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected a UUID as an int array of length 4");
        }
        int[] ints = array.getAsIntArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
