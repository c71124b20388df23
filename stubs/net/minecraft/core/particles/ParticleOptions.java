// Stand-in for Minecraft's ParticleOptions: what is handed to addParticle.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
