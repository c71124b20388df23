/*
 * Registers the sprite-set provider for the reflect-shield particle type during mod-bus particle
 * provider registration, so particles of that type, such as dash bursts, can be built and drawn.
 */
package com.norvavik.client.particle;

import com.norvavik.particle.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModParticleProviders {

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.REFLECT_SHIELD.get(), ReflectShieldParticle.Provider::new);
    }
}
