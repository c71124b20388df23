package com.norvavik.core;

import com.norvavik.Config;
import com.norvavik.core.damage.ModDamageTypes;
import com.norvavik.core.skill.EntitySkillManager;
import com.norvavik.core.skill.EntitySkillProfile;
import com.norvavik.network.NetworkHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Dash-based assault skills for tamed wolves and for mobs with an entity
 * skill profile:
 *   Skill 1 - several dashes, each starting from a random point on a sphere
 *       around the target, optionally joined by summoned clones.
 *   Skill 2 - a single direct dash at the target.
 *
 * Each dash damages enemies on its path and the target when it lies on the
 * path. While dashing the mob is hidden and only trail and explosion
 * effects are sent to clients.
 */
public class AssaultManager {

    /**
     * Marks summoned clones; isClone tests only this tag, so any mob carrying it is treated as
     * a clone and discarded at the end of its skill.
     */
    private static final String TAG_CLONE = "norvavik_clone";
    public static final float EXPLOSION_RADIUS = 4.0F;
    public static final float EXPLOSION_SECOND_RADIUS = 2.0F;
    public static final double EXPLOSION_BACK_OFFSET = 0.5;
    public static final double EXPLOSION_SECOND_FORWARD = 1.0;

    /** One clone is summoned every this many skill ticks. */
    private static final int CLONE_SPAWN_INTERVAL_TICKS = 2;

    /** Search range for a fallback target when the owner-side target is gone. */
    private static final double RETARGET_RANGE = 16.0;

    private static class SkillState {
        int skill1Cooldown;                     // skill 1 recast
        int skill2Cooldown;                     // skill 2 recast
        boolean inSkill;
        @Nullable
        EntitySkillProfile profile;             // non-null = EntitySkill counter
        /** Used when the mob has no ATTACK_DAMAGE attribute - seeded from the profile. */
        float fallbackAttackDamage = -1.0F;

        // per-skill state
        int remainingDashes;
        boolean moving;
        int dashTicksLeft;
        int dashDuration;
        int waitTicks;
        Vec3 direction = Vec3.ZERO;
        Vec3 originPos;                         // non-null = position to return to after the skill
        UUID mainId;                            // set on clones: the body damage is attributed to
        int skillTicks;
        int pendingClones;                      // clones still to be summoned this skill
        int cloneTotal;                         // clones summoned this skill
        UUID wildTargetId;                      // set = skill aimed at this fixed entity instead
                                                //   of an owner-chosen target
        // dash-start look direction, held for every tick of the dash
        float lockedYaw;
        float lockedPitch;
        float dashDamageFraction;               // this skill's % ATK for the target hit
        float pathDamageFraction;               // % ATK per enemy passed mid-dash
        Vec3 firstExplosionPos;                 // position of the first explosion of the dash
    }

    /**
     * Keyed by entity UUID. An entry is created lazily by the goal, by incoming damage on tamed
     * wolves and by counters, and is dropped on leaving the level, on abort, on the main body's
     * death, and when a clone finishes.
     */
    private static final Map<UUID, SkillState> STATES = new HashMap<>();

    /**
     * Mobs whose skill was stopped through {@link #requestProtectiveStop}.
     * While listed, the still-registered AssaultGoal cannot start a new skill.
     * Cleared when the goal stops.
     */
    private static final Set<UUID> PROTECTIVE_STOPS = ConcurrentHashMap.newKeySet();

    /** Skill tick at which the first clone is summoned. */
    private static final int CLONE_SPAWN_FIRST_TICK = 3;

    /**
     * Makes sure tamed wolves and mobs with skill state carry the assault goal.
     */
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Server only.
        if (event.getEntity().level().isClientSide) {
            return;
        }

