// Stand-in for NeoForge's NeoForge class: the game event bus, which refuses mod-bus events as NeoForge's does.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    private NeoForge() {}

    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(eventType -> {
        if (IModBusEvent.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Mod bus event " + eventType.getSimpleName() + " can't be listened to on the game bus");
        }
    }).build();
}
