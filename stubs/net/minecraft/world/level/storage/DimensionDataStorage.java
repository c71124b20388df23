// Stand-in for Minecraft's DimensionDataStorage: saved data by name, saved to tags that outlive a server restart.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** The world's saved tags, kept by the world across server restarts. */
    private final Map<String, CompoundTag> savedTags;
    private final HolderLookup.Provider provider;

    public DimensionDataStorage(Map<String, CompoundTag> savedTags, HolderLookup.Provider provider) {
        this.savedTags = savedTags;
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, k -> {
            CompoundTag tag = savedTags.get(name);
            return tag != null ? factory.deserializer().apply(tag, provider) : factory.constructor().get();
        });
    }

    /** Saves each dirty entry to its tag (on server stop). */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                savedTags.put(name, data.save(new CompoundTag(), provider));
                data.setDirty(false);
            }
        });
    }
}
