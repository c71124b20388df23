/*
 * Client-side translucency for chosen entities: callers store a per-entity-id alpha with setAlpha.
 * Each RenderLivingEvent.Pre for such an entity cancels the normal draw and redraws it through
 * CloneAlphaBufferSource, which carries that alpha. The manualRendering flag marks the nested
 * redraw, so the handler lets it through instead of intercepting it again. Entries are dropped
 * when a client entity leaves its level.
 */
package com.norvavik.client.clone;

import com.norvavik.NorvaVikMod;
import com.norvavik.client.compat.ShaderCompat;
import com.norvavik.client.visibility.NorvaVikVisibility;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

@EventBusSubscriber(modid = NorvaVikMod.MODID, value = Dist.CLIENT)
public final class NorvaVikCloneAlpha {
    private NorvaVikCloneAlpha() {
    }

    private static final Map<Integer, Float> ALPHAS = new HashMap<>();
    private static boolean manualRendering = false; // guard against re-entrancy

    /**
     * A zero or negative alpha clears the entry, so setAlpha(id, 0f) returns the entity to normal
     * rendering and the map only holds positive values.
     */
    public static void setAlpha(int entityId, float alpha) {
        if (alpha > 0f) ALPHAS.put(entityId, alpha);
        else ALPHAS.remove(entityId);
    }

    /** Check whether this entity is currently rendered as a shadowy clone (alpha 0.5) */
    public static boolean isClone(Entity e) {
        Float a = ALPHAS.get(e.getId());
        // This is an exact comparison: 0.5 is exactly representable, so setAlpha(id, 0.5f) counts
        // as a clone while 0.49f or 0.6f does not.
        return a != null && a == 0.5F;
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> evt) {
        // renderer.render below fires this event again for the same entity; without the flag, the
        // handler would cancel and re-render endlessly.
        if (manualRendering || ALPHAS.isEmpty()) return; // while we render manually do NOT cancel
        Float alpha = ALPHAS.get(evt.getEntity().getId());
        if (alpha == null) return;
        if (NorvaVikVisibility.isHidden(evt.getEntity().getId())) return; // hidden entities are not drawn here

        if ((Entity) evt.getEntity() instanceof LivingEntity livingEntity) {
            // Cancelling stops the regular pass from also drawing the entity at full opacity.
            evt.setCanceled(true);
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<LivingEntity, ?> renderer = (LivingEntityRenderer<LivingEntity, ?>) evt.getRenderer();
            renderer.getTextureLocation(livingEntity);

            MultiBufferSource wrapped = new CloneAlphaBufferSource(evt.getMultiBufferSource(), alpha);
            manualRendering = true;
            try {
                renderer.render(livingEntity, livingEntity.getYRot(), evt.getPartialTick(), evt.getPoseStack(), wrapped, evt.getPackedLight());
            } finally {
                manualRendering = false;
            }
            // Flushes buffered geometry right away unless ShaderCompat reports a shader pack, in
            // which case the batch is left to the normal pipeline.
            if (!ShaderCompat.isShaderPackInUse() && evt.getMultiBufferSource() instanceof MultiBufferSource.BufferSource bs) {
                bs.endBatch();
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent evt) {
        // Only client entities: the server's (on its own thread) share their ids in single player.
        if (!evt.getLevel().isClientSide() || ALPHAS.isEmpty()) return;
        ALPHAS.remove(evt.getEntity().getId());
    }
}
