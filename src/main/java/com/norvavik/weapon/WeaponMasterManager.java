package com.norvavik.weapon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Central authority for an owner's weapon entities. A new strike is allowed only once per owner
 * cooldown ({@code 20 / attackSpeed} ticks after the previous trigger). When a trigger arrives it
 * targets the idle weapon closest to strike position.
 */
public class WeaponMasterManager {

    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int SYNC_INTERVAL_TICKS = 100;

    /** Owner UUID -> weapon entity UUIDs. */
    private static final Map<UUID, Set<UUID>> WEAPON_REGISTRY = new HashMap<>();
    /** Owner UUID -> first game tick at which the next strike may be triggered. */
    private static final Map<UUID, Long> NEXT_TRIGGER_AT = new HashMap<>();

    /** Last known position of each tracked weapon, used to force-load its chunk. */
    private static final Map<UUID, LastKnown> LAST_KNOWN = new HashMap<>();

    private record LastKnown(ResourceKey<Level> dimension, BlockPos pos) {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only server-side entities are tracked, so the maps hold no client copies.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof WeaponEntity weapon)) return;
        weapon.getOwnerUUID().ifPresent(owner -> {
            // An owner's set is created on their first weapon and is not removed when it becomes
            // empty.
            WEAPON_REGISTRY.computeIfAbsent(owner, k -> new HashSet<>()).add(weapon.getUUID());
            LAST_KNOWN.put(weapon.getUUID(), new LastKnown(event.getLevel().dimension(), weapon.blockPosition()));
        });
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof WeaponEntity weapon)) return;
        UUID entityUuid = weapon.getUUID();
        weapon.getOwnerUUID().ifPresent(owner -> {
            Set<UUID> set = WEAPON_REGISTRY.get(owner);
            if (set != null && weapon.getRemovalReason() == Entity.RemovalReason.DISCARDED) set.remove(entityUuid);
        });
        // The id and position are kept for any leave except a discard, such as chunk unload or
        // dimension change, so syncWeapons can later load that chunk.
        if (!weapon.isRemoved() || weapon.getRemovalReason() != Entity.RemovalReason.DISCARDED) {
            LAST_KNOWN.put(entityUuid, new LastKnown(event.getLevel().dimension(), weapon.blockPosition()));
        } else {
            LAST_KNOWN.remove(entityUuid);
        }
    }

    /**
     * Trigger the closest idle weapon toward the aim target. No-op while the owner cooldown is
     * pending or when no weapon is idle. Returns {@code true} when a strike started.
     */
    public static boolean trigger(ServerPlayer player) {
        if (player.isSpectator()) return false;
        long now = player.level().getGameTime();
        // An owner with no entry has a cooldown of 0, so their first trigger is never held back.
        if (now < NEXT_TRIGGER_AT.getOrDefault(player.getUUID(), 0L)) return false;

        WeaponEntity weapon = frontIdleWeapon(player);
        if (weapon == null) return false;

        LivingEntity target = aimTarget(player);
        // With a target, the weapon aims from its own position at the target's eyes. Without one,
        // it follows the player's look direction.
        Vec3 dir = target != null
                ? target.getEyePosition().subtract(weapon.position())
                : player.getLookAngle();
        weapon.beginPrepare(dir, target);
        // Cooldown until the next strike may be triggered, derived from the weapon's attack speed.
        long cooldown = Math.round(20.0 / WeaponItems.attackSpeed(weapon.getWeapon()));
        // The cooldown is set only after a strike has actually begun.
        NEXT_TRIGGER_AT.put(player.getUUID(), now + cooldown);
        return true;
    }

    /**
     * The entity to attack on trigger: the nearest one whose inflated hitbox the player's gaze ray
     * hits, other than the player. Returns {@code null} if none is hit.
     */
    private static LivingEntity aimTarget(ServerPlayer player) {
        Vec3 view = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        // The gaze ray is 16 blocks long.
        Vec3 end = eye.add(view.scale(16));
        // The box is inflated by the same 2.0 as the hitboxes, so every entity whose inflated box
        // the ray can hit is collected.
        AABB searchBox = new AABB(eye, end).inflate(2.0);
        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, searchBox)) {
            if (target == player || !target.isAlive() || target.isSpectator()) continue;
            Optional<Vec3> hit = target.getBoundingBox().inflate(2.0).clip(eye, end);
            if (hit.isEmpty()) continue;
            // Squared distance is enough because it is only compared.
            double dist = eye.distanceToSqr(hit.get());
            if (dist < closestDist) {
                closestDist = dist;
                closest = target;
            }
        }
        return closest;
    }

    /**
     * The IDLE owned weapon closest to strike position — i.e. the one whose slot takes the fewest
     * spins to reach {@code PREPARE_SLOT_ANGLE}. Ties break toward the lower queue index.
     */
    private static WeaponEntity frontIdleWeapon(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Set<UUID> ids = WEAPON_REGISTRY.get(player.getUUID());
        if (ids == null) return null;
        WeaponEntity best = null;
        double bestDelta = Double.MAX_VALUE;
        for (UUID id : ids) {
            // Looks only in the player's current level, so weapons in other dimensions are never
            // picked.
            if (!(level.getEntity(id) instanceof WeaponEntity weapon) || !weapon.isIdle()) continue;
            double delta = WeaponEntity.spinDelta(weapon.getSlotAngle(), WeaponEntity.PREPARE_SLOT_ANGLE);
            // Deltas within 1e-9 count as a tie. Equal queue indices fall back to set iteration
            // order.
            if (delta < bestDelta - 1e-9
                    || (delta < bestDelta + 1e-9 && best != null
                        && weapon.getQueueIndex() < best.getQueueIndex())) {
                best = weapon;
                bestDelta = delta;
            }
        }
        return best;
    }

    /** Idle weapons owned by {@code ownerUuid} in {@code level}, queue-ordered. */
    public static List<WeaponEntity> idleWeaponsOf(ServerLevel level, UUID ownerUuid) {
        List<WeaponEntity> list = new ArrayList<>();
        if (ownerUuid == null) return list;
        Set<UUID> ids = WEAPON_REGISTRY.get(ownerUuid);
        if (ids == null) return list;
        for (UUID id : ids) {
            if (!(level.getEntity(id) instanceof WeaponEntity weapon)) continue;
            if (weapon.level() != level || !weapon.isIdle()) continue;
            list.add(weapon);
        }
        // Entity id breaks ties between equal queue indices, so the order is deterministic.
        list.sort(Comparator.comparingInt(WeaponEntity::getQueueIndex).thenComparingInt(Entity::getId));
        return list;
    }

    /** Next free queue index for {@code ownerUuid}: one past the largest index currently tracked. */
    public static int nextQueueIndex(ServerLevel level, UUID ownerUuid) {
        // Indices start at 1. Gaps are not reused: with indices {1, 3} the result is 4.
        if (ownerUuid == null) return 1;
        int max = 0;
        Set<UUID> ids = WEAPON_REGISTRY.get(ownerUuid);
        if (ids != null) {
            for (UUID id : ids) {
                // Searches every level, but weapons not loaded anywhere are not counted.
                if ((Entity) findWeapon(level.getServer(), id) instanceof WeaponEntity weapon) {
                    max = Math.max(max, weapon.getQueueIndex());
                }
            }
        }
        return max + 1;
    }

    private static WeaponEntity findWeapon(MinecraftServer server, UUID entityUuid) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(entityUuid) instanceof WeaponEntity weapon) return weapon;
        }
        return null;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncWeapons(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the cooldown is dropped on logout. Registry and last-known entries stay.
        NEXT_TRIGGER_AT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs on ticks where the player's tick count is a multiple of 100.
        if (player.tickCount % SYNC_INTERVAL_TICKS != 0) return;
        syncWeapons(player);
    }

    /**
     * Cross-dim transport, stray-chunk recovery, and teleporting weapons that drifted too far from
     * the owner.
     */
    private static void syncWeapons(ServerPlayer player) {
        Set<UUID> ids = WEAPON_REGISTRY.get(player.getUUID());
        if (ids == null || ids.isEmpty()) return;
        // Iterates a copy because a discard fires a leave event that removes its id from this set.
        for (UUID id : List.copyOf(ids)) {
            WeaponEntity weapon = findWeapon(player.serverLevel().getServer(), id);
            if (weapon == null) {
                LastKnown lastKnown = LAST_KNOWN.get(id);
                // A weapon found in no level gets its last recorded chunk loaded, so it can rejoin
                // on a later pass.
                if (lastKnown != null) forceLoadLastKnown(player, lastKnown);
                continue;
            }
            if (weapon.level() != player.level()) {
                // The weapon lands at the formation origin with zero velocity and the player's
                // rotation. If the transition returns null, the weapon is discarded.
                Entity moved = weapon.changeDimension(new DimensionTransition(
                        player.serverLevel(),
                        WeaponEntity.formationOrigin(player),
                        Vec3.ZERO,
                        player.getYRot(),
                        player.getXRot(),
                        DimensionTransition.DO_NOTHING
                ));
                if (moved == null) weapon.discard();
                continue;
            }
            // Distance is compared squared against 32 blocks.
            if (weapon.distanceToSqr(player) > WeaponEntity.OWNER_TELEPORT_DISTANCE_SQ) {
                weapon.teleportToOwner(player);
            }
        }
    }

    private static void forceLoadLastKnown(ServerPlayer player, LastKnown lastKnown) {
        ServerLevel level = player.serverLevel().getServer().getLevel(lastKnown.dimension());
        if (level == null) return;
        // Shifting right by 4 turns a block coordinate into a chunk coordinate, e.g. x = -17
        // becomes -2. The true flag loads the chunk if it is absent.
        level.getChunk(lastKnown.pos().getX() >> 4, lastKnown.pos().getZ() >> 4, ChunkStatus.FULL, true);
    }

    /** Spawns a new weapon entity for {@code player} at the formation origin. */
    public static void spawnWeapon(ServerPlayer player, ItemStack weaponStack) {
        WeaponEntity weapon = new WeaponEntity(WeaponRegistry.WEAPON.get(), player.level());
        weapon.setWeapon(weaponStack);
        weapon.setOwnerUUID(player.getUUID());
        // The index is computed before addFreshEntity, so this weapon is not yet among the tracked
        // ones.
        weapon.setQueueIndex(nextQueueIndex(player.serverLevel(), player.getUUID()));
        weapon.setPos(WeaponEntity.formationOrigin(player));
        player.level().addFreshEntity(weapon);
    }
}
