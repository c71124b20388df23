// Stand-in for NeoForge's DeferredItem: a deferred holder of an item, usable as an ItemLike.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    DeferredItem(ResourceLocation id) {
        super(id);
    }

    @Override
    public Item asItem() { return get(); }
}
