package com.norvavik.core.damage;

import com.norvavik.core.AssaultManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Kill attribution, toggled per player with the key sent as ToggleKillAttributionPayload. While
 * it is on, kills made by the player's tame dogs and their clones count as the player's own.
 */
public final class KillAttributionHandler {
    private KillAttributionHandler() {}

    /** Players who turned attribution on. It is off for everyone else. */
    private static final Set<UUID> ENABLED = new HashSet<>();

    /** Flips the player's setting and shows the new state in the action bar. */
    public static void toggle(ServerPlayer player) {
        boolean enabled = ENABLED.add(player.getUUID());
        if (!enabled) {
            ENABLED.remove(player.getUUID());
        }
        player.displayClientMessage(Component.translatable(enabled
                ? "message.norvavik.kill_attribution.enabled"
                : "message.norvavik.kill_attribution.disabled"), true);
    }

    /**
     * Makes the owner the victim's last hurt-by player, so the owner gets the kill's experience
     * and player-only drops. Cancelled deaths are not delivered here.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity killer)) {
            return;
        }
        // A clone's kill belongs to its main body.
        if (AssaultManager.resolveAttributor(killer) instanceof Wolf wolf && wolf.isTame()
                && wolf.getOwner() instanceof ServerPlayer owner && ENABLED.contains(owner.getUUID())) {
            victim.setLastHurtByPlayer(owner);
        }
    }
}
