// Stand-in for Minecraft's Mob: goals, target, no-AI flag and the game's melee attack.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    @Nullable private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable public LivingEntity getTarget() { return target; }

    /** Posts LivingChangeTargetEvent, which may change or cancel the new target. */
    public void setTarget(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, newTarget));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() {}
    public void setDropChance(EquipmentSlot slot, float chance) {}

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        targetSelector.tick();
        goalSelector.tick();
        if (target != null && !target.isAlive()) target = null;
    }

    /** The game's mob melee hit: damage equal to ATTACK_DAMAGE from a mob attack source. */
    public boolean doHurtTarget(Entity victim) {
        if (getAttribute(Attributes.ATTACK_DAMAGE) == null) return false;
        return victim.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** A player's right click on this mob, after PlayerInteractEvent.EntityInteract. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
