/*
 * Server-side NeoForge event handlers that strengthen tamed wolves, change the damage they take
 * and deal, save a wolf from death once with a revival bone, and keep wolves with their owner
 * across teleports, dimension changes, respawns and logins. Persistent facts sit in each wolf's
 * persistent NBT and in NorvaVikPetSavedData. Runtime tracking sits in static maps keyed by wolf
 * or player UUID. PET_REGISTRY (owner to wolves) is filled on tame, join and login. Player ticks
 * walk it to teleport loaded wolves or to load the last known chunk of missing ones, and death or
 * lost-wolf cleanup removes entries. Attribute modifiers are always removed before being re-added,
 * so each id is present at most once.
 */
package com.norvavik.core;

import com.norvavik.Config;
import com.norvavik.core.compat.GytrinketCompat;
import com.norvavik.core.damage.ModDamageTypes;
import com.norvavik.network.NetworkHandler;
import com.norvavik.network.packet.AssaultPosePayload;
import com.norvavik.network.packet.CloneAlphaPayload;
import com.norvavik.network.packet.VisibilityPayload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class NorvaVikManager {
    private static final ResourceLocation HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "health_multiplier");
    private static final ResourceLocation DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "damage_multiplier");
    private static final ResourceLocation LEVELUP_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "health_levelup");
    /**
     * Permanent ADD_VALUE modifier worth feed count times Config.feedHealth(), so it is saved with
     * the wolf.
     */
    private static final ResourceLocation FEED_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "feed_health");
    /**
     * Number of extra feedings stored on the wolf; onEntityInteract stops counting at
     * Config.maxFeedCount().
     */
    private static final String FEED_COUNT_TAG = "norvavik_feed_count";

    /**
     * Holds the alloy bone stage 0 to 3 as an int; a boolean true stored under the same key reads
     * as stage 1.
     */
    private static final String ALLOY_BONE_TAG = "norvavik_alloy_bone";
    private static final String REVIVAL_BONE_TAG = "norvavik_revival_bone";
    /**
     * Game time at which revival weakness ends; 0 or absent means the wolf is not weak.
     */
    private static final String REVIVAL_WEAK_UNTIL_TAG = "norvavik_revival_weak_until";
    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    private static final int REVIVAL_WEAKNESS_TICKS = 20 * 30;
    public static final float REVIVAL_ALPHA = 0.4F;
    /**
     * The owner pays this share of max health as magic damage, e.g. 20 max health costs 6.
     */
    private static final float REVIVAL_OWNER_COST_FRACTION = 0.30F;

    private static final ResourceLocation TEMP_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "temp_health");

    private static final ResourceLocation LIGHTPOINT_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "lightpoint_health");
    private static final ResourceLocation LIGHTPOINT_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "lightpoint_damage");
    /**
     * Per-wolf temporary health earned by hitting; kept only in memory, matching its transient
     * modifier.
     */
    private static final Map<UUID, TempHealth> TEMP_HEALTH = new HashMap<>();
    /**
     * Last light-point fraction written per wolf, so the once-a-second refresh skips unchanged
     * values.
     */
    private static final Map<UUID, Double> LIGHTPOINT_APPLIED = new HashMap<>();

    private static final ResourceLocation ALLOY_INHERIT_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("norvavik", "alloy_bone_inherit_damage");
    /**
     * Last flat attack bonus inherited from the owner per wolf, used to skip near-identical
     * rewrites.
     */
    private static final Map<UUID, Double> ALLOY_INHERIT_APPLIED = new HashMap<>();

    /**
     * Owner UUID to the UUIDs of that owner's registered wolves; clones are never added.
     */
    private static final Map<UUID, Set<UUID>> PET_REGISTRY = new HashMap<>();
    /**
     * Dimension where each player died, consumed once by onPlayerRespawn.
     */
    private static final Map<UUID, ResourceKey<Level>> DEATH_DIMENSION = new HashMap<>();

    /**
     * One-shot permits: onEntityTravelToDimension lets a wolf change dimension only while its UUID
     * is here.
     */
    private static final Set<UUID> DIMENSION_TRAVEL_PASS = new HashSet<>();

    /**
     * Copy of each player's main hand item, compared every 5 ticks to spot a changed weapon.
     */
    private static final Map<UUID, ItemStack> LAST_MAIN_HAND = new HashMap<>();
    private static final Map<UUID, Double> OWNER_ATTACK_SNAPSHOT = new HashMap<>();
    /**
     * Drop chance restored when the wolf's hand is emptied; a copied weapon gets 0 instead.
     */
    private static final float HAND_DROP_CHANCE_DEFAULT = 8.5F / 100F;

    /**
     * Horizontal distance of 40 blocks; wolves closer than this are not teleported.
     */
    private static final double FETCH_TELEPORT_DISTANCE_SQ = 40.0 * 40.0;
    /**
     * Beyond 80 blocks the wolf is dropped straight onto the owner without a safe-spot search.
     */
    private static final double FORCED_TELEPORT_DISTANCE_SQ = 80.0 * 80.0;

    /**
     * Fall damage is halved and then capped, e.g. 30 becomes 15 and 300 becomes 100.
     */
    private static final float FALL_DAMAGE_REDUCTION = 0.5F;
    private static final float FALL_DAMAGE_CAP = 100.0F;

    /**
     * Region tickets of this type expire after 300 ticks unless renewed; tickets are ordered by
     * the packed chunk long.
     */
    private static final TicketType<ChunkPos> FETCH_TICKET = TicketType.create(
            "norvavik_fetch", Comparator.comparingLong(ChunkPos::toLong), 15 * 20);

    /**
     * Last known place of a wolf, used to load its chunk and to word the lost-wolf message;
     * customName is null when the wolf has none.
     */
    private record PendingFetch(ResourceKey<Level> dimension, ChunkPos chunkPos, double x, double y, double z, String customName) {
        /**
         * Saved data only holds a chunk, so the point is the chunk centre at y 0, e.g. chunk (2,
         * -1) gives x 40, z -8.
         */
        PendingFetch(ResourceKey<Level> dimension, ChunkPos chunkPos) {
            this(dimension, chunkPos, chunkPos.getMinBlockX() + 8, 0, chunkPos.getMinBlockZ() + 8, null);
        }
    }

    private static final Map<UUID, PendingFetch> PENDING_FETCH = new HashMap<>();
    /**
     * Consecutive 20-tick checks in which the wolf was not found; 10 of them while its chunk is
     * loaded mark it lost.
     */
    private static final Map<UUID, Integer> MISSING_STREAK = new HashMap<>();

    /**
     * Each player's position on the previous tick, used to detect a jump of more than 16 blocks.
     */
    private static final Map<UUID, Vec3> LAST_POSITIONS = new HashMap<>();

    /**
     * Game time at which an owner teleport found a wolf missing; starts a 40-tick window to
     * confirm the loss.
     */
    private static final Map<UUID, Long> TELEPORT_FETCH_AT = new HashMap<>();

    /**
     * lastGainTick is a server tick count; fading turns on once the hold time since the last hit
     * has passed.
     */
    private static class TempHealth {
        double bonus;
        long lastGainTick;
        boolean fading;
    }

    @SubscribeEvent
    public static void onAnimalTame(AnimalTameEvent event) {
        // Attributes and registration are only handled on the server; untamed wolves are not
        // affected.
        if (!(event.getAnimal() instanceof Wolf wolf) || event.getAnimal().level().isClientSide) return;

        applyNorvaVikAttributes(wolf);
        // Runs after the modifiers are applied, so the wolf starts at its raised maximum.
        wolf.setHealth(wolf.getMaxHealth());

        PET_REGISTRY.computeIfAbsent(event.getTamer().getUUID(), k -> new HashSet<>()).add(wolf.getUUID());
        NorvaVikPetSavedData.get(event.getAnimal().level().getServer())
                .upsert(event.getTamer().getUUID(), wolf.getUUID(), event.getAnimal().level().dimension(), wolf.chunkPosition());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Runs on every load, chunk load or dimension change of a tame wolf, which rebuilds
        // transient modifiers that are not saved with the entity.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Wolf wolf)) return;

        if (!wolf.isTame()) return;
        applyNorvaVikAttributes(wolf);
        // Ownerless tame wolves get attributes but no registration or client sync.
        if (wolf.getOwnerUUID() == null) return;

        // The current position becomes the fetch point the owner's ticks use if the wolf later
        // goes missing.
        if (!AssaultManager.isClone(wolf)) {
            PET_REGISTRY.computeIfAbsent(wolf.getOwnerUUID(), k -> new HashSet<>()).add(wolf.getUUID());
            PENDING_FETCH.put(wolf.getUUID(), new PendingFetch(event.getLevel().dimension(),
                    wolf.chunkPosition(), wolf.getX(), wolf.getY(), wolf.getZ(),
                    wolf.hasCustomName() ? wolf.getCustomName().getString() : null));
        }

        if (AssaultManager.isClone(wolf)) {
            NetworkHandler.sendCloneAlpha(wolf, true);
        } else if (isRevivalWeak(wolf)) {
            NetworkHandler.sendEntityAlpha(wolf, REVIVAL_ALPHA);
        }
        // A wolf that joins while flagged in an active skill has the skill aborted; otherwise a
        // leftover no-AI flag is cleared.
        if (AssaultManager.isInActiveSkill(wolf)) {
            AssaultManager.abortSkill(wolf);
        } else if (wolf.isNoAi()) {
            wolf.setNoAi(false);
        }
        // Clients are told the wolf is visible and out of the assault pose, whatever state they
        // last held.
        NetworkHandler.sendVisibility(wolf, true);
        NetworkHandler.sendAssaultPose(wolf, false, 0F);

        if (!AssaultManager.isClone(wolf)) {
            NorvaVikPetSavedData.get(event.getLevel().getServer())
                    .upsert(wolf.getOwnerUUID(), wolf.getUUID(), event.getLevel().dimension(), wolf.chunkPosition());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof Wolf wolf) || !wolf.isTame()) return;

        // Weakness is checked only every 5 ticks, so it can end up to 4 ticks late.
        if (wolf.tickCount % 5 == 0) {
            tickRevivalWeakness(wolf);
        }
        // Heals a share of max health each interval, e.g. max 40 and fraction 0.05 heal 2; the
        // interval must be non-zero for the modulo.
        if (wolf.tickCount % Config.regenIntervalTicks() == 0) {
            wolf.heal(wolf.getMaxHealth() * Config.regenFraction());
        }

        // Temporary health is updated every tick so that fading is smooth.
        tickTempHealth(wolf);

        if (wolf.tickCount % 20 == 0) {
            applyLightPointModifiers(wolf);
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only player attackers are filtered here; the owner is blocked when owner immunity is on,
        // other players when targetPlayers is off.
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof Wolf wolf) || !wolf.isTame()) return;

        if (!(event.getSource().getEntity() instanceof Player player)) return;

        if (player.getUUID().equals(wolf.getOwnerUUID())) {
            if (Config.ownerDamageImmunity()) {
                event.setCanceled(true);
            }
            return;
        }

        if (!Config.targetPlayers()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Cases are checked in order: fall, then environmental, then everything else. Fall and
        // environmental damage never get the general or alloy reduction. Clones are left at full
        // damage in every case.
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        if (!(victim instanceof Wolf wolf) || !wolf.isTame()) return;

        if (event.getSource().is(DamageTypeTags.IS_FALL)) {
            if (!AssaultManager.isClone(wolf)) {
                event.setNewDamage(Math.min(event.getNewDamage() * FALL_DAMAGE_REDUCTION, FALL_DAMAGE_CAP));
            }
            return;
        }

        if (isEnvironmentalDamage(event.getSource()) && !AssaultManager.isClone(wolf)) {
            event.setNewDamage(event.getNewDamage() * (1.0F - Config.environmentalDamageReduction()));
            return;
        }

        if (AssaultManager.isClone(wolf)) return;

        // General reduction stacks with the alloy reduction, e.g. 10 damage with 0.2 and 0.1
        // becomes 8 and then 7.2.
        float reduced = event.getNewDamage() * (1.0F - Config.damageReduction());
        if (alloyBoneStage(wolf) >= 2) {
            reduced *= (1.0F - Config.alloyBoneReduction());
        }
        event.setNewDamage(Math.max(0.0F, reduced));
    }

    /**
     * Groups damage from fire, drowning, freezing, cactus, berry bushes, suffocation, lightning
     * and stalagmites.
     */
    private static boolean isEnvironmentalDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FREEZING)
                || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.LIGHTNING_BOLT)
                || source.is(DamageTypes.STALAGMITE);
    }

    public static boolean hasAlloyBone(Wolf wolf) {
        return alloyBoneStage(wolf) > 0;
    }

    /**
     * Reads the int form first; without it, the boolean form gives 1 or 0, and a missing key gives
     * 0.
     */
    public static int alloyBoneStage(Wolf wolf) {
        CompoundTag data = wolf.getPersistentData();
        if (data.contains(ALLOY_BONE_TAG, Tag.TAG_INT)) {
            return data.getInt(ALLOY_BONE_TAG);
        }
        return data.getBoolean(ALLOY_BONE_TAG) ? 1 : 0;
    }

    /**
     * Raises the stage by one and caps it at 3, returning the new stage. Stage 1 equips a copy of
     * the owner's held weapon, stage 2 only adds damage reduction, and stage 3 adds inherited
     * attack; calling at 3 keeps 3 and reapplies the inheritance.
     */
    public static int applyAlloyBone(Wolf wolf) {
        int stage = Math.min(3, alloyBoneStage(wolf) + 1);
        wolf.getPersistentData().putInt(ALLOY_BONE_TAG, stage);

        if (wolf.getOwner() instanceof ServerPlayer owner) {
            if (stage == 1) {
                equipWeaponCopy(wolf, owner.getMainHandItem());
            } else if (stage == 3) {
                updateAlloyInheritDamage(wolf, owner);
            }
        }
        return stage;
    }

    /**
     * Flat bonus equals owner attack times Config.alloyBoneDamageInherit(), e.g. 7 and 0.5 give
     * +3.5. A target of 0 removes the modifier and records 0.
     */
    private static void updateAlloyInheritDamage(Wolf wolf, ServerPlayer owner) {
        AttributeInstance attr = wolf.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;

        double target = owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * Config.alloyBoneDamageInherit();

        Double last = ALLOY_INHERIT_APPLIED.get(wolf.getUUID());
        if (last != null && Math.abs(last - target) < 1.0E-4) return;

        attr.removeModifier(ALLOY_INHERIT_MODIFIER_ID);
        if (target > 0) {
            // Transient, so it is not saved with the wolf. The owner snapshot in
            // onPlayerTickWeaponCopy starts out empty, and is dropped when the wolf joins again,
            // which reapplies it on the owner's next check.
            attr.addTransientModifier(new AttributeModifier(ALLOY_INHERIT_MODIFIER_ID, target, AttributeModifier.Operation.ADD_VALUE));
        }
        ALLOY_INHERIT_APPLIED.put(wolf.getUUID(), target);
    }

    public static boolean hasRevivalBone(Wolf wolf) {
        return wolf.getPersistentData().getBoolean(REVIVAL_BONE_TAG);
    }

    /**
     * A missing tag reads as 0, which is never ahead of game time, so the wolf counts as not weak.
     */
    public static boolean isRevivalWeak(Wolf wolf) {
        return wolf.level().getGameTime() < wolf.getPersistentData().getLong(REVIVAL_WEAK_UNTIL_TAG);
    }

    public static void applyRevivalBone(Wolf wolf) {
        wolf.getPersistentData().putBoolean(REVIVAL_BONE_TAG, true);
    }

    /**
     * Highest priority runs this before other death listeners. A cancelled death is not passed to
     * onLivingDeath, which does not ask for cancelled events, so the wolf keeps its registration.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRevivalDeathSave(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof Wolf wolf) || !wolf.isTame()) return;
        if (AssaultManager.isClone(wolf) || !hasRevivalBone(wolf)) return;
        // A wolf that dies while still weak dies normally, so one save is possible per weakness
        // window.
        if (isRevivalWeak(wolf)) return;

        event.setCanceled(true);
        enterRevivalWeakness(wolf);

        // The cost applies only to a living owner entity and comes after the save itself.
        if (wolf.getOwner() instanceof LivingEntity owner && owner.isAlive()) {
            owner.hurt(owner.damageSources().magic(), owner.getMaxHealth() * REVIVAL_OWNER_COST_FRACTION);
        }
    }

    /**
     * Leaves the wolf at 1 health, invulnerable, motionless and not burning until the stored game
     * time, and shows it translucent on clients.
     */
    private static void enterRevivalWeakness(Wolf wolf) {
        CompoundTag data = wolf.getPersistentData();
        data.putLong(REVIVAL_WEAK_UNTIL_TAG, wolf.level().getGameTime() + REVIVAL_WEAKNESS_TICKS);

        wolf.setHealth(1.0F);
        wolf.setInvulnerable(true);
        wolf.setDeltaMovement(Vec3.ZERO);
        wolf.clearFire();

        NetworkHandler.sendEntityAlpha(wolf, REVIVAL_ALPHA);
        wolf.playSound(SoundEvents.TOTEM_USE, 1.0F, 1.0F);

        if (wolf.getOwner() instanceof ServerPlayer owner) {
            owner.displayClientMessage(Component.translatable("message.norvavik.revival_weakness"), true);
        }
    }

    /**
     * Cancels any target every check while weak; once the time passes it clears the tag, removes
     * invulnerability and resets client alpha.
     */
    private static void tickRevivalWeakness(Wolf wolf) {
        CompoundTag data = wolf.getPersistentData();
        long weakUntil = data.getLong(REVIVAL_WEAK_UNTIL_TAG);
        if (weakUntil <= 0) return;

        if (wolf.level().getGameTime() < weakUntil) {
            if (wolf.getTarget() != null) wolf.setTarget(null);
            return;
        }

        data.putLong(REVIVAL_WEAK_UNTIL_TAG, 0L);
        wolf.setInvulnerable(false);
        NetworkHandler.sendEntityAlpha(wolf, 0F);
    }

    /**
     * Feeding below the cap is taken over from vanilla. Non-food items, clones and full counts
     * fall through untouched.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof Wolf wolf) || !wolf.isTame()) return;
        if (AssaultManager.isClone(wolf)) return;

        ItemStack stack = event.getItemStack();

        if (!wolf.isFood(stack)) return;

        CompoundTag data = wolf.getPersistentData();
        int count = data.getInt(FEED_COUNT_TAG);
        if (count >= Config.maxFeedCount()) return;

        // Cancelling with SUCCESS stops the normal feeding interaction from also running.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        count++;
        data.putInt(FEED_COUNT_TAG, count);
        // Each feeding adds to max health and then heals fully, e.g. feedHealth 2 after 3 feedings
        // gives +6.
        applyFeedHealthModifier(wolf, count);
        wolf.setHealth(wolf.getMaxHealth());
        stack.consume(1, event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        ServerLevel oldLevel = server.getLevel(event.getFrom());
        // A change that lands in the same level, or an unknown source level, moves nothing.
        if (oldLevel == null || oldLevel == player.serverLevel()) return;
        ServerLevel newLevel = player.serverLevel();

        // Only registered wolves still loaded in the old level follow; sitting, riding and clone
        // wolves stay behind.
        for (UUID dogId : PET_REGISTRY.getOrDefault(player.getUUID(), Set.of())) {
            if (!(oldLevel.getEntity(dogId) instanceof Wolf wolf)) continue;
            if (!player.getUUID().equals(wolf.getOwnerUUID()) || wolf.isOrderedToSit()) continue;
            if (wolf.isPassenger()) continue;
            if (AssaultManager.isClone(wolf)) continue;

            // The pass is added before changeDimension so onEntityTravelToDimension lets this move
            // through.
            DIMENSION_TRAVEL_PASS.add(wolf.getUUID());
            wolf.changeDimension(new DimensionTransition(newLevel, player.position(), Vec3.ZERO,
                    player.getYRot(), 0F, DimensionTransition.DO_NOTHING));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // The death record is removed whether or not any wolf is moved.
        ResourceKey<Level> deathDimension = DEATH_DIMENSION.remove(player.getUUID());
        if (deathDimension == null) return;

        ServerLevel sourceLevel = server.getLevel(deathDimension);
        if (sourceLevel == null) return;
        ServerLevel newLevel = player.serverLevel();

        for (UUID dogId : PET_REGISTRY.getOrDefault(player.getUUID(), Set.of())) {
            if (!(sourceLevel.getEntity(dogId) instanceof Wolf wolf)) continue;
            if (!player.getUUID().equals(wolf.getOwnerUUID()) || wolf.isOrderedToSit()) continue;
            if (wolf.isPassenger()) continue;
            if (AssaultManager.isClone(wolf)) continue;

            // Wolves already in the respawn level are teleported next to the owner; the rest
            // change dimension to the owner's position.
            if (wolf.level() == newLevel) {
                AssaultManager.requestProtectiveStop(wolf);
                teleportToOwner(wolf, player);
            } else {
                DIMENSION_TRAVEL_PASS.add(wolf.getUUID());
                wolf.changeDimension(new DimensionTransition(newLevel, player.position(), Vec3.ZERO,
                        player.getYRot(), 0F, DimensionTransition.DO_NOTHING));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // Rebuilds the in-memory registry from saved data and seeds fetch points at chunk centres,
        // so player ticks can load those chunks.
        Map<UUID, NorvaVikPetSavedData.PetEntry> entries =
                NorvaVikPetSavedData.get(player.server).petsOf(player.getUUID());
        if (entries.isEmpty()) return;

        for (var e : entries.entrySet()) {
            PET_REGISTRY.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(e.getKey());
            PENDING_FETCH.put(e.getKey(), new PendingFetch(e.getValue().dimension(),
                    new ChunkPos(e.getValue().chunkX(), e.getValue().chunkZ())));
        }
    }

    private static final Map<UUID, PendingRebuild> PENDING_REBUILD = new HashMap<>();
    /**
     * Only players within 48 blocks of the wolf get the client rebuild packets.
     */
    private static final double TRACKING_RANGE_SQ = 48.0 * 48.0;

    /**
     * Holds a direct wolf reference and the number of server ticks left before its rebuild.
     */
    private record PendingRebuild(Wolf wolf, int delay) {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_REBUILD.isEmpty()) return;
        Iterator<Map.Entry<UUID, PendingRebuild>> it = PENDING_REBUILD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingRebuild> entry = it.next();
            // Counts down once per server tick, so a delay of 5 rebuilds on the fifth tick after
            // scheduling.
            int left = entry.getValue().delay() - 1;
            if (left > 0) {
                entry.setValue(new PendingRebuild(entry.getValue().wolf(), left));
                continue;
            }
            it.remove();
            Wolf wolf = entry.getValue().wolf();
            // Wolves removed, dead or no longer in a server level are dropped without a rebuild.
            if (wolf.isRemoved() || !wolf.isAlive() || !(wolf.level() instanceof ServerLevel serverLevel)) continue;

            AssaultManager.restoreVanillaState(wolf);
            List<SynchedEntityData.DataValue<?>> metadata = wolf.getEntityData().getNonDefaultValues();
            for (ServerPlayer viewer : serverLevel.players()) {
                if (viewer.distanceToSqr(wolf) > TRACKING_RANGE_SQ) continue;
                // Removing and re-adding the entity, then resending its non-default data and the
                // mod's payloads, makes nearby clients rebuild the wolf after a forced teleport.
                viewer.connection.send(new ClientboundRemoveEntitiesPacket(wolf.getId()));
                viewer.connection.send(new ClientboundAddEntityPacket(wolf, wolf.getId(), wolf.blockPosition()));
                if (metadata != null) {
                    viewer.connection.send(new ClientboundSetEntityDataPacket(wolf.getId(), metadata));
                }
                viewer.connection.send(new VisibilityPayload(wolf.getId(), true));
                viewer.connection.send(new AssaultPosePayload(wolf.getId(), false, 0F));
                viewer.connection.send(new CloneAlphaPayload(wolf.getId(), 0F));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();

        Vec3 now = player.position();
        // A horizontal jump of more than 16 blocks in one tick counts as a teleport, e.g. 12 and
        // 12 gives 288, which is more than 256.
        Vec3 last = LAST_POSITIONS.put(player.getUUID(), now);
        if (last != null) {
            double dx = last.x - now.x;
            double dz = last.z - now.z;
            if (dx * dx + dz * dz > 16.0 * 16.0) {
                handleOwnerTeleport(player);
            }
        }
        // Loss confirmation after a teleport runs every tick; the regular check below runs every
        // 20 ticks.
        tickTeleportFetchConfirm(player, level);

        if (player.tickCount % 20 != 0) return;

        Set<UUID> dogIds = PET_REGISTRY.getOrDefault(player.getUUID(), Set.of());
        // Iterates a copy because cleanupDeadRegistration removes ids from this set.
        for (UUID dogId : List.copyOf(dogIds)) {
            if (level.getEntity(dogId) instanceof Wolf wolf) {
                tryTeleportDog(player, wolf);
                // A loaded wolf's fetch point is refreshed each check, so a later loss reports its
                // latest place.
                PENDING_FETCH.put(dogId, new PendingFetch(level.dimension(), wolf.chunkPosition(),
                        wolf.getX(), wolf.getY(), wolf.getZ(),
                        wolf.hasCustomName() ? wolf.getCustomName().getString() : null));
                MISSING_STREAK.remove(dogId);
                continue;
            }

            PendingFetch pending = PENDING_FETCH.get(dogId);
            // Wolves last seen in another dimension are neither counted nor fetched from here.
            if (pending != null && pending.dimension() != level.dimension()) continue;

            // The streak grows whether or not the chunk is loaded. The wolf is declared lost only
            // once its chunk is loaded and still has no such entity after 10 checks; until then
            // the chunk keeps getting a ticket.
            int streak = MISSING_STREAK.merge(dogId, 1, Integer::sum);
            boolean chunkLoaded = pending != null
                    && level.getChunkSource().getChunkNow(pending.chunkPos().x, pending.chunkPos().z) != null;
            if (chunkLoaded && streak >= 10) {
                cleanupDeadRegistration(player, dogId);
            } else {
                requestFetchTicket(dogId, level);
            }
        }
    }

    /**
     * Runs right after a detected jump. Loaded wolves are teleported at once. Missing ones get a
     * chunk ticket and a start time; putIfAbsent keeps the first time, so repeated jumps do not
     * restart the 40-tick window.
     */
    private static void handleOwnerTeleport(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Set<UUID> dogIds = PET_REGISTRY.getOrDefault(player.getUUID(), Set.of());
        for (UUID dogId : List.copyOf(dogIds)) {
            if (level.getEntity(dogId) instanceof Wolf wolf) {
                tryTeleportDog(player, wolf);
                PENDING_FETCH.put(dogId, new PendingFetch(level.dimension(), wolf.chunkPosition(),
                        wolf.getX(), wolf.getY(), wolf.getZ(),
                        wolf.hasCustomName() ? wolf.getCustomName().getString() : null));
                MISSING_STREAK.remove(dogId);
                TELEPORT_FETCH_AT.remove(dogId);
                continue;
            }

            PendingFetch pending = PENDING_FETCH.get(dogId);
            if (pending != null && pending.dimension() != level.dimension()) continue;

            requestFetchTicket(dogId, level);
            TELEPORT_FETCH_AT.putIfAbsent(dogId, level.getGameTime());
        }
    }

    /**
     * TELEPORT_FETCH_AT is shared by all players, so each player only handles ids in their own
     * registry.
     */
    private static void tickTeleportFetchConfirm(ServerPlayer player, ServerLevel level) {
        if (TELEPORT_FETCH_AT.isEmpty()) return;
        long now = level.getGameTime();
        Set<UUID> ownDogs = PET_REGISTRY.getOrDefault(player.getUUID(), Set.of());
        for (var entry : List.copyOf(TELEPORT_FETCH_AT.entrySet())) {
            UUID dogId = entry.getKey();
            // Other owners' dogs are left to their own owners.
            if (!ownDogs.contains(dogId)) continue;

            // The wolf showing up in the player's level ends the confirmation window.
            if (level.getEntity(dogId) instanceof Wolf) {
                TELEPORT_FETCH_AT.remove(dogId);
                MISSING_STREAK.remove(dogId);
                continue;
            }

            PendingFetch pending = PENDING_FETCH.get(dogId);
            if (pending != null && pending.dimension() != level.dimension()) {
                TELEPORT_FETCH_AT.remove(dogId);
                continue;
            }

            boolean chunkLoaded = pending != null
                    && level.getChunkSource().getChunkNow(pending.chunkPos().x, pending.chunkPos().z) != null;
            // A wolf still absent 40 ticks (2 seconds) after the jump while its chunk is loaded is
            // declared lost; otherwise the ticket is renewed.
            if (chunkLoaded && now - entry.getValue() >= 40) {
                TELEPORT_FETCH_AT.remove(dogId);
                cleanupDeadRegistration(player, dogId);
            } else {
                requestFetchTicket(dogId, level);
            }
        }
    }

    /**
     * Uses horizontal distance only. For example, a wolf 50 blocks away gets a safe-spot teleport,
     * while one 100 blocks away lands on the owner's feet and is rebuilt on clients 5 ticks later.
     */
    private static void tryTeleportDog(ServerPlayer player, Wolf wolf) {
        UUID dogId = wolf.getUUID();
        if (!player.getUUID().equals(wolf.getOwnerUUID())) return;
        if (wolf.isOrderedToSit()) return;
        if (wolf.isPassenger()) return;
        if (AssaultManager.isClone(wolf)) return;

        double dx = wolf.getX() - player.getX();
        double dz = wolf.getZ() - player.getZ();
        double distSq = dx * dx + dz * dz;
        if (distSq <= FETCH_TELEPORT_DISTANCE_SQ) return;

        // The wolf is stopped from any active skill before it is moved.
        AssaultManager.requestProtectiveStop(wolf);

        if (distSq > FORCED_TELEPORT_DISTANCE_SQ) {
            // 距离太远：不找安全点，直接落到主人脚下，稍后重建客户端实体
            wolf.teleportTo(player.getX(), player.getY(), player.getZ());
            wolf.resetFallDistance();
            PENDING_REBUILD.put(dogId, new PendingRebuild(wolf, 5));
            return;
        }

        teleportToOwner(wolf, player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        LAST_POSITIONS.remove(playerId);
        Set<UUID> dogIds = PET_REGISTRY.get(playerId);
        if (dogIds != null) dogIds.forEach(TELEPORT_FETCH_AT::remove);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PET_REGISTRY.clear();
        PENDING_FETCH.clear();
        MISSING_STREAK.clear();
        TELEPORT_FETCH_AT.clear();
        LAST_POSITIONS.clear();
        PENDING_REBUILD.clear();
    }

    @SubscribeEvent
    public static void onPlayerTickWeaponCopy(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 5 != 0) return;

        ItemStack current = player.getMainHandItem();
        ItemStack last = LAST_MAIN_HAND.get(player.getUUID());
        // A change means no snapshot yet, or neither the same instance nor an equal stack. The
        // stored copy lets a later change to the held stack itself be seen.
        boolean handChanged = last == null || !(last == current || ItemStack.matches(last, current));

        double attack = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Double lastAttack = OWNER_ATTACK_SNAPSHOT.get(player.getUUID());
        // A missing snapshot counts as changed; applyNorvaVikAttributes relies on this to have the
        // inherited attack reapplied.
        boolean attackChanged = lastAttack == null || Math.abs(lastAttack - attack) > 1.0E-4;

        if (handChanged) LAST_MAIN_HAND.put(player.getUUID(), current.copy());
        if (attackChanged) OWNER_ATTACK_SNAPSHOT.put(player.getUUID(), attack);
        if (!handChanged && !attackChanged) return;

        for (UUID dogId : PET_REGISTRY.getOrDefault(player.getUUID(), Set.of())) {
            if (!(player.serverLevel().getEntity(dogId) instanceof Wolf wolf)) continue;
            if (!hasAlloyBone(wolf) || AssaultManager.isClone(wolf)) continue;
            if (handChanged) equipWeaponCopy(wolf, current);
            if (attackChanged && alloyBoneStage(wolf) >= 3) {
                updateAlloyInheritDamage(wolf, player);
            }
        }
    }

    /**
     * Gives the wolf a single-item copy, so the owner's stack is untouched. Drop chance 0 keeps
     * the copy from dropping on death, and an empty hand restores the default chance.
     */
    private static void equipWeaponCopy(Wolf wolf, ItemStack weapon) {
        wolf.setItemInHand(InteractionHand.MAIN_HAND,
                weapon.isEmpty() ? ItemStack.EMPTY : weapon.copyWithCount(1));
        wolf.setDropChance(EquipmentSlot.MAINHAND, weapon.isEmpty() ? HAND_DROP_CHANCE_DEFAULT : 0F);
    }

    /**
     * The fetch point is read before it is removed, so the message can still use it. The wolf is
     * removed from the registry, tracking maps and saved data. A red chat message is sent only
     * when no wolf with that UUID is within 10 blocks of the player.
     */
    private static void cleanupDeadRegistration(ServerPlayer player, UUID dogId) {
        PendingFetch pending = PENDING_FETCH.get(dogId);
        Set<UUID> ids = PET_REGISTRY.get(player.getUUID());
        if (ids != null) ids.remove(dogId);
        PENDING_FETCH.remove(dogId);
        MISSING_STREAK.remove(dogId);
        NorvaVikPetSavedData.get(player.server).remove(dogId);

        if (pending != null) {
            boolean nearby = !player.level().getEntitiesOfClass(Wolf.class,
                    player.getBoundingBox().inflate(10.0),
                    w -> w.getUUID().equals(dogId)).isEmpty();
            if (!nearby) {
                // Coordinates are rounded to whole numbers, e.g. 12.6 shows as 13; the text names
                // the wolf if it had a custom name, otherwise the dimension id.
                String coords = String.format("%.0f, %.0f, %.0f", pending.x(), pending.y(), pending.z());
                String text = pending.customName() != null
                        ? "\"" + pending.customName() + "\"丢失，坐标在" + coords
                        : "狗丢失。最后的坐标：" + coords + "（" + pending.dimension().location() + "）";
                player.sendSystemMessage(Component.literal(
                        text + "（不准确，真实情况以实际为准）").withStyle(ChatFormatting.RED));
            }
        }
    }

    /**
     * Adds a radius-2 region ticket around the fetch chunk, lasting 300 ticks; later requests
     * re-add it. Fetch points in another dimension are ignored.
     */
    private static void requestFetchTicket(UUID dogId, ServerLevel playerLevel) {
        PendingFetch pending = PENDING_FETCH.get(dogId);
        if (pending == null) return;
        if (pending.dimension() != playerLevel.dimension()) return;
        playerLevel.getChunkSource().addRegionTicket(FETCH_TICKET, pending.chunkPos(), 2, pending.chunkPos());
    }

    private static void teleportToOwner(Wolf wolf, ServerPlayer player) {
        // The column search runs only when the wolf stands below the owner; otherwise the random
        // search comes first.
        if (wolf.blockPosition().getY() < player.blockPosition().getY()) {
            Level level = wolf.level();

            // 先在主人位置、狗的高度找: 脚下实心 / 两格空气 / 无液体
            BlockPos base = BlockPos.containing(player.getX(), wolf.blockPosition().getY(), player.getZ());
            if (isSafeTeleportSpot(wolf, base)) {
                wolf.teleportTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
                wolf.resetFallDistance();
                return;
            }

            // 没找到则就近找: 有空间往下，无空间往上
            boolean floating = level.noCollision(wolf, new AABB(base))
                    && level.noCollision(wolf, new AABB(base.above()))
                    && level.getBlockState(base.below()).getCollisionShape(level, base.below()).isEmpty();

            for (int attempt = 1; attempt <= 64; attempt++) {
                BlockPos spot = floating ? base.below(attempt) : base.above(attempt);
                if (floating && spot.getY() < level.getMinBuildHeight()) break;
                if (isSafeTeleportSpot(wolf, spot)) {
                    wolf.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                    wolf.resetFallDistance();
                    return;
                }
            }
        }

        // 在主人周围 7x7x7 范围内随机找落点
        RandomSource random = wolf.getRandom();
        BlockPos origin = player.blockPosition();
        for (int attempt = 0; attempt < 10; attempt++) {
            // Offsets range from -3 to 3 on each axis; ten misses fall back to the owner's exact
            // position.
            BlockPos spot = origin.offset(
                    random.nextInt(7) - 3,
                    random.nextInt(7) - 3,
                    random.nextInt(7) - 3);
            if (isSafeTeleportSpot(wolf, spot)) {
                wolf.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                wolf.resetFallDistance();
                return;
            }
        }

        // 都不行就直接传到主人位置
        wolf.teleportTo(player.getX(), player.getY(), player.getZ());
        wolf.resetFallDistance();
    }

    /**
     * A spot is usable when the block below has a collision shape, neither the cell nor the one
     * above holds fluid, and the wolf collides with neither cell.
     */
    private static boolean isSafeTeleportSpot(Wolf wolf, BlockPos pos) {
        Level level = wolf.level();
        if (level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) return false;
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) return false;
        return level.noCollision(wolf, new AABB(pos)) && level.noCollision(wolf, new AABB(pos.above()));
    }

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof Wolf wolf) || !(wolf.isTame() && !AssaultManager.isClone(wolf))) return;
        if (DIMENSION_TRAVEL_PASS.remove(wolf.getUUID())) return;
        event.setCanceled(true);
    }

    public static void applyNorvaVikAttributes(Wolf wolf) {
        // Clearing the cached values forces the light-point and inherited-attack modifiers to be
        // rewritten.
        LIGHTPOINT_APPLIED.remove(wolf.getUUID());
        // The inherited damage is transient too: dropping its record and the owner's snapshot
        // makes the owner's next check give it back to a wolf that joins again.
        ALLOY_INHERIT_APPLIED.remove(wolf.getUUID());
        // Dropping the owner's snapshot makes the owner's next 5-tick check see changed attack and
        // reapply the inheritance.
        if (wolf.getOwnerUUID() != null) OWNER_ATTACK_SNAPSHOT.remove(wolf.getOwnerUUID());

        AttributeInstance health = wolf.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // Modifiers under these ids are removed and the feed bonus is rebuilt from the stored
            // count.
            health.removeModifier(HEALTH_MODIFIER_ID);
            health.removeModifier(LEVELUP_HEALTH_MODIFIER_ID);
            applyFeedHealthModifier(wolf, wolf.getPersistentData().getInt(FEED_COUNT_TAG));
        }

        AttributeInstance damage = wolf.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(DAMAGE_MODIFIER_ID);
        }

        applyLightPointModifiers(wolf);
    }

    /**
     * Remove-then-add keeps one modifier; a count of 0 leaves none.
     */
    private static void applyFeedHealthModifier(Wolf wolf, int feedCount) {
        AttributeInstance health = wolf.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        health.removeModifier(FEED_HEALTH_MODIFIER_ID);
        if (feedCount > 0) {
            health.addPermanentModifier(new AttributeModifier(
                    FEED_HEALTH_MODIFIER_ID, feedCount * Config.feedHealth(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void applyLightPointModifiers(Wolf wolf) {
        UUID ownerId = wolf.getOwnerUUID();
        // Level is 0 when compatibility is off or the wolf has no owner, which removes both
        // modifiers.
        int level = Config.compatEnabled() && ownerId != null
                ? GytrinketCompat.getLightPointLevel(ownerId) : 0;
        // Fraction is added to base value as a multiple, e.g. level 3 at 0.05 per level gives
        // 0.15, so base 40 health gains 6.
        double fraction = level * Config.lightPointBonusPerLevel();

        Double cached = LIGHTPOINT_APPLIED.get(wolf.getUUID());
        // Exact comparison of the unboxed double. applyNorvaVikAttributes clears the cache to
        // force a rewrite.
        if (cached != null && cached == fraction) return;
        LIGHTPOINT_APPLIED.put(wolf.getUUID(), fraction);

        AttributeInstance health = wolf.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(LIGHTPOINT_HEALTH_MODIFIER_ID);
            if (level > 0) {
                health.addTransientModifier(new AttributeModifier(
                        LIGHTPOINT_HEALTH_MODIFIER_ID, fraction, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        AttributeInstance damage = wolf.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(LIGHTPOINT_DAMAGE_MODIFIER_ID);
            if (level > 0) {
                damage.addTransientModifier(new AttributeModifier(
                        LIGHTPOINT_DAMAGE_MODIFIER_ID, fraction, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        // Current health is lowered when a smaller maximum would leave it above the cap.
        if (wolf.getHealth() > wolf.getMaxHealth()) wolf.setHealth(wolf.getMaxHealth());
    }

    /**
     * Each hit adds Config.tempHealthPerHit() to max health and restarts the hold timer, e.g. 2
     * per hit over three hits gives +6. Untamed, client-side or dead entities are ignored.
     */
    public static void gainAttackTempHealth(LivingEntity entity) {
        if (!(entity instanceof Wolf wolf) || !wolf.isTame()) return;
        if (wolf.level().isClientSide || !wolf.isAlive()) return;

        TempHealth temp = TEMP_HEALTH.computeIfAbsent(wolf.getUUID(), k -> new TempHealth());
        temp.bonus += Config.tempHealthPerHit();
        temp.lastGainTick = serverTick(wolf);
        temp.fading = false;
        updateTempHealthModifier(wolf, temp.bonus);
    }

    private static void tickTempHealth(Wolf wolf) {
        TempHealth temp = TEMP_HEALTH.get(wolf.getUUID());
        if (temp == null) return;

        long now = serverTick(wolf);
        // Fading starts once the hold time has passed since the last hit; until then the bonus
        // stays.
        if (!temp.fading && now - temp.lastGainTick >= Config.tempHealthDurationTicks()) {
            temp.fading = true;
        }
        if (!temp.fading) return;

        // Rounding up removes at least 1 per tick while the fraction is positive, so the bonus
        // reaches 0. For example, 6 at 0.1 loses 1 per tick over 6 ticks.
        double decay = Math.ceil(temp.bonus * Config.tempHealthFadeFraction());
        temp.bonus = Math.max(0, temp.bonus - decay);
        updateTempHealthModifier(wolf, temp.bonus);

        // An empty bonus frees the entry; otherwise health is clamped to the shrunken maximum.
        if (temp.bonus <= 0) {
            TEMP_HEALTH.remove(wolf.getUUID());
        } else if (wolf.getHealth() > wolf.getMaxHealth()) {
            wolf.setHealth(wolf.getMaxHealth());
        }
    }

    /**
     * Transient, so it is not saved with the wolf; a bonus of 0 leaves no modifier.
     */
    private static void updateTempHealthModifier(Wolf wolf, double bonus) {
        AttributeInstance health = wolf.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        health.removeModifier(TEMP_HEALTH_MODIFIER_ID);
        if (bonus > 0) {
            health.addTransientModifier(new AttributeModifier(
                    TEMP_HEALTH_MODIFIER_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Uses the server's tick counter, not level game time; with no server it returns 0.
     */
    private static long serverTick(Wolf wolf) {
        return wolf.getServer() != null ? wolf.getServer().getTickCount() : 0L;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // A player's death dimension is recorded for onPlayerRespawn to pull wolves from.
        if (event.getEntity() instanceof ServerPlayer player) {
            DEATH_DIMENSION.put(player.getUUID(), player.level().dimension());
            return;
        }
        if (!(event.getEntity() instanceof Wolf wolf) || !wolf.isTame()) return;
        // A tame wolf that really dies is removed from all tracking, from every owner's registry
        // and from saved data, and loses its temporary health.
        TEMP_HEALTH.remove(wolf.getUUID());
        PENDING_FETCH.remove(wolf.getUUID());
        LIGHTPOINT_APPLIED.remove(wolf.getUUID());
        ALLOY_INHERIT_APPLIED.remove(wolf.getUUID());
        updateTempHealthModifier(wolf, 0.0);
        PET_REGISTRY.values().forEach(ids -> ids.remove(wolf.getUUID()));
        NorvaVikPetSavedData.get(wolf.level().getServer()).remove(wolf.getUUID());
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) return;

        DamageSource source = event.getSource();
        // Skipping the bonus damage type stops the bonus hit from triggering another bonus.
        if (source.is(ModDamageTypes.VOID_BONUS)) return;
        if (!(source.getDirectEntity() instanceof Wolf wolf) || !wolf.isTame()) return;
        if (!target.isAlive()) return;
        // Temporary health goes to the entity resolveAttributor returns for the wolf, except for
        // ASSAULT_PATH damage; gainAttackTempHealth ignores anything that is not a tame wolf.
        if (!source.is(ModDamageTypes.ASSAULT_PATH)) {
            gainAttackTempHealth(AssaultManager.resolveAttributor(wolf));
        }

        // Bonus is a share of the target's max health, e.g. 100 at 0.02 gives 2, and a clone at
        // 0.5 gives 1.
        float bonus = target.getMaxHealth() * Config.voidDamageFraction();
        if (AssaultManager.isClone(wolf)) {
            bonus *= Config.cloneDamageFraction();
        }
        if (bonus <= 0) return;

        AssaultManager.hurtIgnoringInvulnerability(target,
                ModDamageTypes.voidBonusSource(target.level(), wolf), bonus);
    }
}
