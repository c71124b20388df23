// Stand-in for NeoForge's InputEvent: posted on the game bus for player input.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** The attack or use key was pressed, before the game acts on Minecraft.hitResult. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;
        private final InteractionHand hand;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public InteractionHand getHand() { return hand; }

        public boolean isAttack() { return this.keyMapping == Minecraft.getInstance().options.keyAttack; }

        public boolean isUseItem() { return this.keyMapping == Minecraft.getInstance().options.keyUse; }
    }
}
