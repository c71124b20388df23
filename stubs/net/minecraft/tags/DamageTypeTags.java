// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags the mod checks.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /**
     * Members are fixed in code here, whereas Minecraft loads tag contents from data packs.
     */
    public static final TagKey<DamageType> IS_FALL = new TagKey<>("is_fall", Set.of(DamageTypes.FALL, DamageTypes.STALAGMITE));
    public static final TagKey<DamageType> IS_FIRE = new TagKey<>("is_fire",
            Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR));
    public static final TagKey<DamageType> IS_DROWNING = new TagKey<>("is_drowning", Set.of(DamageTypes.DROWN));
    public static final TagKey<DamageType> IS_FREEZING = new TagKey<>("is_freezing", Set.of(DamageTypes.FREEZE));
}
