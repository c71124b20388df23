/*
 * Applies server payloads on the client: most handlers pass their fields to a client-side store or
 * renderer keyed by entity id. Trail starts first snap the named entity to the sent position, and
 * dash packets spawn a burst of randomly placed, randomly fast particles along one direction.
 */
package com.norvavik.client.network;

import com.norvavik.client.clone.NorvaVikCloneAlpha;
import com.norvavik.client.explosion.NorvaVikExplosionFXRenderer;
import com.norvavik.client.pose.NorvaVikAssaultPose;
import com.norvavik.client.trail.NorvaVikTrailManager;
import com.norvavik.client.visibility.NorvaVikVisibility;
import com.norvavik.network.packet.AssaultPosePayload;
import com.norvavik.network.packet.CloneAlphaPayload;
import com.norvavik.network.packet.DashParticlesPayload;
import com.norvavik.network.packet.ExplosionFXPayload;
import com.norvavik.network.packet.TrailPayload;
import com.norvavik.network.packet.VisibilityPayload;
import com.norvavik.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ClientNetworkHandler {

    /**
     * Each dash burst spawns this many particles, starting up to MAX_OFFSET blocks from the sent
     * point and moving at up to MAX_SPEED times the direction.
     */
    private static final int DASH_PARTICLE_COUNT = 30;
    private static final double DASH_PARTICLE_MAX_SPEED = 1.0;
    private static final double DASH_PARTICLE_MAX_OFFSET = 1.0;
    /**
     * Distance in blocks behind the entity, against its look direction, where the trail starts.
     */
    private static final double TRAIL_BACK_OFFSET = 0.5;

    private ClientNetworkHandler() {}

    public static void handleExplosionFX(ExplosionFXPayload payload) {
        NorvaVikExplosionFXRenderer.addEffect(
                payload.x(), payload.y(), payload.z(),
                payload.nx(), payload.ny(), payload.nz(),
                payload.radius()
        );
    }

    public static void handleTrail(TrailPayload payload) {
        if (payload.mode() == TrailPayload.MODE_START) {
            Minecraft mc = Minecraft.getInstance();
            Vec3 trailStartOffset = Vec3.ZERO;
            if (mc.level != null) {
                Entity entity = mc.level.getEntity(payload.entityId());
                if (entity != null) {
                    // Setting the current and previous positions and lerping with zero steps
                    // places the entity at the sent spot at once, so the trail does not start from
                    // a stale or interpolated position.
                    entity.setPos(payload.x(), payload.y(), payload.z());
                    entity.xo = payload.x();
                    entity.yo = payload.y();
                    entity.zo = payload.z();
                    entity.lerpTo(payload.x(), payload.y(), payload.z(), entity.getYRot(), entity.getXRot(), 0);
                    // For example, looking along +X gives an offset of (-0.5, 0, 0); with no level
                    // or entity the offset stays zero.
                    trailStartOffset = entity.getLookAngle().scale(-TRAIL_BACK_OFFSET);
                }
            }
            NorvaVikTrailManager.startTrail(payload.entityId(), trailStartOffset);
        } else if (payload.mode() == TrailPayload.MODE_DETACH) {
            NorvaVikTrailManager.detachTrail(payload.entityId(), payload.x(), payload.y(), payload.z());
        }
    }

    public static void handleVisibility(VisibilityPayload payload) {
        // The packet carries visibility while the store keeps hidden state, hence the negation.
        NorvaVikVisibility.setHidden(payload.entityId(), !payload.visible());
    }

    public static void handleCloneAlpha(CloneAlphaPayload payload) {
        NorvaVikCloneAlpha.setAlpha(payload.entityId(), payload.alpha());
    }

    public static void handleAssaultPose(AssaultPosePayload payload) {
        NorvaVikAssaultPose.setActive(payload.entityId(), payload.active(), payload.pitch());
    }

    public static void handleDashParticles(DashParticlesPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Vec3 direction = new Vec3(payload.nx(), payload.ny(), payload.nz());
        // A squared length below 1e-6 skips the whole burst; the vector is not normalized, so its
        // length also scales every particle's speed.
        if (direction.lengthSqr() < 1e-6) return;

        RandomSource random = mc.level.random;
        for (int i = 0; i < DASH_PARTICLE_COUNT; i++) {
            double speed = random.nextDouble() * DASH_PARTICLE_MAX_SPEED;
            Vec3 offset = randomOffset(random, DASH_PARTICLE_MAX_OFFSET);
            mc.level.addParticle(
                    ModParticles.REFLECT_SHIELD.get(),
                    payload.x() + offset.x, payload.y() + offset.y, payload.z() + offset.z,
                    direction.x * speed, direction.y * speed, direction.z * speed
            );
        }
    }

    private static Vec3 randomOffset(RandomSource random, double max) {
        Vec3 v = new Vec3(
                random.nextDouble() * 2.0 - 1.0,
                random.nextDouble() * 2.0 - 1.0,
                random.nextDouble() * 2.0 - 1.0
        );
        // A near-zero sample is replaced by +X so that normalize never divides by almost nothing.
        if (v.lengthSqr() < 1e-6) {
            v = new Vec3(1.0, 0.0, 0.0);
        }
        // The normalized cube sample gives a direction, scaled to a random length in [0, max), so
        // offsets stay within radius max.
        return v.normalize().scale(random.nextDouble() * max);
    }
}
