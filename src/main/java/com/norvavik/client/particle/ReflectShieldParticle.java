/*
 * The particle engine calls Provider with a spawn's position and speed. Provider passes them, with
 * the sprite set it was built with, to the constructor, which stores the speed, sets a fixed
 * lifetime and alpha and picks a sprite.
 */
package com.norvavik.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A short-lived translucent spark thrown off by a dash. It moves with the speed it was spawned
 * with, slowed only by the default friction, and takes its sprite from the type's sprite set.
 */
public class ReflectShieldParticle extends TextureSheetParticle {
    private static final int LIFETIME_TICKS = 10;
    private static final float ALPHA = 0.6F;

    protected ReflectShieldParticle(ClientLevel level, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Lifetime is in ticks, so 10 is half a second at 20 ticks a second.
        this.lifetime = LIFETIME_TICKS;
        this.alpha = ALPHA;
        // pickSprite chooses one sprite at random from the set; nothing later changes it, so the
        // particle keeps that sprite for its whole life.
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet lets the 0.6 alpha blend with what lies behind.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new ReflectShieldParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
