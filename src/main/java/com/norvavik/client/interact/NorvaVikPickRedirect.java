package com.norvavik.client.interact;

import com.norvavik.Config;
import com.norvavik.client.clone.NorvaVikCloneAlpha;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client-side: when the crosshair hits a norvavik clone or a tamed wolf that should be
 * clicked through, re-picks the target behind it (the next entity or the block) so the
 * attack or block placement lands there instead.
 */
@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class NorvaVikPickRedirect {

    private NorvaVikPickRedirect() {}

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) return;
        if (!(mc.hitResult instanceof EntityHitResult entityHit)) return;
        if (!shouldPenetrate(entityHit.getEntity(), player)) return;

        // For use-item the redirect only applies when holding a block item and not sneaking, so
        // sneak-use and other items still interact with the clone or wolf itself.
        if (event.isUseItem()) {
            if (player.isShiftKeyDown()) return;
            if (!(player.getItemInHand(event.getHand()).getItem() instanceof BlockItem)) return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0f);
        double reach = player.entityInteractionRange();
        Vec3 end = eye.add(view.scale(reach));
        // Only collision shapes stop the ray and fluids are ignored, so the block found is one
        // that placement or breaking can target, out to the block reach.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, eye.add(view.scale(player.blockInteractionRange())),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // The box spans the whole ray out to reach, grown by 1 on every side, so entities near the
        // line are candidates.
        AABB box = player.getBoundingBox().expandTowards(view.scale(reach)).inflate(1.0);
        EntityHitResult entityNext = ProjectileUtil.getEntityHitResult(
                level, player, eye, end, box,
                e -> e.isPickable() && !shouldPenetrate(e, player));

        // The nearer hit wins. A clip that misses still reports the ray end as its location, so
        // any entity found within reach beats it.
        if (entityNext != null
                && eye.distanceToSqr(entityNext.getLocation()) < eye.distanceToSqr(blockHit.getLocation())) {
            mc.hitResult = entityNext;
        } else {
            mc.hitResult = blockHit;
        }
    }

    /**
     * Clones are always clicked through. Tamed wolves are when this player owns them, or when
     * Config.targetPlayers() is false. Everything else is not.
     */
    private static boolean shouldPenetrate(Entity entity, LocalPlayer player) {
        if (NorvaVikCloneAlpha.isClone(entity)) return true;
        if (entity instanceof Wolf wolf && wolf.isTame()) {
            if (player.getUUID().equals(wolf.getOwnerUUID())) return true;
            return !Config.targetPlayers();
        }
        return false;
    }
}
