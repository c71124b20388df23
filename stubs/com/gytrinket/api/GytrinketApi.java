// Stand-in for the gytrinket mod's API: the light-point level of each player.
package com.gytrinket.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GytrinketApi {
    private GytrinketApi() {}

    private static final Map<UUID, Integer> LIGHT_POINT_LEVELS = new ConcurrentHashMap<>();

    public static int getLightPointLevel(UUID playerId) {
        return LIGHT_POINT_LEVELS.getOrDefault(playerId, 0);
    }

    public static void setLightPointLevel(UUID playerId, int level) {
        LIGHT_POINT_LEVELS.put(playerId, level);
    }
}
