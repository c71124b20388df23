package com.norvavik.client.pose;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Tilts entities marked as assaulting by a stored pitch while they are rendered.
 */
@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class NorvaVikAssaultPose {

    /**
     * Keyed by entity id. Entries leave on an inactive update or when the entity leaves the level.
     */
    private static final Map<Integer, Float> PITCHED = new HashMap<>();

    private NorvaVikAssaultPose() {}

    public static void setActive(int entityId, boolean active, float pitch) {
        if (active) {
            // A repeated activation overwrites the stored pitch.
            PITCHED.put(entityId, pitch);
        } else {
            PITCHED.remove(entityId);
        }
    }

    // Rotates into the body's yaw frame, pitches around its X axis, then rotates back,
    // so the tilt follows the direction the body faces.
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        Float pitch = PITCHED.get(event.getEntity().getId());
        if (pitch == null) return;
        // Body yaw is interpolated by partial tick so the tilt turns smoothly with the rendered
        // body.
        float yaw = Mth.lerp(event.getPartialTick(), event.getEntity().yBodyRotO, event.getEntity().yBodyRot);
        PoseStack poseStack = event.getPoseStack();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 180.0F));
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // This runs for every entity that leaves, so an empty map skips the lookup. Only client
        // entities count: the server's (on its own thread) share their ids in single player.
        if (!event.getLevel().isClientSide() || PITCHED.isEmpty()) return;
        PITCHED.remove(event.getEntity().getId());
    }
}
