/*
 * Carries an entity id, an active flag and a pitch from server to client, where the client handler
 * applies them on the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AssaultPosePayload(int entityId, boolean active, float pitch) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AssaultPosePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "assault_pose"));
    /**
     * composite writes and reads the fields in this order, which must match the constructor: a
     * var-int id of 1 to 5 bytes, one byte for the flag, then a 4-byte float.
     */
    public static final StreamCodec<ByteBuf, AssaultPosePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AssaultPosePayload::entityId,
            ByteBufCodecs.BOOL, AssaultPosePayload::active,
            ByteBufCodecs.FLOAT, AssaultPosePayload::pitch,
            AssaultPosePayload::new);

    public static void handle(AssaultPosePayload payload, IPayloadContext context) {
        // enqueueWork moves the client update off the network thread and onto the main game
        // thread.
        context.enqueueWork(() -> ClientNetworkHandler.handleAssaultPose(payload));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
