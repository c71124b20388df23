package com.norvavik.client.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norvavik.weapon.WeaponEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the weapon item of a {@link WeaponEntity}, turned by its render yaw and pitch interpolated
 * between the last two client ticks, so that it faces its flight.
 */
public class WeaponRenderer extends EntityRenderer<WeaponEntity> {

	private final ItemRenderer itemRenderer;

	public WeaponRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
	}

	@Override
	public void render(WeaponEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		ItemStack stack = entity.getWeapon();
		if (stack.isEmpty()) {
			return;
		}
		// wrapDegrees takes the short turn, so a yaw crossing ±180° does not spin the other way.
		float yaw = entity.getRenderYawO() + Mth.wrapDegrees(entity.getRenderYaw() - entity.getRenderYawO()) * partialTick;
		float pitch = Mth.lerp(partialTick, entity.getRenderPitchO(), entity.getRenderPitch());
		poseStack.pushPose();
		// Yaw 0 faces +Z and a positive pitch looks down, as for entities, so the item's +Z ends up
		// along the flight direction.
		poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
		this.itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
				poseStack, buffer, entity.level(), entity.getId());
		poseStack.popPose();
	}

	@Override
	public ResourceLocation getTextureLocation(WeaponEntity entity) {
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
