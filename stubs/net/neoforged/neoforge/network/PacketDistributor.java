// Stand-in for NeoForge's PacketDistributor: sends a payload from the single-player client to its player on the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer sender = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        NetworkRegistry.deliver(payload, sender);
    }
}
