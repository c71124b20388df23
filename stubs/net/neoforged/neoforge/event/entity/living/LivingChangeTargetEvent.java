// Stand-in for NeoForge's LivingChangeTargetEvent: a mob is about to change target; listeners may change it.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity target) {
        super(entity);
        this.newTarget = target;
    }

    @Nullable public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }
    public void setNewAboutToBeSetTarget(@Nullable LivingEntity target) { this.newTarget = target; }
}
