// Stand-in for Minecraft's Attributes: the vanilla attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    private Attributes() {}

    /**
     * These attributes have no range, so no value is ever clamped, unlike in the game.
     */
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4.0);

    private static Holder<Attribute> register(String name, double defaultValue) {
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(
                ResourceLocation.withDefaultNamespace("attribute")), ResourceLocation.withDefaultNamespace(name)),
                new Attribute("attribute.name." + name, defaultValue));
    }
}
