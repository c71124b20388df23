package com.norvavik.client.visibility;

import java.util.HashSet;
import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client-side registry of entity ids whose rendering is suppressed; the
 * {@link RenderLivingEvent.Pre} handler below cancels rendering for them.
 */
@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class NorvaVikVisibility {

    /**
     * Holds client entity ids. Entries are dropped when the entity leaves the level.
     */
    private static final Set<Integer> HIDDEN = new HashSet<>();

    private NorvaVikVisibility() {}

    /**
     * Adding an id twice or removing an absent one has no effect.
     */
    public static void setHidden(int entityId, boolean hidden) {
        if (hidden) {
            HIDDEN.add(entityId);
        } else {
            HIDDEN.remove(entityId);
        }
    }

    public static boolean isHidden(int entityId) {
        return HIDDEN.contains(entityId);
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (HIDDEN.isEmpty()) {
            return; // nothing hidden, skip the lookup
        }
        if (HIDDEN.contains(event.getEntity().getId())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only client entities: the server's (on its own thread) share their ids in single player.
        if (event.getLevel().isClientSide() && !HIDDEN.isEmpty()) {
            // Dropping the id on leave stops a later entity that reuses the same numeric id from
            // starting out hidden.
            HIDDEN.remove(event.getEntity().getId());
        }
    }
}
