// Stand-in for Minecraft's ClientboundAddEntityPacket: tells the client to create its copy of an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAddEntityPacket(Entity entity, int id, BlockPos pos) implements Packet<Object> {
}
