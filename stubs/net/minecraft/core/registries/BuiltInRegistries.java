// Stand-in for Minecraft's BuiltInRegistries: the static registries (items, entity types, particles).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    /**
     * These registries start empty here; the game fills them with every vanilla entry at
     * bootstrap.
     */
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
