// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: a mod-bus event to add stacks to one creative tab.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab tab) {
        this.tabKey = tabKey;
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /** Inserts the new stack right after the first stack matching the anchor. */
    public void insertAfter(ItemStack existing, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        List<ItemStack> items = tab.getDisplayItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItem() == existing.getItem()) {
                items.add(i + 1, newEntry);
                return;
            }
        }
        throw new IllegalArgumentException("Anchor " + existing + " is not in the tab " + tabKey);
    }
}
