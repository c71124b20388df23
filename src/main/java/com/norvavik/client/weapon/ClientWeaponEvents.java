package com.norvavik.client.weapon;

import com.norvavik.network.packet.TriggerWeaponPayload;
import com.norvavik.weapon.WeaponEntity;
import com.norvavik.weapon.WeaponItems;
import com.norvavik.weapon.WeaponRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side weapon glue: renderer registration, the owner's attack-input
 * poll, and the client-tracker {@link #clientIdleWeapons(UUID)} query.
 */
@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT)
public final class ClientWeaponEvents {

	/** Game-time of the last trigger sent, and the cooldown interval it armed. */
	private static long lastTriggerTime = 0;
	/**
	 * Both start at 0, so the first press passes the cooldown check: now - 0 < 0 is false.
	 */
	private static long lastTriggerCooldown = 0;

	/**
	 * Client-view idle weapons per owner, sorted by queue index then entity id,
	 * rebuilt every tick.
	 */
	private static final Map<UUID, List<WeaponEntity>> IDLE_BY_OWNER = new HashMap<>();

	private ClientWeaponEvents() {
	}

	/** RegisterRenderers fires on the mod bus, so its listener lives in a MOD-bus subscriber. */
	@EventBusSubscriber(modid = "norvavik", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static final class ModBusEvents {
	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(WeaponRegistry.WEAPON.get(), WeaponRenderer::new);
	}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Rebuilt before the player and screen checks, so the index stays current, or empty, even
		// when no input is polled.
		rebuildIdleIndex(mc.level);

		LocalPlayer player = mc.player;
		if (player == null || mc.level == null || mc.screen != null) {
			return;
		}
		if (mc.options.keyAttack.isDown() && !player.isSpectator()) {
			long now = mc.level.getGameTime();
			// A clock behind the last trigger (another world) holds nothing back.
			if (now >= lastTriggerTime && now - lastTriggerTime < lastTriggerCooldown) {
				return;
			}
			WeaponEntity weapon = frontIdleWeapon(mc.level, player.getUUID());
			if (weapon == null) {
				return; // no idle weapon — attack normal
			}
			// The cooldown is armed only when a trigger is actually sent.
			lastTriggerTime = now;
			// 20 ticks per second divided by attacks per second. Speed 1.6 gives 12.5, rounded to
			// 13 ticks. Speed 4.0 gives 5 ticks.
			lastTriggerCooldown = Math.round(20.0 / WeaponItems.attackSpeed(weapon.getWeapon()));
			PacketDistributor.sendToServer(TriggerWeaponPayload.INSTANCE);
		}
	}

	/** Rebuild the owner→idle weapons index from client-tracker contents. */
	private static void rebuildIdleIndex(ClientLevel level) {
		// Cleared on every call. With no level the index stays empty, so queries return empty
		// lists.
		IDLE_BY_OWNER.clear();
		if (level == null) {
			return;
		}
		for (Entity entity : level.entitiesForRendering()) {
			if (entity instanceof WeaponEntity weapon && weapon.isIdle()) {
				Optional<UUID> owner = weapon.getOwnerUUID();
				if (owner.isEmpty()) {
					continue;
				}
				IDLE_BY_OWNER.computeIfAbsent(owner.get(), k -> new ArrayList<>()).add(weapon);
			}
		}
		for (List<WeaponEntity> list : IDLE_BY_OWNER.values()) {
			// Entity id breaks queue-index ties, so the order is the same every tick.
			list.sort(Comparator.comparingInt(WeaponEntity::getQueueIndex)
					.thenComparingInt(Entity::getId));
		}
	}

	/**
	 * Idle weapons of the given owner as seen by the client; suitable for
	 * client-side presentation only.
	 */
	public static List<WeaponEntity> clientIdleWeapons(UUID ownerUuid) {
		if (ownerUuid == null) {
			return List.of();
		}
		// Returns the index's own list, which is replaced on the next tick. Callers should not
		// modify it or keep it across ticks.
		return IDLE_BY_OWNER.getOrDefault(ownerUuid, List.of());
	}

	/**
	 * The owner's idle weapon whose slot angle is nearest the prepare angle,
	 * the lower queue index breaking ties.
	 */
	private static WeaponEntity frontIdleWeapon(ClientLevel level, UUID ownerUuid) {
		WeaponEntity best = null;
		double bestDelta = Double.MAX_VALUE;
		for (Entity entity : level.entitiesForRendering()) {
			if (!(entity instanceof WeaponEntity weapon) || !weapon.isIdle()) {
				continue;
			}
			Optional<UUID> owner = weapon.getOwnerUUID();
			if (owner.isEmpty() || !owner.get().equals(ownerUuid)) {
				continue;
			}
			double delta = WeaponEntity.spinDelta(weapon.getSlotAngle(), WeaponEntity.PREPARE_SLOT_ANGLE);
			// Deltas within 1e-9 count as equal, so float noise cannot override the
			// lower-queue-index tiebreak. The first candidate always wins through the first
			// branch, since bestDelta starts at MAX_VALUE.
			if (delta < bestDelta - 1.0e-9
					|| (delta < bestDelta + 1.0e-9 && best != null && weapon.getQueueIndex() < best.getQueueIndex())) {
				best = weapon;
				bestDelta = delta;
			}
		}
		return best;
	}
}
