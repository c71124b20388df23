/*
 * Decides, on the server, which living entities a player's tamed wolves should engage. A player
 * attack marks the target's UUID for five seconds, and attacking a tame wolf also marks the
 * attacker. shouldAttack combines these marks with fixed rules on spectators, invulnerability,
 * age, players, golems, tame animals, mob targets and the monster category. findTarget and
 * findTargetNear apply it over a box search, and onVanillaTargetChange filters tame wolves' target
 * changes through it while wild wolves only lose untargetable targets. Marks live in a concurrent
 * map and are dropped when they are found expired or when the entity leaves a level.
 */
package com.norvavik.core;

import com.norvavik.Config;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public final class NorvaVikTargeting {
    /**
     * Added on every side of the owner's box, so the search is a box rather than a sphere, and a
     * corner candidate can be about 17 blocks away.
     */
    public static final double TARGETING_RANGE = 10.0;
    /**
     * Candidates within this distance of the owner are returned first.
     */
    public static final double PRIORITY_RANGE = 5.0;

    /**
     * Measured with System.currentTimeMillis, so marks expire in real time regardless of the tick
     * rate.
     */
    private static final long MARK_DURATION_MS = 5000;
    private static final int NEW_LIVING_GRACE_TICKS = 20; // ~1s

    /**
     * Values are absolute expiry times in milliseconds.
     */
    private static final Map<UUID, Long> MARKED_ENTITIES = new ConcurrentHashMap<>();

    private NorvaVikTargeting() {
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        // Marks are only recorded on the server side.
        if (event.getEntity().level().isClientSide) return;

        if (event.getTarget() != null) {
            // Every entity a player hits is marked, tame wolves included, though shouldAttack
            // still rejects tame animals.
            markEntity(event.getTarget().getUUID());
        }
        if (event.getTarget() instanceof Wolf targetWolf && targetWolf.isTame()) {
            // Hitting a tame wolf marks the attacker, which makes that player eligible whenever
            // player targeting is enabled.
            markEntity(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Leaving a level, for example unloading or changing dimension, drops any mark at once.
        MARKED_ENTITIES.remove(event.getEntity().getUUID());
    }

    private static void markEntity(UUID targetUUID) {
        // Re-marking refreshes the expiry: a hit at 1000 ms expires at 6000 ms, and a second hit
        // at 3000 ms pushes it to 8000 ms.
        MARKED_ENTITIES.put(targetUUID, System.currentTimeMillis() + MARK_DURATION_MS);
    }

    private static boolean isEntityMarked(UUID targetUUID) {
        Long expireTime = MARKED_ENTITIES.get(targetUUID);
        if (expireTime == null) return false;
        // The strict comparison keeps a mark valid at exactly its expiry time; expired marks are
        // removed only when looked up here.
        if (System.currentTimeMillis() > expireTime) {
            MARKED_ENTITIES.remove(targetUUID);
            return false;
        }
        return true;
    }

    public static LivingEntity findTarget(Player owner) {
        AABB searchBox = owner.getBoundingBox().inflate(TARGETING_RANGE);
        List<LivingEntity> candidates = owner.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                entity -> shouldAttack(entity, owner));

        if (candidates.isEmpty()) return null;
        // Sorted nearest first by squared distance to the owner.
        candidates.sort(Comparator.comparingDouble(owner::distanceToSqr));

        for (LivingEntity candidate : candidates) {
            if (owner.distanceTo(candidate) <= PRIORITY_RANGE) {
                return candidate;
            }
        }
        return candidates.get(0);
    }

    public static LivingEntity findTargetNear(Wolf wolf, Player owner, double range) {
        // The box is centred on the wolf, not the owner, and range is added on every side.
        AABB searchBox = wolf.getBoundingBox().inflate(range);
        List<LivingEntity> candidates = wolf.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                entity -> shouldAttack(entity, owner));

        if (candidates.isEmpty()) return null;
        candidates.sort(Comparator.comparingDouble(wolf::distanceToSqr));
        // The nearest candidate to the wolf wins, with no priority band.
        return candidates.get(0);
    }

    public static boolean isUntargetable(LivingEntity entity, LivingEntity viewer) {
        // Spectators, players with the invulnerable ability, and anything immune to generic damage
        // from the viewer are all untargetable.
        if (entity.isSpectator()) return true;
        if (entity instanceof Player player && player.getAbilities().invulnerable) return true;
        return entity.isInvulnerableTo(viewer.damageSources().generic());
    }

    /**
     * Whether a dog serving {@code owner} should engage {@code entity}.
     */
    public static boolean shouldAttack(LivingEntity entity, Player owner) {
        if (entity == null || !entity.isAlive()) return false;
        // Entities immune to generic damage are skipped.
        if (isUntargetable(entity, owner != null ? owner : entity)) return false;
        // tickCount counts ticks lived, so an entity 15 ticks old is skipped and one 20 ticks old
        // passes.
        if (entity.tickCount < NEW_LIVING_GRACE_TICKS) return false; // grace for newly spawned entities
        if (entity == owner) return false;

        if (entity instanceof Player p) {
            // When player targeting is off, players are never engaged, even if marked.
            if (!Config.targetPlayers()) return false;
            // Only players recently marked, or the one that last hurt the owner.
            return isEntityMarked(p.getUUID()) || owner != null && owner.getLastHurtByMob() == p;
        }

        // Golems are never targeted.
        if (entity instanceof AbstractGolem) return false;

        // Tame animals are rejected before the mark check, so a marked tame wolf is still never
        // engaged.
        if (entity instanceof TamableAnimal tameable && tameable.isTame()) return false;

        // Mobs already targeting the owner or any other player.
        if (entity instanceof Mob mob) {
            LivingEntity mobTarget = mob.getTarget();
            if (mobTarget == owner) return true;
            if (mobTarget instanceof Player) return true;
        }

        // Monsters are always fair game.
        if (entity.getType().getCategory() == MobCategory.MONSTER) {
            // Monsters are engaged without needing a mark.
            return true;
        }

        // Anything else, such as a passive animal, is engaged only while its mark is live.
        return isEntityMarked(entity.getUUID());
    }

    @SubscribeEvent
    public static void onVanillaTargetChange(LivingChangeTargetEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof Wolf wolf)) return;

        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        // Clearing a target is never blocked.
        if (newTarget == null) return;

        // Tame dogs only accept targets that pass the full engagement predicate.
        if (wolf.isTame()) {
            // An owner that is not a Player, or none at all, is passed as null, so the
            // owner-specific checks in shouldAttack do not match any player.
            Player owner = wolf.getOwner() instanceof Player p ? p : null;
            if (!shouldAttack(newTarget, owner)) {
                // Replacing the new target with null leaves the wolf without one instead of
                // keeping the rejected entity.
                event.setNewAboutToBeSetTarget(null);
            }
            return;
        }

        // Wild wolves keep vanilla targeting; only untargetable entities are vetoed.
        if (isUntargetable(newTarget, wolf)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }
}
