// Stand-in for Minecraft's BlockState: a block in the world; solid blocks have a full cube collision.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, String name, boolean solid) {
    public Block getBlock() { return block; }
    public boolean isAir() { return !solid; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
