// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, e -> e != shooter && filter.test(e))) {
            Optional<Vec3> point = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < bestDist) {
                bestDist = from.distanceToSqr(point.get());
                best = new EntityHitResult(entity, point.get());
            }
        }
        return best;
    }
}
