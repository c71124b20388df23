package com.norvavik.network.packet;

import com.norvavik.weapon.WeaponMasterManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server request with no fields. It fires the sender's weapon.
 */
public record TriggerWeaponPayload() implements CustomPacketPayload {

    public static final TriggerWeaponPayload INSTANCE = new TriggerWeaponPayload();
    public static final CustomPacketPayload.Type<TriggerWeaponPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "trigger_weapon"));
    /**
     * The unit codec sends an empty body and always decodes to the shared INSTANCE.
     */
    public static final StreamCodec<ByteBuf, TriggerWeaponPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    public static void handle(TriggerWeaponPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The acting player is taken from the connection context, so a client can only trigger
            // its own weapon.
            // Any context player that is not a ServerPlayer is ignored.
            if (context.player() instanceof ServerPlayer player) {
                WeaponMasterManager.trigger(player);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
