// Stand-in for Minecraft's Blocks: air and stone, all the flat world holds.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
}
