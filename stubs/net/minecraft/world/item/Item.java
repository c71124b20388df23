// Stand-in for Minecraft's Item: an item kind with its default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.components = properties.components;
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /**
         * Only stores the rarity here; Minecraft's Properties sets it as the item's rarity
         * component.
         */
        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
