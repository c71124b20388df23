// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and their delivery: encoded to bytes, decoded, handled on the receiving side.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {}

    /** A mod loaded again in the same program replaces its earlier registration. */
    static <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Registration<>(codec, handler));
    }

    /** Sends the payload to the receiver's side: to the client for a client player, else to the server. */
    public static void deliver(CustomPacketPayload payload, Player receiver) {
        boolean toClient = receiver.level().isClientSide();
        Registration<?> registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        deliver(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            /** The stand-in runs on one thread, so the work runs at once. */
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
