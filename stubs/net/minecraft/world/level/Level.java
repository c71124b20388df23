// Stand-in for Minecraft's Level: a flat world (stone below y 0, air above unless placed) holding entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    /** Loaded entities by id, in the order they joined. */
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    /** Blocks placed on the flat world; shared by the server level and the client's copy. */
    protected final Map<BlockPos, BlockState> blocks;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = blocks;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed at -64 for every dimension; Minecraft's nether starts at 0.
     */
    public int getMinBuildHeight() { return -64; }
    public abstract RegistryAccess registryAccess();
    /**
     * Always null in this stub; Minecraft's server levels return their server.
     */
    @Nullable public MinecraftServer getServer() { return null; }
    public abstract List<? extends Player> players();

    public DamageSources damageSources() { return new DamageSources(registryAccess()); }

    @Nullable
    public Entity getEntity(int id) { return entitiesById.get(id); }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entitiesById.values()); }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public abstract boolean addFreshEntity(Entity entity);

    /** Called by Entity.remove: the entity leaves this level. */
    public abstract void removeEntity(Entity entity);

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T t = type.cast(entity);
                if (filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Always returns true and updates no neighbours; Minecraft returns false when nothing changed.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) { return FluidState.EMPTY; }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Checks only solid blocks; Minecraft's noCollision also counts entity collision boxes and
        // the world border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) return false;
        return true;
    }

    /** The first air block above the highest solid block of the column. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // Ignores the heightmap type; in Minecraft each type counts different blocks, such as
        // leaves.
        for (int y = 319; y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), getMinBuildHeight(), pos.getZ());
    }

    /**
     * Shows nothing here; Minecraft's client level spawns the particle.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

}
