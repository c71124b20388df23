// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus for mods to add their key mappings.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /** The registered key mappings by name (the game's options list); the client presses them by name. */
    public static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();

    public void register(KeyMapping key) {
        KEYS.put(key.getName(), key);
    }
}
