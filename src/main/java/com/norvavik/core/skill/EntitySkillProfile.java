/*
 * Bundles the wild-skill settings for one entity type. matches picks the profile for a mob, and
 * the getters turn the stored config handles into the float, int, double or boolean values that
 * callers need. SkillProfileRegistry.find calls matches, and EntitySkillManager reads the counter
 * chance and the death-save values from the profile it gets back when a mob is hurt or killed.
 */
package com.norvavik.core.skill;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Wild-skill values of one kind of mob, built by Config.defineProfile. The config values are
 * read on each call, since they load after the profile is built.
 */
public final class EntitySkillProfile {
    /**
     * Compared by identity in matches; entity types are registered singletons, so == tells whether
     * the mob is of exactly this type.
     */
    private final EntityType<?> entityType;
    /**
     * A further filter within the entity type; it is consulted only for mobs that already passed
     * the type check.
     */
    private final Predicate<Mob> matcher;
    /**
     * Used both for the counter roll and as the base of the death-save chance, which is capped at
     * 1; with 0.05 here and a multiplier of 4, one lethal hit in five is survived.
     */
    private final ModConfigSpec.DoubleValue counterTriggerChance;
    private final ModConfigSpec.IntValue counterCooldownTicks;
    private final ModConfigSpec.IntValue skill1TotalDashes;
    private final ModConfigSpec.IntValue cloneCount;
    private final ModConfigSpec.DoubleValue skill1DashDamageFraction;
    private final ModConfigSpec.DoubleValue pathDamageFraction;
    private final ModConfigSpec.DoubleValue fallbackAttackDamage;
    private final ModConfigSpec.BooleanValue deathSaveEnabled;
    /**
     * Added to the game time at each save; a mob saved at tick 1000 with 600 here cannot be saved
     * again before tick 1600.
     */
    private final ModConfigSpec.IntValue deathSaveCooldownTicks;
    private final ModConfigSpec.DoubleValue deathSaveChanceMultiplier;
    /**
     * Passed to setHealth after a save, so it is the health the mob has while its counter runs.
     */
    private final ModConfigSpec.DoubleValue deathSaveHealth;

    /**
     * @param key the profile's config section under wildSkills
     */
    public EntitySkillProfile(EntityType<?> entityType, String key, Predicate<Mob> matcher,
                              ModConfigSpec.DoubleValue counterTriggerChance,
                              ModConfigSpec.IntValue counterCooldownTicks,
                              ModConfigSpec.IntValue skill1TotalDashes,
                              ModConfigSpec.IntValue cloneCount,
                              ModConfigSpec.DoubleValue skill1DashDamageFraction,
                              ModConfigSpec.DoubleValue pathDamageFraction,
                              ModConfigSpec.DoubleValue fallbackAttackDamage,
                              ModConfigSpec.BooleanValue deathSaveEnabled,
                              ModConfigSpec.IntValue deathSaveCooldownTicks,
                              ModConfigSpec.DoubleValue deathSaveChanceMultiplier,
                              ModConfigSpec.DoubleValue deathSaveHealth) {
        this.entityType = entityType;
        this.matcher = matcher;
        this.counterTriggerChance = counterTriggerChance;
        this.counterCooldownTicks = counterCooldownTicks;
        this.skill1TotalDashes = skill1TotalDashes;
        this.cloneCount = cloneCount;
        this.skill1DashDamageFraction = skill1DashDamageFraction;
        this.pathDamageFraction = pathDamageFraction;
        this.fallbackAttackDamage = fallbackAttackDamage;
        this.deathSaveEnabled = deathSaveEnabled;
        this.deathSaveCooldownTicks = deathSaveCooldownTicks;
        this.deathSaveChanceMultiplier = deathSaveChanceMultiplier;
        this.deathSaveHealth = deathSaveHealth;
    }

    /** Whether the mob is of this profile's entity type and its matcher accepts it. */
    public boolean matches(Mob mob) {
        return mob.getType() == entityType && matcher.test(mob);
    }

    public float counterTriggerChance() { return counterTriggerChance.get().floatValue(); }
    public int counterCooldownTicks() { return counterCooldownTicks.get(); }
    public int skill1TotalDashes() { return skill1TotalDashes.get(); }
    public int cloneCount() { return cloneCount.get(); }
    public float skill1DashDamageFraction() { return skill1DashDamageFraction.get().floatValue(); }
    public float pathDamageFraction() { return pathDamageFraction.get().floatValue(); }
    /** Negative means the entity's ATTACK_DAMAGE attribute is used. */
    public float fallbackAttackDamage() { return fallbackAttackDamage.get().floatValue(); }
    /**
     * When false, the death handler returns before it checks the cooldown or makes the roll.
     */
    public boolean deathSaveEnabled() { return deathSaveEnabled.get(); }
    public int deathSaveCooldownTicks() { return deathSaveCooldownTicks.get(); }
    /**
     * Kept as a double so that its product with the float counter chance is formed in double
     * before the cap.
     */
    public double deathSaveChanceMultiplier() { return deathSaveChanceMultiplier.get(); }
    public float deathSaveHealth() { return deathSaveHealth.get().floatValue(); }
}
