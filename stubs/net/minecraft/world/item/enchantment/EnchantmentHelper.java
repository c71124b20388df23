// Stand-in for Minecraft's EnchantmentHelper: the stand-in models no damage-raising enchantment, so damage is unchanged.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static float modifyDamage(ServerLevel level, ItemStack stack, Entity target, DamageSource source, float damage) {
        return damage;
    }
}
