// Stand-in for Minecraft's Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * A repeated id replaces the old entry here; the game's registries reject duplicates.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /**
     * Unknown ids give null here even for items, where the game's defaulted item registry gives
     * air.
     */
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    /** An unknown key throws, as in the game. */
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entry) {
        Holder.Reference<T> holder = byId.get(entry.location());
        if (holder == null) throw new IllegalStateException("Missing key in " + key + ": " + entry);
        return holder;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
}
