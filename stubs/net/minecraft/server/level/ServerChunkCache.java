// Stand-in for Minecraft's ServerChunkCache: which chunks are loaded: near a player (8 chunks), the overworld's spawn chunks or held by a ticket.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /**
     * The radius is fixed at 8 chunks here, where the game uses the server's view distance.
     */
    private static final int PLAYER_LOAD_RADIUS = 8;
    private final ServerLevel level;
    /** Chunk -> game time at which its ticket lapses. */
    private final Map<ChunkPos, Long> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long until = level.getGameTime() + type.timeout();
        for (int dx = -distance; dx <= distance; dx++)
            for (int dz = -distance; dz <= distance; dz++)
                tickets.merge(new ChunkPos(pos.x + dx, pos.z + dz), until, Math::max);
        level.updateLoadedChunks();
    }

    public boolean isLoaded(ChunkPos pos) {
        Long until = tickets.get(pos);
        if (until != null && until >= level.getGameTime()) return true;
        // Spawn chunks here are a fixed 3 by 3 area around chunk 0,0, not the game's area around
        // the world spawn point.
        if (level.dimension().equals(Level.OVERWORLD) && Math.abs(pos.x) <= 1 && Math.abs(pos.z) <= 1) return true;
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.abs(at.x - pos.x) <= PLAYER_LOAD_RADIUS && Math.abs(at.z - pos.z) <= PLAYER_LOAD_RADIUS) return true;
        }
        return false;
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        return isLoaded(pos) ? new LevelChunk(pos) : null;
    }
}
