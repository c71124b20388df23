/*
 * Keeps profiles in a list that find scans front to back, so the first profile registered wins
 * when two match one mob. find returns null when none match, and callers take that to mean the mob
 * has no wild skill.
 */
package com.norvavik.core.skill;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;

/**
 * Wild-skill profiles in registration order.
 */
public final class SkillProfileRegistry {
    private SkillProfileRegistry() {}

    private static final List<EntitySkillProfile> PROFILES = new ArrayList<>();

    public static void register(EntitySkillProfile profile) {
        PROFILES.add(profile);
    }

    /** The first profile that matches the mob, or null. */
    @Nullable
    public static EntitySkillProfile find(Mob mob) {
        for (EntitySkillProfile profile : PROFILES) {
            if (profile.matches(mob)) {
                return profile;
            }
        }
        return null;
    }
}
