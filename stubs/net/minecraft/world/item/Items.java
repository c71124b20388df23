// Stand-in for Minecraft's Items: the vanilla items the mod and the example use, with their game values.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    private static final ResourceLocation BASE_ATTACK_DAMAGE = ResourceLocation.withDefaultNamespace("base_attack_damage");
    private static final ResourceLocation BASE_ATTACK_SPEED = ResourceLocation.withDefaultNamespace("base_attack_speed");

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties()));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties()));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties()));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", weapon(3, -2.4));
    public static final Item IRON_SWORD = register("iron_sword", weapon(5, -2.4));
    public static final Item DIAMOND_SWORD = register("diamond_sword", weapon(6, -2.4));
    public static final Item IRON_AXE = register("iron_axe", weapon(8, -3.1));

    /**
     * Gives only attack modifiers and a stack size of 1; Minecraft's swords and axes also carry
     * durability and tool components.
     */
    private static Item weapon(double damage, double speed) {
        return new Item(new Item.Properties().stacksTo(1).component(DataComponents.ATTRIBUTE_MODIFIERS,
                new ItemAttributeModifiers(List.of(
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE, damage, AttributeModifier.Operation.ADD_VALUE)),
                        new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED, speed, AttributeModifier.Operation.ADD_VALUE))))));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
