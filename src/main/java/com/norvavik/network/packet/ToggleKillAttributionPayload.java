package com.norvavik.network.packet;

import com.norvavik.core.damage.KillAttributionHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server request with no fields. It toggles kill attribution for whoever sent it.
 */
public record ToggleKillAttributionPayload() implements CustomPacketPayload {

    public static final ToggleKillAttributionPayload INSTANCE = new ToggleKillAttributionPayload();
    public static final CustomPacketPayload.Type<ToggleKillAttributionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "toggle_kill_attribution"));
    /**
     * The unit codec writes zero bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<ByteBuf, ToggleKillAttributionPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    public static void handle(ToggleKillAttributionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The player comes from the connection context, not the payload, so a client can only
            // toggle its own setting.
            // Any context player that is not a ServerPlayer is ignored.
            if (context.player() instanceof ServerPlayer player) {
                KillAttributionHandler.toggle(player);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
