// Stand-in for Minecraft's CreativeModeTab: a tab is a list of stacks.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Item... items) {
        for (Item item : items) displayItems.add(new ItemStack(item));
    }

    public List<ItemStack> getDisplayItems() { return displayItems; }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
}
