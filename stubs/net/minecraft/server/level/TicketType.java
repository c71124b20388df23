// Stand-in for Minecraft's TicketType: a kind of chunk ticket with its lifetime in ticks.
package net.minecraft.server.level;

import java.util.Comparator;

public record TicketType<T>(String name, Comparator<T> comparator, long timeout) {
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) {
        return new TicketType<>(name, comparator, timeout);
    }
}
