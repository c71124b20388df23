// Stand-in for Minecraft's ChunkPos: the 16x16 column a block is in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public long toLong() { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    /**
     * This is not the game's hash, which mixes x and z with constants, though equal positions
     * still hash equal.
     */
    @Override
    public int hashCode() { return Long.hashCode(toLong()); }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
