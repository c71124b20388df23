// Stand-in for NeoForge's ClientTickEvent: posted on the game bus around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** After the client has ticked its level, keys and particles. */
    public static class Post extends ClientTickEvent {}
}
