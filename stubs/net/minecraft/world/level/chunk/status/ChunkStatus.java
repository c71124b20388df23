// Stand-in for Minecraft's ChunkStatus: only fully loaded chunks exist here.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
