// Stand-in for Minecraft's DamageTypes: the vanilla damage type keys the mod and the host use.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {}

    /**
     * Only some of Minecraft's damage type keys are defined here; the game has many more, such as
     * fireball, explosion and starve.
     */
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> CACTUS = key("cactus");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> FREEZE = key("freeze");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");

    /** Every vanilla type above, registered in each world's damage type registry. */
    public static final List<ResourceKey<DamageType>> VANILLA = List.of(IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR, IN_WALL,
            CACTUS, DROWN, FREEZE, SWEET_BERRY_BUSH, LIGHTNING_BOLT, STALAGMITE, FALL, MAGIC, GENERIC, MOB_ATTACK,
            PLAYER_ATTACK, ARROW);

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
