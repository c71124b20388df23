// Stand-in for Minecraft's BlockPos: integer block coordinates.
package net.minecraft.core;

/**
 * A record here, unlike the game's class, which extends Vec3i and has a mutable subclass.
 */
public record BlockPos(int x, int y, int z) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return new BlockPos(x, y + n, z); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int n) { return new BlockPos(x, y - n, z); }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
}
