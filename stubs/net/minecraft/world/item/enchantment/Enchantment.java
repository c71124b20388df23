// Stand-in for Minecraft's Enchantment: only its identity (its holder's key) is used.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {
}
