/*
 * Defines the client key binding that toggles kill attribution and registers it during mod-bus key
 * mapping registration, so the game can track its presses.
 */
package com.norvavik.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class KillToggleKeyHandler {

    static final KeyMapping KILL_TOGGLE_KEY = new KeyMapping(
            "key.norvavik.toggle_kill_attribution",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_I,
            "key.categories.norvavik"
    );

    private KillToggleKeyHandler() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KILL_TOGGLE_KEY);
    }
}
