/*
 * Carries an entity id, a trail mode and a position from server to client, where handleTrail
 * receives them on the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrailPayload(int entityId, int mode, double x, double y, double z)
        implements CustomPacketPayload {

    /**
     * NetworkHandler pairs MODE_START with the entity's feet position and MODE_DETACH with its
     * mid-height.
     */
    public static final int MODE_START  = 0;
    public static final int MODE_DETACH = 1;

    public static final CustomPacketPayload.Type<TrailPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "trail"));
    /**
     * The id and mode are var-ints, so mode 0 or 1 takes one byte; they are followed by three
     * 8-byte doubles, 24 bytes.
     */
    public static final StreamCodec<ByteBuf, TrailPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrailPayload::entityId,
            ByteBufCodecs.VAR_INT, TrailPayload::mode,
            ByteBufCodecs.DOUBLE, TrailPayload::x,
            ByteBufCodecs.DOUBLE, TrailPayload::y,
            ByteBufCodecs.DOUBLE, TrailPayload::z,
            TrailPayload::new);

    public static void handle(TrailPayload payload, IPayloadContext context) {
        // Queued so that the client handler runs on the main thread, not on the network thread.
        context.enqueueWork(() -> ClientNetworkHandler.handleTrail(payload));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
