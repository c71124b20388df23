/*
 * Holds a two-level map, owner id to dog id to a PetEntry with dimension key and chunk
 * coordinates. get fetches or creates it under one name in the overworld's data storage, so all
 * dimensions share one instance. upsert and remove change the map and mark it dirty so it gets
 * saved. save flattens it into a "pets" list with one compound per owner and dog pair, and load
 * rebuilds the map from that list.
 */
package com.norvavik.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists each owner's dogs together with the dimension and chunk they were
 * last recorded in. Stored in the overworld's data storage.
 */
public class NorvaVikPetSavedData extends SavedData {

    /**
     * Name of the entry in the overworld's data storage; changing it orphans data saved under the
     * old name.
     */
    private static final String DATA_NAME = "norvavik_pet_registry";

    public record PetEntry(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    }

    /**
     * upsert does not look at other owners, which is why remove scans every owner for the dog id.
     */
    private final Map<UUID, Map<UUID, PetEntry>> pets = new HashMap<>(); // owner -> dog -> location

    public static NorvaVikPetSavedData get(MinecraftServer server) {
        // The factory builds an empty instance for a new world and uses load for an existing one;
        // the third argument is null, so no data-fixer type is applied.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NorvaVikPetSavedData::new, (tag, provider) -> load(tag), null),
                DATA_NAME);
    }

    public Map<UUID, PetEntry> petsOf(UUID ownerId) {
        // An unknown owner gives an empty map; callers cannot modify the returned view, but it
        // reflects later changes.
        return Collections.unmodifiableMap(pets.getOrDefault(ownerId, Map.of()));
    }

    public void upsert(UUID ownerId, UUID dogId, ResourceKey<Level> dimension, ChunkPos chunkPos) {
        // A repeat call for the same owner and dog overwrites the stored location.
        pets.computeIfAbsent(ownerId, k -> new HashMap<>())
                .put(dogId, new PetEntry(dimension, chunkPos.x, chunkPos.z));
        setDirty();
    }

    public void remove(UUID dogId) {
        boolean changed = false;
        for (Map<UUID, PetEntry> byDog : pets.values()) {
            if (byDog.remove(dogId) != null) changed = true;
        }
        // Owners left with no dogs are removed, so petsOf and save never see empty buckets.
        pets.values().removeIf(Map::isEmpty);
        // Only an actual removal marks the data dirty; an unknown dog id changes nothing.
        if (changed) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Map<UUID, PetEntry>> byOwner : pets.entrySet()) {
            for (Map.Entry<UUID, PetEntry> byDog : byOwner.getValue().entrySet()) {
                PetEntry entry = byDog.getValue();
                CompoundTag t = new CompoundTag();
                t.put("owner", NbtUtils.createUUID(byOwner.getKey()));
                t.put("dog", NbtUtils.createUUID(byDog.getKey()));
                // The dimension is stored as its resource location string, for example
                // "minecraft:the_nether".
                t.putString("dim", entry.dimension().location().toString());
                t.putInt("cx", entry.chunkX());
                t.putInt("cz", entry.chunkZ());
                list.add(t);
            }
        }
        tag.put("pets", list);
        return tag;
    }

    private static NorvaVikPetSavedData load(CompoundTag tag) {
        NorvaVikPetSavedData data = new NorvaVikPetSavedData();
        // A missing "pets" key, or a list of another element type, yields an empty list and so
        // empty data.
        ListTag list = tag.getList("pets", Tag.TAG_COMPOUND);
        for (Tag raw : list) {
            // Non-compound elements are skipped rather than failing the whole load.
            if (!(raw instanceof CompoundTag t)) continue;
            UUID ownerId = NbtUtils.loadUUID(t.get("owner"));
            UUID dogId = NbtUtils.loadUUID(t.get("dog"));
            ResourceKey<Level> dimension = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(t.getString("dim")));
            data.pets.computeIfAbsent(ownerId, k -> new HashMap<>())
                    .put(dogId, new PetEntry(dimension, t.getInt("cx"), t.getInt("cz")));
        }
        return data;
    }
}
