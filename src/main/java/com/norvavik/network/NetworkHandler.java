/*
 * Registers the mod's custom payloads and sends the client-bound ones from server-side code. Six
 * payload types go from server to client and two go from client to server, all under protocol
 * version "1". Each send helper builds a payload from an entity's id, position or flags and passes
 * it to broadcast, which reaches server players within 64 blocks of an anchor entity. The
 * visibility, pose and alpha helpers use broadcastWithOwner instead, which also reaches a tamed
 * anchor's owner in the same level at any distance.
 */
package com.norvavik.network;

import com.norvavik.network.packet.AssaultPosePayload;
import com.norvavik.network.packet.CloneAlphaPayload;
import com.norvavik.network.packet.DashParticlesPayload;
import com.norvavik.network.packet.ExplosionFXPayload;
import com.norvavik.network.packet.ToggleKillAttributionPayload;
import com.norvavik.network.packet.TrailPayload;
import com.norvavik.network.packet.TriggerWeaponPayload;
import com.norvavik.network.packet.VisibilityPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler {

    private NetworkHandler() {}

    public static void registerMessages(RegisterPayloadHandlersEvent event) {
        // Client and server register under this version string, and it must match on both for
        // these payloads to be negotiated.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(
                ExplosionFXPayload.TYPE, ExplosionFXPayload.STREAM_CODEC, ExplosionFXPayload::handle);
        registrar.playToClient(TrailPayload.TYPE, TrailPayload.STREAM_CODEC, TrailPayload::handle);
        registrar.playToClient(
                DashParticlesPayload.TYPE,
                DashParticlesPayload.STREAM_CODEC,
                DashParticlesPayload::handle
        );
        registrar.playToClient(
                VisibilityPayload.TYPE, VisibilityPayload.STREAM_CODEC, VisibilityPayload::handle);
        registrar.playToClient(
                AssaultPosePayload.TYPE, AssaultPosePayload.STREAM_CODEC, AssaultPosePayload::handle);
        registrar.playToClient(
                CloneAlphaPayload.TYPE, CloneAlphaPayload.STREAM_CODEC, CloneAlphaPayload::handle);

        // These two are the only payloads a client can send here, and their handlers take the
        // acting player from the connection rather than from the payload.
        registrar.playToServer(
                TriggerWeaponPayload.TYPE,
                TriggerWeaponPayload.STREAM_CODEC,
                TriggerWeaponPayload::handle
        );
        registrar.playToServer(
                ToggleKillAttributionPayload.TYPE,
                ToggleKillAttributionPayload.STREAM_CODEC,
                ToggleKillAttributionPayload::handle
        );
    }

    // Sends to every server player within 64 blocks of the anchor.
    private static void broadcast(Entity anchor, CustomPacketPayload payload) {
        anchor.level().players().forEach(p -> {
            // Comparing squared distance with 64 * 64 = 4096 avoids a square root; a player
            // exactly 64 blocks away is excluded by the strict check.
            if (p instanceof ServerPlayer sp && sp.distanceToSqr(anchor) < 64 * 64) {
                sp.connection.send(payload);
            }
        });
    }

    private static void broadcastWithOwner(Entity anchor, CustomPacketPayload payload) {
        broadcast(anchor, payload);
        // On a client level the players are not ServerPlayer, so broadcast sent nothing, and the
        // owner lookup is skipped as well.
        if (anchor.level().isClientSide()) return;
        // The anchor must be tamed and its owner must resolve to a ServerPlayer in the anchor's
        // level, so an owner in another dimension receives nothing.
        if (anchor instanceof TamableAnimal tamed
                && tamed.isTame()
                && tamed.getOwner() instanceof ServerPlayer sp
                && sp.level() == anchor.level()) {
            sp.connection.send(payload);
        }
    }

    public static void sendExplosionFX(
            Entity anchor,
            double x,
            double y,
            double z,
            double nx,
            double ny,
            double nz,
            float radius
    ) {
        // The effect position comes from x, y and z; the anchor only decides which players receive
        // it.
        broadcast(anchor, new ExplosionFXPayload(x, y, z, nx, ny, nz, radius));
    }

    public static void sendTrailStart(Entity entity) {
        // Start is placed at the entity's feet (getY), while detach uses half the box height: a y
        // of 64 with a height of 0.85 gives 64.425.
        broadcast(entity, new TrailPayload(entity.getId(), TrailPayload.MODE_START,
                entity.getX(), entity.getY(), entity.getZ()));
    }

    public static void sendTrailDetach(Entity entity) {
        broadcast(entity, new TrailPayload(entity.getId(), TrailPayload.MODE_DETACH,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ()));
    }

    public static void sendDashParticles(Entity anchor, double nx, double ny, double nz) {
        // Particles are centred at mid-height, as in a trail detach, and nx, ny and nz pass
        // through unchanged.
        broadcast(anchor, new DashParticlesPayload(
                anchor.getX(),
                anchor.getY() + anchor.getBbHeight() * 0.5,
                anchor.getZ(),
                nx,
                ny,
                nz
        ));
    }

    public static void sendVisibility(Entity entity, boolean visible) {
        broadcastWithOwner(entity, new VisibilityPayload(entity.getId(), visible));
    }

    public static void sendAssaultPose(Entity entity, boolean active, float pitch) {
        broadcastWithOwner(entity, new AssaultPosePayload(entity.getId(), active, pitch));
    }

    public static void sendCloneAlpha(Entity entity, boolean clone) {
        // A clone is sent alpha 0.5 and a non-clone 0.0; other values go through sendEntityAlpha
        // directly.
        sendEntityAlpha(entity, clone ? 0.5f : 0.0f);
    }

    public static void sendEntityAlpha(Entity entity, float alpha) {
        broadcastWithOwner(entity, new CloneAlphaPayload(entity.getId(), alpha));
    }
}
