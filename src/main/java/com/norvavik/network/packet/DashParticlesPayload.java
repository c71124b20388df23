/*
 * Carries a particle origin and a direction vector from server to client, passed to
 * handleDashParticles on the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DashParticlesPayload(
        double x, double y, double z,
        double nx, double ny, double nz
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DashParticlesPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "dash_particles"));
    /**
     * Six doubles make a fixed 48-byte body, and the order x, y, z, nx, ny, nz must match both the
     * record components and the argument order used in NetworkHandler.sendDashParticles.
     */
    public static final StreamCodec<ByteBuf, DashParticlesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, DashParticlesPayload::x,
            ByteBufCodecs.DOUBLE, DashParticlesPayload::y,
            ByteBufCodecs.DOUBLE, DashParticlesPayload::z,
            ByteBufCodecs.DOUBLE, DashParticlesPayload::nx,
            ByteBufCodecs.DOUBLE, DashParticlesPayload::ny,
            ByteBufCodecs.DOUBLE, DashParticlesPayload::nz,
            DashParticlesPayload::new);

    public static void handle(DashParticlesPayload payload, IPayloadContext context) {
        // Queued so that the client handler runs on the main thread, not on the network thread.
        context.enqueueWork(() -> ClientNetworkHandler.handleDashParticles(payload));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
