/*
 * At the end of each client tick, checks the kill-toggle key for a pending press and, when a local
 * player exists, sends the shared toggle payload to the server.
 */
package com.norvavik.client.key;

import com.norvavik.network.packet.ToggleKillAttributionPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class KillToggleTickHandler {

    private KillToggleTickHandler() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick removes one queued press per call, so extra presses in one tick are sent on
        // later ticks; a press made with no player is consumed and dropped.
        if (KillToggleKeyHandler.KILL_TOGGLE_KEY.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                PacketDistributor.sendToServer(ToggleKillAttributionPayload.INSTANCE);
            }
        }
    }
}
