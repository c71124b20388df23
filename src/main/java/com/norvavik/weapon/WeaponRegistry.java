/*
 * Registers the weapon entity type through a deferred register under the "norvavik" namespace;
 * WeaponMasterManager.spawnWeapon calls WEAPON.get() to build each new WeaponEntity, so that
 * holder resolves only after the register has run.
 */
package com.norvavik.weapon;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WeaponRegistry {
    private WeaponRegistry() {}

    /**
     * Entity types are registered under the "norvavik" namespace.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "norvavik");

    /**
     * A 0.5 by 0.5 block fire-immune hitbox, tracked by clients within 10 chunks and synced every
     * 3 ticks; noSummon keeps it out of the summon command, so weapons appear only through
     * spawnWeapon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WeaponEntity>> WEAPON =
            ENTITY_TYPES.register("weapon", () ->
                    EntityType.Builder.<WeaponEntity>of(WeaponEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .updateInterval(3)
                            .noSummon()
                            .build("weapon")
            );
}
