/*
 * Sends an entity id and a float alpha from server to client, where the client handler applies
 * them on the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CloneAlphaPayload(int entityId, float alpha) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CloneAlphaPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "clone_alpha"));
    /**
     * The wire form is a var-int id followed by a 4-byte float; id 300 needs two var-int bytes
     * because it is at least 128, making six bytes in all.
     */
    public static final StreamCodec<ByteBuf, CloneAlphaPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CloneAlphaPayload::entityId,
            ByteBufCodecs.FLOAT, CloneAlphaPayload::alpha,
            CloneAlphaPayload::new);

    public static void handle(CloneAlphaPayload payload, IPayloadContext context) {
        // The handler is queued onto the main thread rather than run on the network thread that
        // decoded the payload.
        context.enqueueWork(() -> ClientNetworkHandler.handleCloneAlpha(payload));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
