// Stand-in for Minecraft's Enchantments: the enchantment keys the mod checks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    private Enchantments() {}

    public static final ResourceKey<Enchantment> FIRE_ASPECT =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("fire_aspect"));
}
