/*
 * Carries an entity id and a visibility flag from server to client, passed to handleVisibility on
 * the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VisibilityPayload(int entityId, boolean visible) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VisibilityPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "visibility"));
    /**
     * A var-int id plus one boolean byte, so an id below 128 gives a 2-byte body.
     */
    public static final StreamCodec<ByteBuf, VisibilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VisibilityPayload::entityId,
            ByteBufCodecs.BOOL, VisibilityPayload::visible,
            VisibilityPayload::new);

    public static void handle(VisibilityPayload payload, IPayloadContext context) {
        // Queued so that the client-side update runs on the main thread rather than the network
        // thread.
        context.enqueueWork(() -> ClientNetworkHandler.handleVisibility(payload));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
