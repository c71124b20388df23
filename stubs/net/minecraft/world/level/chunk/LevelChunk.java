// Stand-in for Minecraft's LevelChunk: a loaded chunk (the flat world keeps no blocks per chunk).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos pos) {
    public ChunkPos getPos() { return pos; }
}
