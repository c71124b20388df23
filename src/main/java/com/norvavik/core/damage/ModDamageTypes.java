package com.norvavik.core.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;

/**
 * The mod's damage types, defined in data/norvavik/damage_type.
 */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /** The bonus a dog's hit deals as a fraction of the target's max health. */
    public static final ResourceKey<DamageType> VOID_BONUS = key("void_bonus");
    /** Damage dealt to enemies along a dash path. */
    public static final ResourceKey<DamageType> ASSAULT_PATH = key("assault_path");

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("norvavik", path));
    }

    /** The wolf is both the direct and the causing entity. */
    public static DamageSource voidBonusSource(Level level, Wolf wolf) {
        return level.damageSources().source(VOID_BONUS, wolf);
    }

    /** The attacker is both the direct and the causing entity. */
    public static DamageSource assaultPathSource(Level level, LivingEntity attacker) {
        return level.damageSources().source(ASSAULT_PATH, attacker);
    }
}
