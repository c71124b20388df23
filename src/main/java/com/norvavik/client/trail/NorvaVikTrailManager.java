/*
 * Keeps client-side trails, keyed by entity id while they follow an entity, and moves a trail to a
 * separate detached list when detachTrail is called. Both sets are drawn once per frame at the
 * after-particles render stage. Attached trails are dropped when their entity is removed or dying,
 * or when it cannot be found and isWithinGrace rejects the current game time. Detached trails
 * render with a null entity until shouldBeRemoved reports true. Both static collections are
 * cleared whenever a frame arrives with no client level.
 */
package com.norvavik.client.trail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public class NorvaVikTrailManager {

    private static final Map<Integer, NorvaVikTrail> TRAILS = new HashMap<>();
    private static final List<NorvaVikTrail> DETACHED = new ArrayList<>();

    private NorvaVikTrailManager() {}

    public static void startTrail(int entityId, Vec3 offset) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the start time falls back to 0.
        long gameTime = mc.level != null ? mc.level.getGameTime() : 0;
        // computeIfAbsent passes the entity id to the trail constructor, so a second start for the
        // same id restarts the existing trail instead of replacing it.
        TRAILS.computeIfAbsent(entityId, NorvaVikTrail::new).start(gameTime, offset);
    }

    /** Stop emitting with {@code entityId} and let the trail ride out its tail. */
    public static void detachTrail(int entityId, double x, double y, double z) {
        // A missing id makes the call a no-op; otherwise the trail leaves the map here, so the
        // render loop stops looking up its entity.
        NorvaVikTrail trail = TRAILS.remove(entityId);
        if (trail != null) {
            trail.detach(new Vec3(x, y, z));
            DETACHED.add(trail);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The handler runs for every stage; only the after-particles stage draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (TRAILS.isEmpty() && DETACHED.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level, all trails are dropped, so none carry into the next world.
            TRAILS.clear();
            DETACHED.clear();
            return;
        }

        float partialTicks = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long gameTime = mc.level.getGameTime();

        // Attached trails
        var it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            NorvaVikTrail trail = entry.getValue();
            Entity entity = mc.level.getEntity(entry.getKey());

            // A removed entity, or a living one that is dead or dying, loses its trail at once,
            // with no detached tail.
            if (entity != null && (entity.isRemoved()
                    || ((entity instanceof LivingEntity le) && le.isDeadOrDying()))) {
                it.remove();
                continue;
            }
            if (entity == null && !trail.isWithinGrace(gameTime)) {
                it.remove();
                continue;
            }
            // Entity is null here while the trail is still within its grace period.
            trail.render(entity, partialTicks);
        }

        // Detached trails render without an entity until they fade out
        var dit = DETACHED.iterator();
        while (dit.hasNext()) {
            NorvaVikTrail trail = dit.next();
            // Rendered before the removal check, so a trail is still drawn on the frame it reports
            // finished.
            trail.render(null, partialTicks);
            if (trail.shouldBeRemoved()) {
                dit.remove();
            }
        }
    }
}