        // Goal checks run only every 5 ticks.
        if (event.getEntity() instanceof Mob mob) {
            // Goal registration is checked only every fifth tick, so a newly tamed wolf may wait
            // up to 4 ticks for its goal.
            if (mob.tickCount % 5 == 0) {
                // Tamed wolf: owner-targeted goal
                if (mob instanceof Wolf wolf && wolf.isTame()) {
                    ensureGoalRegistered(mob, true);
                }
                // Any other mob with skill state: goal without owner targeting
                else if (STATES.containsKey(mob.getUUID())) {
                    ensureGoalRegistered(mob, false);
                }
            }
        }
    }

    /** Attaches the assault goal unless the mob already has one. */
    private static void ensureGoalRegistered(Mob mob, boolean ownerTargeted) {
        // Scans for an existing AssaultGoal so repeated checks never stack duplicate goals. The
        // first registration also fixes the ownerTargeted flag for good.
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof AssaultGoal) {
                return;
            }
        }
        mob.goalSelector.addGoal(0, new AssaultGoal(mob, ownerTargeted));
    }

    /**
     * Priority-0 goal that runs an active skill and, for owner-targeted wolves,
     * starts skill 1 or skill 2 against the owner's target.
     */
    public static class AssaultGoal extends Goal {
        private final Mob mob;
        private final boolean ownerTargeted;
        private LivingEntity pendingTarget;

        AssaultGoal(Mob mob, boolean ownerTargeted) {
            this.mob = mob;
            this.ownerTargeted = ownerTargeted;
            // Claims every control flag while a skill runs.
            this.setFlags(EnumSet.of(
                    Goal.Flag.MOVE,
                    Goal.Flag.LOOK,
                    Goal.Flag.JUMP,
                    Goal.Flag.TARGET
            ));
        }

        private SkillState state() {
            return STATES.computeIfAbsent(mob.getUUID(), k -> new SkillState());
        }

        // 毎Tick実行することで被弾タイミングでの条件確認・スキル発動を保証
        @Override
        public boolean requiresUpdateEveryTick() {
            // Dash steps, wait timers and cooldowns all count in goal ticks, so the goal must tick
            // every game tick for dash distance and timing to match the configured values.
            return true;
        }

        @Override
        public boolean canUse() {
            if (!mob.isAlive()) {
                return false;
            }
            // After a protective stop the goal sits out until it stops. A goal that was not running
            // has no stop to come, so it sits out this one check.
            if (PROTECTIVE_STOPS.remove(mob.getUUID())) {
                return false;
            }
            SkillState state = state();

            // A clone outside a skill has no purpose: it is removed quietly.
            if (isClone(mob) && !state.inSkill) {
                // A clone with no running skill has nothing left to do, so it is discarded here
                // rather than left as a stray mob.
                STATES.remove(mob.getUUID());
                mob.discard();
                return false;
            }

            // Cool down while idle.
            if (state.skill1Cooldown > 0) {
                // Cooldowns count down here while the goal is idle and in tick() while it runs.
                state.skill1Cooldown--;
            }
            if (state.skill2Cooldown > 0) {
                state.skill2Cooldown--;
            }

            // Any mob mid-skill keeps the goal, including owner-less ones whose skill was started
            // by a counter.
            if (state.inSkill) {
                // Already mid-skill: keep dashing regardless of owner state.
                return true;
            }

            // Starting a skill here needs an owner and follows the owner's
            // target priority. Owner-less skills are started only through
            // tryCounterAttack.
            if (!ownerTargeted) {
                return false;
            }
            if (!(mob instanceof Wolf wolf) || !(wolf.getOwner() instanceof Player owner)) {
                return false;
            }
            if (NorvaVikManager.isRevivalWeak(wolf)) {
                return false;
            }
            // A wolf ordered to sit stays put.
            if (wolf.isOrderedToSit()) {
                return false;
            }

            LivingEntity target = resolveUnifiedTarget(wolf, owner);
            if (target == null) {
                return false;
            }
            // Sets the target before the skill starts, so the vanilla AI already faces this target
            // when the skill ends.
            wolf.setTarget(target);
            pendingTarget = target;

            // Skill 1 wins whenever it is ready. These conditions are repeated in start(); if the
            // two drift apart, start() can begin nothing, inSkill stays false and canContinueToUse
            // ends the goal at once.
            boolean skill1Ready = state.skill1Cooldown <= 0
                    && wolf.getMaxHealth() >= Config.skill1UnlockHealth();
            if (skill1Ready) {
                return true;
            }
            return state.skill2Cooldown <= 0
                    && wolf.getMaxHealth() >= Config.skill2UnlockHealth()
                    && wolf.distanceTo(target) > Config.skill2MinDistance();
        }

        @Override
        public void start() {
            // Owner-less goals are only selected while inSkill is already true, so the skill is
            // already running.
            if (!ownerTargeted) {
                // Owner-less skills are started through tryCounterAttack.
                return;
            }

            SkillState state = state();
            LivingEntity target = pendingTarget;
            pendingTarget = null;
            // A skill already running (a counter) is carried on, not replaced.
            if (target == null || state.inSkill) {
                return;
            }

            // Same priority as canUse: skill 1 first, then skill 2 only beyond the minimum
            // distance.
            if (state.skill1Cooldown <= 0 && mob.getMaxHealth() >= Config.skill1UnlockHealth()) {
                startSkill1(mob, state, target);
            } else if (state.skill2Cooldown <= 0
                    && mob.getMaxHealth() >= Config.skill2UnlockHealth()
                    && mob.distanceTo(target) > Config.skill2MinDistance()) {
                startSkill2(mob, state, target, true);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // A protective stop hands control back to vanilla AI immediately.
            if (PROTECTIVE_STOPS.contains(mob.getUUID())) {
                return false;
            }
            return mob.isAlive() && state().inSkill;
        }

        @Override
        public void tick() {
            SkillState state = state();
            if (state.skill1Cooldown > 0) {
                state.skill1Cooldown--;
            }
            if (state.skill2Cooldown > 0) {
                state.skill2Cooldown--;
            }
            if (!state.inSkill) {
                return;
            }
            state.skillTicks++;

            // A new clone joins the assault every CLONE_SPAWN_INTERVAL_TICKS.
            // Clones never summon clones of their own.
            if (state.pendingClones > 0 && !isClone(mob)) {
                // Example: with first tick 3 and interval 2, clones appear at skill ticks 3, 5, 7
                // and so on. skillTicks starts at 1 and is incremented before this check.
                int spawned = state.cloneTotal - state.pendingClones;
                int nextSpawnTick = CLONE_SPAWN_FIRST_TICK
                        + spawned * CLONE_SPAWN_INTERVAL_TICKS;
                if (state.skillTicks >= nextSpawnTick) {
                    LivingEntity target = resolveSkillTarget(mob, state);
                    // With no target the clone is not counted, and the spawn is retried on the
                    // next tick.
                    if (target != null) {
                        state.pendingClones--;
                        spawnClone(mob, state, target);
                    }
                }
            }

            tickSkill(mob, state);
        }

        @Override
        public void stop() {
            pendingTarget = null;
            // Clearing the protective stop here lets the goal start skills again after this stop.
            PROTECTIVE_STOPS.remove(mob.getUUID());
            SkillState state = state();
            if (state.inSkill) {
                // Cooldowns are left untouched, so a stopped skill still keeps its recast delay.
                resetSkillState(state);
                mob.setNoAi(false);
                mob.setNoGravity(false);
                mob.noPhysics = false;
                NetworkHandler.sendVisibility(mob, true);
                NetworkHandler.sendAssaultPose(mob, false, 0);
            }
        }
    }

    /** Clears every in-skill field - shared by goal stop, abort and protective stop. */
    private static void resetSkillState(SkillState state) {
        state.inSkill = false;
        state.moving = false;
        state.remainingDashes = 0;
        state.dashTicksLeft = 0;
        state.waitTicks = 0;
        state.pendingClones = 0;
        state.skillTicks = 0;
        state.wildTargetId = null;
        state.cloneTotal = 0;
    }

    /**
     * Drops the mob's skill state when it leaves the level, except on a
     * dimension change, and restores its normal state if it was mid-skill.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof Mob mob) {
            // A dimension change keeps the skill state.
            if (mob.getRemovalReason() == Entity.RemovalReason.CHANGED_DIMENSION) {
                return;
            }
            SkillState state = STATES.remove(mob.getUUID());
            if (state != null && state.inSkill) {
                mob.setNoAi(false);
                mob.setNoGravity(false);
                mob.noPhysics = false;
                NetworkHandler.sendVisibility(mob, true);
                NetworkHandler.sendAssaultPose(mob, false, 0);
            }
        }
    }

    /**
     * Drops the mob's skill state and, if it was mid-skill, ends the skill
     * in place: AI, gravity, physics and visibility are restored.
     */
    public static void abortSkill(Mob mob) {
        // The entry is removed even when no skill runs, so stored cooldowns are lost as well.
        SkillState state = STATES.remove(mob.getUUID());
        if (state == null || !state.inSkill) {
            return;
        }
        resetSkillState(state);
        mob.setNoAi(false);
        mob.setNoGravity(false);
        mob.noPhysics = false;
        NetworkHandler.sendVisibility(mob, true);
        NetworkHandler.sendAssaultPose(mob, false, 0);
    }

    /**
     * Ends a running skill immediately, clears the mob's target and keeps the
     * goal from restarting until it stops. Without a running skill the mob is
     * simply returned to its vanilla state.
     */
    public static void requestProtectiveStop(Mob mob) {
        // Uses get, not remove, so cooldowns survive a protective stop.
        SkillState state = STATES.get(mob.getUUID());
        if (state == null || !state.inSkill) {
            restoreVanillaState(mob);
            return;
        }
        // Added before the reset, so the still-running goal sees the stop in canContinueToUse and
        // stops on its next check.
        PROTECTIVE_STOPS.add(mob.getUUID());
        resetSkillState(state);
        mob.setNoAi(false);
        mob.setNoGravity(false);
        mob.noPhysics = false;
        mob.setTarget(null);
        if (mob instanceof Wolf wolf) {
            wolf.setRemainingPersistentAngerTime(0);
        }
        NetworkHandler.sendVisibility(mob, true);
        NetworkHandler.sendAssaultPose(mob, false, 0);
    }

    /** Restores vanilla AI, physics and visibility, clears targets and anger, and stands a sitting wolf up. */
    public static void restoreVanillaState(Mob mob) {
        mob.setNoAi(false);
        mob.setNoGravity(false);
        mob.noPhysics = false;
        mob.setTarget(null);
        if (mob instanceof Wolf wolf) {
            wolf.setRemainingPersistentAngerTime(0);
            wolf.setPersistentAngerTarget(null);
            if (wolf.isOrderedToSit()) {
                wolf.setOrderedToSit(false);
            }
        }
        NetworkHandler.sendVisibility(mob, true);
        NetworkHandler.sendAssaultPose(mob, false, 0);
    }

    /**
     * When a main body dies, every clone it summoned is discarded.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        // A clone's death never cascades to other clones.
        if (!(event.getEntity() instanceof Mob mob) || isClone(mob)) {
            return;
        }
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        UUID mainId = mob.getUUID();
        // Matching clone IDs are collected first, because removing entries from a HashMap while
        // iterating it throws ConcurrentModificationException.
        List<UUID> cloneIds = new ArrayList<>();
        for (var entry : STATES.entrySet()) {
            if (mainId.equals(entry.getValue().mainId)) {
                cloneIds.add(entry.getKey());
            }
        }
        for (UUID cloneId : cloneIds) {
            STATES.remove(cloneId);
            if (level.getEntity(cloneId) instanceof Mob clone) {
                clone.discard();
            }
        }
    }

    /**
     * Damage dealt to a clone is redirected to its living main body.
     */
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Mob clone) || !isClone(clone)) {
            return;
        }
        SkillState state = STATES.get(clone.getUUID());
        if (state == null || state.mainId == null) {
            return;
        }
        if (!(clone.level() instanceof ServerLevel level)
                || !(level.getEntity(state.mainId) instanceof Mob main) || !main.isAlive()) {
            return;
        }
        float amount = event.getNewDamage();
        // Zero or negative damage is left on the clone so no empty hurt call reaches the main
        // body.
        if (amount <= 0.0F) {
            return;
        }
        // The clone takes nothing and the main body is hurt with the same source and amount.
        event.setNewDamage(0.0F);
        main.hurt(event.getSource(), amount);
    }

    /**
     * The owner's target from the skill finder, or else the wolf's own
     * vanilla target when the wolf should attack it.
     */
    private static LivingEntity resolveUnifiedTarget(Wolf wolf, Player owner) {
        // The owner's target finder takes priority over the wolf's own vanilla target.
        LivingEntity skill = NorvaVikTargeting.findTarget(owner);
        if (skill != null) {
            return skill;
        }
        LivingEntity vanilla = wolf.getTarget();
        return vanilla != null && NorvaVikTargeting.shouldAttack(vanilla, owner) ? vanilla : null;
    }

    /**
     * A tamed wolf that takes damage answers with skill 2 (no cooldown,
     * passive dash duration) against its attacker, or against the owner's
     * target when the attacker is not one to fight.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Server only.
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Wolf wolf)) {
            return;
        }
        if (!wolf.isTame() || isClone(wolf)) {
            return;
        }
        if (!wolf.isAlive()) {
            return;
        }
        // Creates state for every damaged tamed wolf, even when no skill starts.
        SkillState state = STATES.computeIfAbsent(wolf.getUUID(), k -> new SkillState());
        if (state.inSkill) {
            return;
        }
        // Weak revived wolves refuse the assault; sitting wolves obey the order.
        if (NorvaVikManager.isRevivalWeak(wolf)) {
            return;
        }
        if (wolf.isOrderedToSit()) {
            return;
        }
        if (!(wolf.getOwner() instanceof Player owner)) {
            return;
        }
        LivingEntity target;
        // Clones never become counter targets, even though they carry the attacker's type.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && !(attacker instanceof Wolf attackerWolf && isClone(attackerWolf))
                && NorvaVikTargeting.shouldAttack(attacker, owner)) {
            target = attacker;
        } else {
            // No attacker to fight: fall back to the owner's target.
            target = NorvaVikTargeting.findTarget(owner);
        }
        if (target == null) {
            return;
        }
        // No cooldown is applied or checked, so damage can trigger skill 2 whenever no skill is
        // running.
        startSkill2(wolf, state, target, false);
    }

    /**
     * A tamed wolf that is attacked targets its attacker, unless the attacker
     * is the wolf itself, its owner or a clone, or should not be attacked.
     */
    @SubscribeEvent
    public static void onTameWolfAttacked(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Wolf wolf)) {
            return;
        }
        if (!wolf.isTame() || isClone(wolf)) {
            return;
        }
        if (!wolf.isAlive()) {
            return;
        }
        if (NorvaVikManager.isRevivalWeak(wolf)) {
            return;
        }
        if (!(wolf.getOwner() instanceof Player owner)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        // Self-inflicted damage, the owner's hits and hits from clones never redirect the wolf's
        // target.
        if (attacker == wolf || attacker == owner
                || (attacker instanceof Wolf attackerWolf && isClone(attackerWolf))) {
            return;
        }
        if (NorvaVikTargeting.shouldAttack(attacker, owner)) {
            wolf.setTarget(attacker);
        }
    }

    /**
     * Rolls {@code chance} and, on success, starts a skill-1 counter against
     * the attacker using the profile's dashes, clones and cooldown. Fails
     * while a skill runs or, unless cooldowns are ignored, while skill 1
     * cools down.
     * @return true if the counter started.
     */
    public static boolean tryCounterAttack(Mob mob, LivingEntity attacker,
                                           EntitySkillProfile profile, float chance) {
        return tryCounterAttack(mob, attacker, profile, chance, false);
    }

    public static boolean tryCounterAttack(Mob mob, LivingEntity attacker,
                                           EntitySkillProfile profile, float chance,
                                           boolean ignoreCooldown) {
        // nextFloat is in [0, 1): a chance of 1 or more always passes, and 0 or less never does.
        if (mob.getRandom().nextFloat() >= chance) {
            return false;
        }
        SkillState existing = STATES.get(mob.getUUID());
        if (existing != null && (existing.inSkill
                || (existing.skill1Cooldown > 0 && !ignoreCooldown))) {
            return false;
        }
        SkillState state = STATES.computeIfAbsent(mob.getUUID(), k -> new SkillState());
        // Must be set before startSkill1, which reads it to summon clones without the health
        // unlock and to resolve every later dash target.
        state.wildTargetId = attacker.getUUID();
        startSkill1(mob, state, attacker,
                profile.skill1TotalDashes(), profile.cloneCount(), profile);
        return true;
    }

    /** Identifies summoned assault clones. */
    public static boolean isClone(LivingEntity entity) {
        return entity.getTags().contains(TAG_CLONE);
    }

    public static boolean isInActiveSkill(LivingEntity entity) {
        SkillState state = STATES.get(entity.getUUID());
        return state != null && state.inSkill;
    }

    /**
     * Cancels suffocation damage while the entity is in an active skill.
     */
    @SubscribeEvent
    public static void onSkillSuffocation(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (event.getSource().is(DamageTypes.IN_WALL)
                && isInActiveSkill(event.getEntity())) {
            // During a skill the body has no physics and passes through blocks, so wall damage
            // would hit it on almost every dash.
            event.setCanceled(true);
        }
    }

        /**
         * Deals damage regardless of the target's invulnerability frames and
         * leaves it without new ones afterwards.
         */
    static void hurtIgnoringInvulnerability(LivingEntity target, DamageSource source, float amount) {
        // Cleared first so the hit is not absorbed by frames left from an earlier hit.
        target.invulnerableTime = 0;
        target.hurt(source, amount);
            // Cleared again so a second hit in the same beginDash call (path damage, then dash
            // damage on the same target) also lands.
            target.invulnerableTime = 0;
        }

    private static void startSkill1(Mob mob, SkillState state, LivingEntity target) {
        startSkill1(mob, state, target, Config.skill1TotalDashes(),
                Config.cloneCount(), null);
    }

    /**
     * Skill-1 entry: damage fractions and cooldown come from the profile when
     * present, otherwise from configuration.
     *
     * @param profile non-null switches the skill onto data-defined values
     */
    private static void startSkill1(Mob mob, SkillState state, LivingEntity target,
                                    int totalDashes, int cloneTotal,
                                    @Nullable EntitySkillProfile profile) {
        state.inSkill = true;
        state.profile = profile;
        // -1 marks "no fallback": attackDamage then uses 1.
        state.fallbackAttackDamage = profile != null ? profile.fallbackAttackDamage() : -1.0F;
        state.skill1Cooldown = profile != null
                ? profile.counterCooldownTicks() : Config.skill1CooldownTicks();
        state.remainingDashes = totalDashes;
        state.moving = false;
        state.dashDuration = Config.dashTicks();
        state.dashDamageFraction = profile != null
                ? profile.skill1DashDamageFraction() : Config.skill1DashDamageFraction();
        state.pathDamageFraction = profile != null
                ? profile.pathDamageFraction() : Config.pathDamageFraction();
        // Starts at 1 and is raised before the clone check, so the first goal tick sees 2 and the
        // first clone arrives on tick 3.
        state.skillTicks = 1;
        state.originPos = mob.position();
        // The flag only counts if no goal exists yet; an existing goal keeps the flag it was
        // created with.
        ensureGoalRegistered(mob, profile == null);
        // No physics and no gravity let the dash pass through blocks in a straight line; every end
        // path restores both.
        mob.noPhysics = true;
        mob.setNoGravity(true);

        // Skills aimed at a fixed target summon clones regardless of health;
        // owner skills need the clone unlock health. Clones never summon.
        if (!isClone(mob) && cloneTotal > 0
                && (state.wildTargetId != null
                || mob.getMaxHealth() >= Config.cloneUnlockHealth())) {
            state.pendingClones = cloneTotal;
            state.cloneTotal = cloneTotal;
        }

        // beginDash uses up one dash, so totalDashes N gives N dashes in all.
        beginDash(mob, state, target, true);
    }

    /** Summons one clone of the mob and starts its skill against the target. */
    private static void spawnClone(Mob mob, SkillState mainState, LivingEntity target) {
        // create may return nothing; the instanceof check also rejects a null.
        Entity created = mob.getType().create(mob.level());
        if (!(created instanceof Mob clone)) {
            return;
        }
        clone.moveTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
        if (mob instanceof TamableAnimal tameable && tameable.getOwner() instanceof Player owner
                && clone instanceof TamableAnimal cloneTameable) {
            cloneTameable.tame(owner);
        }
        // Mirror the main body's vanilla appearance (variant + collar).
        if (mob instanceof Wolf sourceWolf && clone instanceof Wolf cloneWolf) {
            cloneWolf.setVariant(sourceWolf.getVariant());
            copyCollarColor(sourceWolf, cloneWolf);
        } else if (mob instanceof Cat sourceCat && clone instanceof Cat cloneCat) {
            cloneCat.setVariant(sourceCat.getVariant());
        }
        clone.addTag(TAG_CLONE);
        clone.setPersistenceRequired();
        mob.level().addFreshEntity(clone);
        NetworkHandler.sendCloneAlpha(clone, true);
        // Example: main health 20 with divisor 4 gives a clone with 5 health. The floor of 1 keeps
        // the clone from spawning dead.
        clone.setHealth(Math.max(1.0F,
                mob.getHealth() / Config.cloneHealthDivisor()));

        SkillState cloneState = STATES.computeIfAbsent(clone.getUUID(), k -> new SkillState());
        // Links the clone to its body for damage redirection, attribution and discard on death.
        cloneState.mainId = mob.getUUID();

        if (mainState.wildTargetId != null) {
            // Fixed-target skill: the clone follows the same target with the
            // main body's dash count and summons nothing itself.
            cloneState.wildTargetId = mainState.wildTargetId;
            startSkill1(clone, cloneState, target,
                    mainState.profile != null
                            ? mainState.profile.skill1TotalDashes() : Config.skill1TotalDashes(),
                    0, mainState.profile);
        } else {
            // A clone is tamed to the same owner, so its dash targets follow the owner's pick like
            // the main body's.
            startSkill1(clone, cloneState, target);
        }
    }

    /**
     * Resolved once. When it is null, collar copying is skipped and everything else still works.
     */
    private static final Method SET_COLLAR_COLOR = resolveSetCollarColor();

    private static Method resolveSetCollarColor() {
        try {
            Method m = Wolf.class.getDeclaredMethod(
                    "setCollarColor", DyeColor.class);
            // The method is private, so access has to be opened before it can be invoked.
            m.setAccessible(true);
            return m;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Sets the clone's collar color by invoking the private vanilla method. */
    private static void copyCollarColor(Wolf main, Wolf clone) {
        if (SET_COLLAR_COLOR == null) {
            return;
        }
        try {
            SET_COLLAR_COLOR.invoke(clone, main.getCollarColor());
        } catch (ReflectiveOperationException ignored) {
            // Collar color is cosmetic; losing it must never crash a skill.
        }
    }

    private static void startSkill2(Mob mob, SkillState state, LivingEntity target,
                                    boolean applyCooldown) {
        state.inSkill = true;
        // Skill 2 always runs on config values; a leftover profile from an earlier counter must
        // not affect it.
        state.profile = null;
        state.fallbackAttackDamage = -1.0F;
        // Only the goal-started skill applies the cooldown; the
        // damage-triggered one uses the passive dash duration instead.
        if (applyCooldown) {
            state.skill2Cooldown = Config.skill2CooldownTicks();
        }
        state.remainingDashes = 1;
        state.moving = false;
        state.dashDuration = applyCooldown
                ? Config.dashTicks() : Config.passiveDashTicks();
        state.dashDamageFraction = Config.skill2DashDamageFraction();
        state.pathDamageFraction = Config.pathDamageFraction();
        // Skill 2 has no return point: the body ends where its dash ends.
        state.originPos = null;
        ensureGoalRegistered(mob, true);
        mob.noPhysics = true;
        mob.setNoGravity(true);
        beginDash(mob, state, target, false);
    }

    /**
     * Advances the running skill by one tick: dash movement, the wait between
     * dashes, the next dash or the end of the skill.
     */
    private static void tickSkill(Mob mob, SkillState state) {
        if (state.moving) {
            // Keep the locked orientation for every step of the dash.
            mob.yRotO = state.lockedYaw;
            mob.xRotO = state.lockedPitch;
            mob.setYRot(state.lockedYaw);
            mob.setXRot(state.lockedPitch);
            mob.yHeadRotO = state.lockedYaw;
            mob.setYHeadRot(state.lockedYaw);
            mob.yBodyRotO = state.lockedYaw;
            mob.yBodyRot = state.lockedYaw;

            // dashTicksLeft equals dashDuration only on the first tick after beginDash.
            if (state.dashTicksLeft == state.dashDuration) {
                // First dash tick: hide the body and send the second explosion.
                NetworkHandler.sendVisibility(mob, false);
                if (state.firstExplosionPos != null) {
                    Vec3 secondPos = state.firstExplosionPos.add(state.direction.scale(EXPLOSION_SECOND_FORWARD));
                    NetworkHandler.sendExplosionFX(mob, secondPos.x, secondPos.y, secondPos.z,
                            state.direction.x, state.direction.y, state.direction.z, EXPLOSION_SECOND_RADIUS);
                }
            }
            // Constant-speed directional movement over the full duration.
            mob.move(MoverType.SELF, state.direction.scale(Config.dashSpeed()));
            // Clears velocity so vanilla motion does not add to the fixed dash step.
            mob.setDeltaMovement(Vec3.ZERO);

            if (--state.dashTicksLeft <= 0) {
                state.moving = false;
                // The body waits visible for dashWaitTicks before the next dash or the end of the
                // skill.
                state.waitTicks = Config.dashWaitTicks();
                NetworkHandler.sendTrailDetach(mob);
                NetworkHandler.sendVisibility(mob, true);
            }
            return;
        }

        if (state.waitTicks > 0) {
            state.waitTicks--;
            mob.setDeltaMovement(Vec3.ZERO);
            // Reset every waiting tick, because the body hangs in the air without gravity and must
            // not store fall damage.
            mob.fallDistance = 0.0F;
            return;
        }

        // Once dashes remain but no target resolves, the skill ends early.
        if (state.remainingDashes > 0) {
            LivingEntity target = resolveSkillTarget(mob, state);
            // No target left: the skill ends.
            if (target != null) {
                beginDash(mob, state, target, true);
                return;
            }
        }
        endSkill(mob, state);
    }

    /**
     * Fixed-target skills keep the entity they started on while it is alive.
     * Owner skills track the owner's current pick.
     */
    @Nullable
    private static LivingEntity resolveSkillTarget(Mob mob, SkillState state) {
        if (state.wildTargetId != null) {
            // The fixed target counts only while it is alive and found in this level; otherwise
            // the skill ends.
            return mob.level() instanceof ServerLevel serverLevel
                    && serverLevel.getEntity(state.wildTargetId)
                    instanceof LivingEntity target && target.isAlive() ? target : null;
        }
        // Owner skill: dash at the unified target, falling back to the
        // nearest target within RETARGET_RANGE.
        if (mob instanceof Wolf wolf && wolf.getOwner() instanceof Player owner) {
            LivingEntity target = resolveUnifiedTarget(wolf, owner);
            return target != null
                    ? target : NorvaVikTargeting.findTargetNear(wolf, owner, RETARGET_RANGE);
        }
        // A non-wolf without a fixed target has no target source, so its skill ends after the
        // current dash.
        return null;
    }

    /**
     * Initiates a dash toward {@code target}. With {@code spherePoint} the
     * body first teleports to a random point on the sphere around the target;
     * without it the dash starts from the current position.
     */
    private static void beginDash(Mob mob, SkillState state, LivingEntity target,
                                  boolean spherePoint) {
        if (spherePoint) {
            // Aims at mid-height, so dashes come from every side around the body, not around its
            // feet.
            Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 assaultPoint = randomSpherePoint(center, Config.sphereRadius(), mob.getRandom());
            mob.teleportTo(assaultPoint.x, assaultPoint.y, assaultPoint.z);
            mob.setDeltaMovement(Vec3.ZERO);
            mob.fallDistance = 0.0F;
        }

        double dx = target.getX() - mob.getX();
        double dy = target.getEyeY() - mob.getEyeY();
        double dz = target.getZ() - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // atan2 gives the angle from +X; subtracting 90 turns it into yaw, where 0 faces +Z.
        // Example: a target straight along +Z (dx 0, dz 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // A target above (dy > 0) gives negative pitch, which makes the y part of the direction
        // below positive.
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
        mob.setYRot(yaw);
        mob.setXRot(pitch);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        state.lockedYaw = yaw;
        state.lockedPitch = pitch;

        double radYaw = Math.toRadians(yaw);
        double radPitch = Math.toRadians(pitch);
        // Unit vector from yaw and pitch. Example: yaw 0, pitch 0 gives (0, 0, 1).
        Vec3 direction = new Vec3(
                -Math.sin(radYaw) * Math.cos(radPitch),
                -Math.sin(radPitch),
                Math.cos(radYaw) * Math.cos(radPitch)
        );
        // First explosion 0.5 blocks behind the body; the second one follows
        // on the first dash tick (see tickSkill).
        Vec3 explosionPos = mob.position().subtract(direction.scale(EXPLOSION_BACK_OFFSET));
        NetworkHandler.sendExplosionFX(mob, explosionPos.x, explosionPos.y, explosionPos.z,
                direction.x, direction.y, direction.z, EXPLOSION_RADIUS);
        state.firstExplosionPos = explosionPos;
        NetworkHandler.sendDashParticles(mob, direction.x, direction.y, direction.z);

        // Enemies on the dash path take path damage once per dash; the
        // target takes the dash damage when it lies on the path.
        Vec3 pathOrigin = mob.position().add(0.0, mob.getBbHeight() * 0.5, 0.0);
        // Example: dash speed 1.5 over 10 ticks makes a 15-block path. Damage is dealt at once for
        // the whole path from the start position, before the body moves.
        double pathLength = Config.dashSpeed() * state.dashDuration;
        List<LivingEntity> pathHits = collectPathHits(mob, state, direction);
        if (!pathHits.isEmpty()) {
            // A clone's hits are credited to its living main body.
            LivingEntity pathAttributor = resolveAttributor(mob, state);
            float pathDamage = (float) (attackDamage(mob, state) * state.pathDamageFraction);
            if (isClone(mob)) {
                pathDamage *= Config.cloneDamageFraction();
            }
            for (LivingEntity hit : pathHits) {
                hurtIgnoringInvulnerability(hit,
                        ModDamageTypes.assaultPathSource(mob.level(), pathAttributor),
                        pathDamage);
            }
        }
        // The target takes dash damage only if its center lies within pathHitRadius of the path
        // segment, so a short path can miss it.
        if (target.isAlive()
                && isOnPath(target, pathOrigin, direction, pathLength)) {
            LivingEntity attributor = resolveAttributor(mob, state);
            float dashDamage = (float) (attackDamage(mob, state) * state.dashDamageFraction);
            if (isClone(mob)) {
                dashDamage *= Config.cloneDamageFraction();
            }
            hurtIgnoringInvulnerability(target, attributor.damageSources().mobAttack(attributor), dashDamage);
        }

        NetworkHandler.sendTrailStart(mob);
        // Shown for this tick; the first moving tick in tickSkill hides it.
        NetworkHandler.sendVisibility(mob, true);
        NetworkHandler.sendAssaultPose(mob, true, state.lockedPitch);
        state.direction = direction;
        state.moving = true;
        state.dashTicksLeft = state.dashDuration;
        state.remainingDashes--;
    }

    /** ATTACK_DAMAGE when present; otherwise the profile's fallback, else 1. */
    private static double attackDamage(Mob mob, SkillState state) {
        AttributeInstance attribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attribute != null) {
            return attribute.getValue();
        }
        // Example: no ATTACK_DAMAGE with profile fallback 6 gives 6; without a profile it gives 1.
        return state.fallbackAttackDamage >= 0.0F ? state.fallbackAttackDamage : 1.0;
    }

    private static List<LivingEntity> collectPathHits(Mob mob, SkillState state, Vec3 direction) {
        Player owner = null;
        if (mob instanceof Wolf wolf && wolf.getOwner() instanceof Player player) {
            owner = player;
        } else if (state.wildTargetId == null) {
            return List.of();
        }
        Player filterOwner = owner;
        Vec3 origin = mob.position().add(0.0, mob.getBbHeight() * 0.5, 0.0);
        double pathLength = Config.dashSpeed() * state.dashDuration;
        Vec3 end = origin.add(direction.scale(pathLength));
        // The inflated box is only a coarse filter; isOnPath then tests the exact distance to the
        // segment.
        AABB pathBox = new AABB(origin, end).inflate(Config.pathHitRadius());
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity entity : mob.level().getEntitiesOfClass(LivingEntity.class, pathBox,
                e -> e.isAlive()
                        && (filterOwner != null
                        ? NorvaVikTargeting.shouldAttack(e, filterOwner)
                        : e != mob && !isClone(e) && !e.getUUID().equals(state.mainId)))) {
            if (isOnPath(entity, origin, direction, pathLength)) {
                hits.add(entity);
            }
        }
        return hits;
    }

    /** Whether the entity's center lies within the hit radius of the dash segment. */
    private static boolean isOnPath(LivingEntity entity, Vec3 origin, Vec3 direction, double pathLength) {
        Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
        // t is the center's projection onto the path as a share of its length, clamped to the
        // segment. Example: path length 10, center 4 blocks ahead and 1 to the side gives t 0.4
        // and distance 1.
        double t = Mth.clamp(center.subtract(origin).dot(direction) / pathLength, 0.0, 1.0);
        return origin.add(direction.scale(t * pathLength)).distanceTo(center) <= Config.pathHitRadius();
    }

    /**
     * Restores the pre-skill position if one was recorded, frees the body
     * from blocks, then clears all dash state. Clones are discarded.
     */
    private static void endSkill(Mob mob, SkillState state) {
        // Only skill 1 records a return point.
        if (state.originPos != null) {
            mob.teleportTo(state.originPos.x, state.originPos.y, state.originPos.z);
            mob.fallDistance = 0.0F;
            state.originPos = null;
        }
        // Runs after the return teleport, since the origin or the dash end may now be inside
        // blocks.
        unstickFromBlocks(mob);

        state.inSkill = false;
        state.moving = false;
        state.remainingDashes = 0;
        state.dashTicksLeft = 0;
        state.waitTicks = 0;
        state.pendingClones = 0;
        state.skillTicks = 0;
        state.wildTargetId = null;
        state.cloneTotal = 0;
        mob.setNoAi(false);
        mob.setNoGravity(false);
        mob.noPhysics = false;
        NetworkHandler.sendVisibility(mob, true);
        NetworkHandler.sendAssaultPose(mob, false, 0);

        // Clones are discarded here, so onSkillEnd is called only for main bodies.
        if (isClone(mob)) {
            STATES.remove(mob.getUUID());
            mob.discard();
            return;
        }
        // Notify the entity skill system.
        EntitySkillManager.onSkillEnd(mob);
    }

    /** Living main body a clone's damage is attributed to, else the entity itself. */
    public static LivingEntity resolveAttributor(LivingEntity entity) {
        return resolveAttributor(entity, STATES.get(entity.getUUID()));
    }

    private static LivingEntity resolveAttributor(LivingEntity entity, @Nullable SkillState state) {
        // Falls back to the entity itself when the main body is gone or dead, so damage is still
        // credited to someone.
        if (state != null && state.mainId != null
                && entity.level() instanceof ServerLevel level
                && level.getEntity(state.mainId) instanceof LivingEntity main
                && main.isAlive()) {
            return main;
        }
        return entity;
    }

    /**
     * Moves the mob out of any block collision: up to 16 blocks upward in
     * half-block steps, otherwise onto the surface.
     */
    private static void unstickFromBlocks(Mob mob) {
        AABB box = mob.getBoundingBox();
        if (mob.level().noCollision(mob, box)) {
            return;
        }
        // 32 half-block steps search up to 16 blocks above the current position.
        for (int i = 1; i <= 32; i++) {
            double offsetY = i * 0.5;
            if (mob.level().noCollision(mob, box.move(0.0, offsetY, 0.0))) {
                mob.teleportTo(mob.getX(), mob.getY() + offsetY, mob.getZ());
                mob.fallDistance = 0.0F;
                return;
            }
        }
        // If nothing above is free, the mob is placed on the highest motion-blocking block in its
        // column, ignoring leaves.
        BlockPos surface = mob.level().getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, mob.blockPosition());
        mob.teleportTo(mob.getX(), surface.getY(), mob.getZ());
        mob.fallDistance = 0.0F;
    }

    /** Uniform random point on the sphere of radius {@code radius} around the center. */
    private static Vec3 randomSpherePoint(Vec3 center, double radius, RandomSource random) {
        // A uniform height in [-1, 1) and a uniform angle give points spread evenly over the
        // sphere's surface.
        double u = random.nextDouble() * 2.0 - 1.0;
        double theta = random.nextDouble() * Math.PI * 2.0;
        double s = Math.sqrt(Math.max(0.0, 1.0 - u * u));
        return new Vec3(
                center.x + s * Math.cos(theta) * radius,
                center.y + u * radius,
                center.z + s * Math.sin(theta) * radius
        );
    }
}
