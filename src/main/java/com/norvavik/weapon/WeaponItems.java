package com.norvavik.weapon;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * A "weapon" is any {@link ItemStack} carrying both {@code minecraft:generic.attack_damage}
 * and {@code minecraft:generic.attack_speed} attribute modifiers (e.g. swords, axes).
 *
 * <p>Only the item's own additive attribute modifiers are counted; multiplicative modifiers are
 * ignored.
 *
 * <p>"Attack speed" is derived as {@code 4 + flat attack-speed additions}, so weapons whose speed
 * is specified only via multiplier modifiers fall back to the default 4 hits/sec.
 */
public final class WeaponItems {
    private WeaponItems() {}

    /**
     * Counts as a weapon only when both an attack-damage and an attack-speed entry are present,
     * whatever their operation. A stack with no modifier component is never a weapon.
     */
    public static boolean isWeapon(ItemStack stack) {
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) return false;
        boolean hasDamage = false;
        boolean hasSpeed = false;
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (is(entry.attribute(), Attributes.ATTACK_DAMAGE)) hasDamage = true;
            else if (is(entry.attribute(), Attributes.ATTACK_SPEED)) hasSpeed = true;
            // Returns as soon as both attributes have been seen, so the remaining entries are not
            // read.
            if (hasDamage && hasSpeed) return true;
        }
        return false;
    }

    /** Flat additive attack-damage modifiers on the weapon itself. */
    public static double attackDamageAdditions(ItemStack stack) {
        return sumAdditions(stack, Attributes.ATTACK_DAMAGE);
    }

    /**
     * Attack speed in hits/second: fixed at {@code 4 + flat additions}, ignoring other operation types.
     * A bare non-weapon gives {@code 4.0}.
     */
    public static double attackSpeed(ItemStack stack) {
        // Example: a single -2.4 addition gives 4 + (-2.4) = 1.6 hits/sec.
        return 4.0 + sumAdditions(stack, Attributes.ATTACK_SPEED);
    }

    /** Fire-aspect level carried by the weapon (0 if none). */
    public static int fireAspectLevel(ItemStack stack) {
        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        if (enchantments == null) return 0;
        // Returns the level of the first fire-aspect entry found.
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            if (enchantment.is(Enchantments.FIRE_ASPECT)) {
                return enchantments.getLevel(enchantment);
            }
        }
        return 0;
    }

    /**
     * Compares by reference, so an equal holder that is a different instance does not match.
     */
    private static boolean is(Holder<Attribute> holder, Holder<Attribute> attribute) {
        return holder == attribute;
    }

    /**
     * Sums only ADD_VALUE entries. A missing component or no matching entry gives 0.0.
     */
    private static double sumAdditions(ItemStack stack, Holder<Attribute> attribute) {
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) return 0.0;
        double sum = 0.0;
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (is(entry.attribute(), attribute)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum += entry.modifier().amount();
            }
        }
        return sum;
    }
}
