// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mod-bus event in which mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** Client and server are one program here, so their versions always match. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
