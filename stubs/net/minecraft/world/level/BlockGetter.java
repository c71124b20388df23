// Stand-in for Minecraft's BlockGetter: something blocks can be read from, and clipped along a ray.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** Steps along the ray until a solid block; a miss reports the ray's end. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 dir = context.getTo().subtract(from);
        int steps = (int) Math.ceil(dir.length() * 20);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(dir.scale(i / (double) Math.max(steps, 1)));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(at, pos, false);
        }
        return new BlockHitResult(context.getTo(), BlockPos.containing(context.getTo().x, context.getTo().y, context.getTo().z), true);
    }
}
