// Stand-in for Minecraft's Arrow: flies along its motion; ProjectileImpactEvent on each entity it meets (cancelled, it flies on), else it hurts it and is gone.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class Arrow extends Projectile {
    private final Set<Entity> passed = new HashSet<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        while (true) {
            Entity hit = null;
            double best = Double.MAX_VALUE;
            for (Entity entity : level().getEntitiesOfClass(Entity.class, new net.minecraft.world.phys.AABB(from, to).inflate(1.0),
                    e -> e != getOwner() && e != this && e.isPickable() && !passed.contains(e))) {
                Optional<Vec3> point = entity.getBoundingBox().inflate(0.3).clip(from, to);
                if (point.isPresent() && from.distanceToSqr(point.get()) < best) {
                    best = from.distanceToSqr(point.get());
                    hit = entity;
                }
            }
            if (hit == null) break;
            if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, new EntityHitResult(hit))).isCanceled()) {
                passed.add(hit);
                continue;
            }
            // Unlike the game, a critical arrow gets no random bonus damage here.
            hit.hurt(damageSources().arrow(this, getOwner()), (float) Math.ceil(getDeltaMovement().length() * 2.0));
            discard();
            return;
        }
        // The arrow moves in a straight line at constant speed and passes through blocks; the
        // game's arrow slows, falls under gravity and sticks in the blocks it hits.
        setPos(to);
        if (getY() < 0 || tickCount > 100) discard();
    }
}
