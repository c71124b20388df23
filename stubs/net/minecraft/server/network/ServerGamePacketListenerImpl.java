// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; in single player it hands packets to the attached client.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    private boolean hasClient() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID());
    }

    /** A payload, encoded and decoded through its codec, handled on the client. */
    public void send(CustomPacketPayload payload) {
        if (hasClient()) NetworkRegistry.deliver(payload, Minecraft.getInstance().player);
    }

    /** A vanilla entity packet, applied to the client's level. */
    public void send(Packet<?> packet) {
        if (hasClient()) Minecraft.getInstance().handlePacket(packet);
    }

    /** End of a server tick: the client's entity copies follow the server's. */
    public void flush() {
        if (hasClient()) Minecraft.getInstance().syncWith(player);
    }
}
