// Stand-in for Minecraft's ServerLevel: ticks its loaded entities, loads and unloads them with their chunks, keeps saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    /**
     * This ticket lapses 20 game ticks after it is added; the game's forced tickets never lapse.
     */
    private static final TicketType<ChunkPos> FORCED = TicketType.create("forced", (a, b) -> 0, 20);
    private MinecraftServer server;
    /** Every entity of this level, loaded or not. */
    private final Map<UUID, Entity> allEntities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedTags) {
        super(dimension, false, new HashMap<>());
        attach(server, savedTags);
    }

    /** Hands this level to a (re)started server on the same world. */
    public void attach(MinecraftServer server, Map<String, CompoundTag> savedTags) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedTags, server.registryAccess());
    }

    public Map<BlockPos, net.minecraft.world.level.block.state.BlockState> blocks() { return blocks; }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    @Override
    public List<ServerPlayer> players() { return players; }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = allEntities.get(uuid);
        return entity != null && entitiesById.containsKey(entity.getId()) ? entity : null;
    }

    /** Loads the chunk for a short while when asked to. */
    @Nullable
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        if (load) chunkSource.addRegionTicket(FORCED, new ChunkPos(x, z), 0, new ChunkPos(x, z));
        return chunkSource.getChunkNow(x, z);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // A duplicate UUID simply replaces the earlier entry here, whereas the game refuses to add
        // an entity whose UUID is already known.
        allEntities.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        return true;
    }

    /** An entity arriving from another dimension. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        boolean wasLoaded = entitiesById.remove(entity.getId()) != null;
        if (entity.getRemovalReason() != Entity.RemovalReason.UNLOADED_TO_CHUNK) allEntities.remove(entity.getUUID());
        if (entity instanceof ServerPlayer player) players.remove(player);
        if (wasLoaded) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Entities whose chunk is no longer loaded leave (kept, not destroyed); those whose chunk loaded again join. */
    public void updateLoadedChunks() {
        for (Entity entity : new ArrayList<>(allEntities.values())) {
            boolean loaded = entity instanceof Player || chunkSource.isLoaded(entity.chunkPosition());
            boolean active = entitiesById.containsKey(entity.getId());
            if (loaded && !active) {
                entity.unsetRemoved();
                entitiesById.put(entity.getId(), entity);
                NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
            } else if (!loaded && active) {
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
    }

    /** Unloads every entity, as when the server stops. */
    public void unloadAll() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!(entity instanceof Player)) entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
    }

    public void tick() {
        gameTime++;
        updateLoadedChunks();
        // Only the Post tick events are posted here; NeoForge also posts EntityTickEvent.Pre and
        // PlayerTickEvent.Pre before an entity ticks.
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.isRemoved() || entity.level() != this) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }
}
