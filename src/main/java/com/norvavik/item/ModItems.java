/*
 * Registers two single-stack epic bone items and applies them when a player uses one on a wolf.
 * The interaction handler acts only on the server and only on a tamed, non-clone wolf owned by
 * that player. A revival bone can be applied once per wolf, while an alloy bone raises a stage
 * that stops at 3. Each successful use cancels the event, consumes one item and plays a sound.
 */
package com.norvavik.item;

import com.norvavik.core.AssaultManager;
import com.norvavik.core.NorvaVikManager;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("norvavik");

    public static final DeferredItem<AlloyBoneItem> ALLOY_BONE =
            ITEMS.register("alloy_bone", () -> new AlloyBoneItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
            ));

    public static final DeferredItem<RevivalBoneItem> REVIVAL_BONE =
            ITEMS.register("revival_bone", () -> new RevivalBoneItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
            ));

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        boolean isRevivalBone = stack.is(REVIVAL_BONE.get());
        // Any other held item leaves the interaction untouched, before any side or target check
        // runs.
        if (!stack.is(ALLOY_BONE.get()) && !isRevivalBone) return;
        // The event fires on both sides; returning on the client keeps the wolf changes and item
        // use on the server.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof Wolf wolf)) return;
        if (!wolf.isTame()) return;
        if (AssaultManager.isClone(wolf)) return;
        if (!wolf.isOwnedBy(event.getEntity())) return;

        if (isRevivalBone) {
            // A wolf that already has a revival bone is left alone, so the event is not canceled
            // and no item is spent.
            if (NorvaVikManager.hasRevivalBone(wolf)) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            NorvaVikManager.applyRevivalBone(wolf);
            stack.consume(1, event.getEntity());
            wolf.playSound(SoundEvents.TOTEM_USE, 1.0F, 1.0F);
            return;
        }

        // Stage 3 is the cap: at 3 or above the use falls through to normal handling and nothing
        // is consumed.
        if (NorvaVikManager.alloyBoneStage(wolf) >= 3) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The stage returned here fills the translated message, which the true flag shows in the
        // action bar rather than in chat.
        int stage = NorvaVikManager.applyAlloyBone(wolf);
        stack.consume(1, event.getEntity());
        wolf.playSound(SoundEvents.SMITHING_TABLE_USE, 1.0F, 1.0F);
        event.getEntity().displayClientMessage(
                Component.translatable("message.norvavik.alloy_bone_stage", stage), true
        );
    }
}
