// Stand-in for Minecraft's Wolf: 8 health wild and 40 tame, attack 4, tamed with a bone, fed with meat, sits on an empty-hand click.
package net.minecraft.world.entity.animal;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;

public class Wolf extends TamableAnimal {
    /** Meats a wolf eats, with their nutrition; a fed wolf heals twice the nutrition. */
    private static final Map<Item, Integer> MEATS = Map.of(Items.BEEF, 3, Items.COOKED_BEEF, 8, Items.PORKCHOP, 3,
            Items.CHICKEN, 2, Items.MUTTON, 2, Items.ROTTEN_FLESH, 4);
    private DyeColor collarColor = DyeColor.RED;
    private String variant = "pale";
    private int remainingPersistentAngerTime;
    @Nullable private UUID persistentAngerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAttributes() {
        addAttribute(Attributes.MAX_HEALTH, 8.0);
        addAttribute(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void applyTamingSideEffects() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(isTame() ? 40.0 : 8.0);
        if (isTame()) setHealth(40.0F);
    }

    @Override
    public boolean isFood(ItemStack stack) { return MEATS.containsKey(stack.getItem()); }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isTame()) {
            if (isFood(stack) && getHealth() < getMaxHealth()) {
                heal(2.0F * MEATS.get(stack.getItem()));
                stack.consume(1, player);
                return InteractionResult.SUCCESS;
            }
            if (isOwnedBy(player) && !isFood(stack)) {
                setOrderedToSit(!isOrderedToSit());
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        // Any bone tames here unless the event is cancelled; the game tames only on a one-in-three
        // roll, refuses an angry wolf, and on success also orders the wolf to sit.
        if (stack.is(Items.BONE)) {
            stack.consume(1, player);
            if (!NeoForge.EVENT_BUS.post(new AnimalTameEvent(this, player)).isCanceled()) {
                tame(player);
                setTarget(null);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public DyeColor getCollarColor() { return collarColor; }

    private void setCollarColor(DyeColor color) { this.collarColor = color; }

    public String getVariant() { return variant; }
    public void setVariant(String variant) { this.variant = variant; }
    public void setRemainingPersistentAngerTime(int ticks) { this.remainingPersistentAngerTime = ticks; }
    public void setPersistentAngerTarget(@Nullable UUID target) { this.persistentAngerTarget = target; }
}
