package com.norvavik.core.compat;

import com.gytrinket.api.GytrinketApi;

import java.util.UUID;

import net.neoforged.fml.ModList;

/**
 * Optional link to the gytrinket mod: only asks it when it is loaded.
 */
public final class GytrinketCompat {
    private GytrinketCompat() {}

    /** The player's light-point level, or 0 without gytrinket. */
    public static int getLightPointLevel(UUID playerId) {
        return ModList.get().isLoaded("gytrinket") ? GytrinketApi.getLightPointLevel(playerId) : 0;
    }
}
