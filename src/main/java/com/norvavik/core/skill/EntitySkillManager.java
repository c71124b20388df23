package com.norvavik.core.skill;

import com.norvavik.core.AssaultManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Wild skills of mobs with a skill profile: a skill-1 counter when hurt, and a death save that
 * postpones a lethal hit until the counter has run.
 */
public final class EntitySkillManager {
    private EntitySkillManager() {}

    /** Damage that finishes a death-saved mob once its skill ends. */
    private static final float FINISHING_DAMAGE = 999.0F;

    /** Death-saved mobs, with the lethal hit they are finished with. */
    private static final Map<UUID, DamageSource> DEATH_SAVED = new HashMap<>();
    /** Game time from which each mob can be death-saved again. */
    private static final Map<UUID, Long> DEATH_SAVE_READY_AT = new HashMap<>();

    /**
     * A profiled mob hurt by a living attacker rolls the profile's chance to counter with skill 1.
     * Clones and mobs already in a skill do not counter.
     */
    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || AssaultManager.isClone(mob)
                || AssaultManager.isInActiveSkill(mob)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        EntitySkillProfile profile = SkillProfileRegistry.find(mob);
        if (profile != null) {
            AssaultManager.tryCounterAttack(mob, attacker, profile, profile.counterTriggerChance());
        }
    }

    /**
     * A lethal hit from a living attacker on a profiled mob is survived with chance
     * min(1, counterTriggerChance x deathSaveChanceMultiplier) while the save is off cooldown. The
     * saved mob gets deathSaveHealth and starts a skill-1 counter regardless of its cooldown.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || AssaultManager.isClone(mob)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        EntitySkillProfile profile = SkillProfileRegistry.find(mob);
        if (profile == null || !profile.deathSaveEnabled()) {
            return;
        }
        long now = mob.level().getGameTime();
        if (now < DEATH_SAVE_READY_AT.getOrDefault(mob.getUUID(), 0L)) {
            return;
        }
        double chance = Math.min(1.0, profile.counterTriggerChance() * profile.deathSaveChanceMultiplier());
        if (mob.getRandom().nextFloat() >= chance) {
            return;
        }
        event.setCanceled(true);
        mob.setHealth(profile.deathSaveHealth());
        DEATH_SAVE_READY_AT.put(mob.getUUID(), now + profile.deathSaveCooldownTicks());
        DEATH_SAVED.put(mob.getUUID(), event.getSource());
        // The save roll has already passed, so the counter itself always starts.
        AssaultManager.tryCounterAttack(mob, attacker, profile, 1.0F, true);
    }

    /** Called by AssaultManager when a main body's skill ends: a death-saved mob now dies. */
    public static void onSkillEnd(Mob mob) {
        DamageSource lethal = DEATH_SAVED.remove(mob.getUUID());
        if (lethal != null && mob.isAlive()) {
            mob.invulnerableTime = 0;
            mob.hurt(lethal, FINISHING_DAMAGE);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // A dimension change keeps the entries, as AssaultManager keeps the skill state.
        if (event.getEntity().getRemovalReason() == Entity.RemovalReason.CHANGED_DIMENSION) {
            return;
        }
        DEATH_SAVED.remove(event.getEntity().getUUID());
        DEATH_SAVE_READY_AT.remove(event.getEntity().getUUID());
    }
}
