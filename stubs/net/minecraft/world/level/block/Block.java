// Stand-in for Minecraft's Block: a block kind; only solid or not matters on the flat world.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(String name, boolean solid) {
        this.defaultState = new BlockState(this, name, solid);
    }

    public BlockState defaultBlockState() { return defaultState; }
}
