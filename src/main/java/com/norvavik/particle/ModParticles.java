package com.norvavik.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    /**
     * Entries take the norvavik namespace. This register must be attached to the mod event bus, or
     * nothing registers.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "norvavik");

    /**
     * The holder only resolves after registration has run.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> REFLECT_SHIELD =
            PARTICLE_TYPES.register("reflect_shield", () -> new SimpleParticleType(false));
}
