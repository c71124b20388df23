// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs, by key.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");

    /** Every tab with its contents, in tab order; the loader posts one contents event per tab. */
    public static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>(Map.of(
            INGREDIENTS, new CreativeModeTab(Items.STICK, Items.BONE, Items.ROTTEN_FLESH),
            COMBAT, new CreativeModeTab(Items.WOODEN_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.IRON_AXE)));

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
    }
}
