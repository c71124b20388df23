package com.norvavik.client.weapon;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.norvavik.client.trail.NorvaVikTrail;
import com.norvavik.weapon.WeaponEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-side lightning behind dashing weapons: the positions a weapon passes while it dashes,
 * drawn after particles as a jagged line whose points fade FADE_TICKS after they were recorded.
 */
@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class WeaponLightningTrailManager {

	private static final int FADE_TICKS = 6;
	/** Each stretch between two recorded points is drawn as this many jagged pieces. */
	private static final int JAGS_PER_SEGMENT = 4;
	private static final double JAG_OFFSET = 0.35D;
	private static final float HALF_WIDTH = 0.06F;
	private static final int RGB = 0xA0C8FF;

	/** Recorded points per weapon entity id, oldest first. */
	private static final Map<Integer, List<Point>> TRAILS = new HashMap<>();

	private WeaponLightningTrailManager() {
	}

	public static void clearTrail(int entityId) {
		TRAILS.remove(entityId);
	}

	/** Called from the weapon's client tick, before it moves; only a dashing weapon is recorded. */
	public static void handleClientTick(WeaponEntity weapon, byte state) {
		if (state == WeaponEntity.STATE_DASH) {
			TRAILS.computeIfAbsent(weapon.getId(), k -> new ArrayList<>())
					.add(new Point(weapon.position(), weapon.level().getGameTime()));
		}
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || TRAILS.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			TRAILS.clear();
			return;
		}
		long gameTime = mc.level.getGameTime();
		float now = gameTime + event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// An entry ends with its entity, or once its newest point has faded.
		TRAILS.entrySet().removeIf(entry -> {
			Entity entity = mc.level.getEntity(entry.getKey());
			List<Point> points = entry.getValue();
			return entity == null || entity.isRemoved() || points.isEmpty()
					|| now - points.get(points.size() - 1).time >= FADE_TICKS;
		});
		if (TRAILS.isEmpty()) {
			return;
		}

		Vec3 cam = event.getCamera().getPosition();
		Matrix4f pose = event.getPoseStack().last().pose();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::getRendertypeLightningShader);
		BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean drawn = false;
		for (Map.Entry<Integer, List<Point>> entry : TRAILS.entrySet()) {
			// Seeded by id and game time, the jags hold still within a tick and change on the next.
			Random random = new Random(entry.getKey() * 31L + gameTime);
			List<Point> points = entry.getValue();
			for (int i = 1; i < points.size(); i++) {
				Point from = points.get(i - 1);
				Point to = points.get(i);
				float alphaFrom = fade(now - from.time);
				float alphaTo = fade(now - to.time);
				if (alphaTo <= 0.0F) {
					continue;
				}
				Vec3 prev = from.pos;
				for (int j = 1; j <= JAGS_PER_SEGMENT; j++) {
					double t = j / (double) JAGS_PER_SEGMENT;
					Vec3 next = from.pos.add(to.pos.subtract(from.pos).scale(t));
					// Inner joints are pushed off the line; the recorded points stay on it.
					if (j < JAGS_PER_SEGMENT) {
						next = next.add((random.nextDouble() - 0.5D) * 2.0D * JAG_OFFSET,
								(random.nextDouble() - 0.5D) * 2.0D * JAG_OFFSET,
								(random.nextDouble() - 0.5D) * 2.0D * JAG_OFFSET);
					}
					float alphaPrev = alphaFrom + (alphaTo - alphaFrom) * (float) ((j - 1) / (double) JAGS_PER_SEGMENT);
					float alphaNext = alphaFrom + (alphaTo - alphaFrom) * (float) t;
					drawn |= NorvaVikTrail.addSegment(buf, pose, cam, prev, next, HALF_WIDTH,
							NorvaVikTrail.argb(alphaPrev, RGB), NorvaVikTrail.argb(alphaNext, RGB));
					prev = next;
				}
			}
		}
		// An empty buffer cannot be built, so a frame whose points have all faded draws nothing.
		if (drawn) {
			BufferUploader.drawWithShader(buf.buildOrThrow());
		}
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();
		RenderSystem.enableCull();
	}

	/** 1 when just recorded, falling linearly to 0 at FADE_TICKS. */
	private static float fade(float age) {
		return Math.max(0.0F, 1.0F - age / FADE_TICKS);
	}

	private record Point(Vec3 pos, long time) {
	}
}
