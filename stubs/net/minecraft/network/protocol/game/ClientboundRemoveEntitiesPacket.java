// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: tells the client to drop its copies.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<Object> {
}
