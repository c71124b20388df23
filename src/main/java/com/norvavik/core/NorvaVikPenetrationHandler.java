/*
 * Changes two kinds of player attack on tame wolves. A projectile owned by a player that hits a
 * tame wolf has its impact canceled when shouldPenetrate holds. A melee swing at such a wolf is
 * canceled, and a fresh ray from the player's eyes, stopped at the first solid block, picks the
 * nearest pickable entity that is not a tame wolf; the player attacks that entity directly.
 * shouldPenetrate is true for the wolf's owner, or the owner of the wolf that
 * AssaultManager.resolveAttributor returns, and for anyone else only when Config.targetPlayers()
 * is false.
 */
package com.norvavik.core;

import com.norvavik.Config;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Lets player projectiles pass through tamed wolves and redirects player melee
 * hits on tamed wolves to whatever lies behind them, when
 * {@link #shouldPenetrate(Player, Wolf)} allows it.
 */
public class NorvaVikPenetrationHandler {

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult ehr &&
            ehr.getEntity() instanceof Wolf wolf && wolf.isTame() &&
            event.getEntity() instanceof Projectile projectile &&
            projectile.getOwner() instanceof Player playerOwner) {

            if (shouldPenetrate(playerOwner, wolf)) {
                // Canceling the impact is the only change made; the projectile itself is not
                // touched.
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();

        if (event.getTarget() instanceof Wolf wolf && wolf.isTame()) {
            if (shouldPenetrate(player, wolf)) {
                // The hit on the wolf is canceled before the redirect, so the wolf takes nothing
                // from this swing even when no new target is found.
                event.setCanceled(true);
                Entity newTarget = raytraceExcludingTamedWolves(player);
                if (newTarget != null && newTarget.isAlive()) {
                    // The new target is never a tame wolf, so this handler's wolf branch cannot
                    // apply to it again.
                    player.attack(newTarget);
                }
            }
        }
    }

    /** Owners always hit through their own dogs; other players only when player targeting is off. */
    private static boolean shouldPenetrate(Player player, Wolf wolf) {
        // A null owner id never equals the player's id, so such a wolf falls through to the config
        // rule.
        if (player.getUUID().equals(ownerUUIDOf(wolf))) return true;
        return !Config.targetPlayers();
    }

    private static UUID ownerUUIDOf(Wolf wolf) {
        // When the resolved attributor is a wolf, its owner counts; any other result falls back to
        // this wolf's own owner.
        return AssaultManager.resolveAttributor(wolf) instanceof Wolf main ? main.getOwnerUUID() : wolf.getOwnerUUID();
    }

    private static Entity raytraceExcludingTamedWolves(Player player) {
        Level level = player.level();
        Vec3 eyePos = player.getEyePosition();
        // The endpoint lies at the player's interaction range along the look direction.
        Vec3 endPos = eyePos.add(player.getLookAngle().scale(player.entityInteractionRange()));
        // A solid block ends the ray, so nothing behind a wall is hit.
        endPos = level.clip(new ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();

        // Inflating by 1 keeps entities whose boxes reach just beside the segment in the candidate
        // list.
        AABB searchBox = new AABB(eyePos, endPos).inflate(1.0D);
        List<Entity> entities = level.getEntitiesOfClass(Entity.class, searchBox,
            target -> target != player && target.isAlive() && target.isPickable());

        Entity closest = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity entity : entities) {
            if (entity instanceof Wolf wolf && wolf.isTame()) continue;

            // The 0.3 widening lets near misses count: a ray passing 0.2 blocks beside an entity's
            // box still hits it.
            AABB aabb = entity.getBoundingBox().inflate(0.3D);
            Vec3 hit = aabb.clip(eyePos, endPos).orElse(null);

            if (hit != null) {
                // Squared distance is enough, since it only orders the hits.
                double dist = eyePos.distanceToSqr(hit);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = entity;
                }
            }
        }
        // Null when nothing lies on the segment; the caller then attacks nothing.
        return closest;
    }
}
