/*
 * Carries an effect position, a direction vector and a radius from server to client, encoded by
 * hand and passed to handleExplosionFX on the main thread.
 */
package com.norvavik.network.packet;

import com.norvavik.client.network.ClientNetworkHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ExplosionFXPayload(
        double x, double y, double z,
        double nx, double ny, double nz,
        float radius
) implements CustomPacketPayload {

    public static final Type<ExplosionFXPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("norvavik", "explosion_fx"));
    /**
     * Built from write and read rather than composite, so those two methods must keep the same
     * field order; nothing in the buffer marks which value is which.
     */
    public static final StreamCodec<ByteBuf, ExplosionFXPayload> STREAM_CODEC = StreamCodec.of(
            ExplosionFXPayload::write,
            ExplosionFXPayload::read);

    private static void write(ByteBuf buf, ExplosionFXPayload payload) {
        buf.writeDouble(payload.x);
        buf.writeDouble(payload.y);
        buf.writeDouble(payload.z);
        buf.writeDouble(payload.nx);
        buf.writeDouble(payload.ny);
        buf.writeDouble(payload.nz);
        // The body is six 8-byte doubles plus a 4-byte float, 52 bytes in all.
        buf.writeFloat(payload.radius);
    }

    private static ExplosionFXPayload read(ByteBuf buf) {
        // Java evaluates arguments left to right, so the reads land in x, y, z, nx, ny, nz and
        // radius in the order written.
        return new ExplosionFXPayload(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat()
        );
    }

    public static void handle(ExplosionFXPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientNetworkHandler.handleExplosionFX(payload));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
