// Stand-in for Minecraft's DataComponents: the item components the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The game declares many more components; only these two exist here.
 */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
}
