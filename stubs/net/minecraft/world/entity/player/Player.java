// Stand-in for Minecraft's Player: abilities, experience, held items with their modifiers, attacking and right-clicking entities.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;
    public int totalExperience;
    /** Chat and action-bar messages this player was shown, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, java.util.UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    protected void addAttributes() {
        super.addAttributes();
        addAttribute(Attributes.ATTACK_DAMAGE, 1.0);
        addAttribute(Attributes.ATTACK_SPEED, 4.0);
    }

    public String getScoreboardName() { return name; }

    @Override
    public Component getDisplayName() { return Component.literal(name); }

    public Abilities getAbilities() { return abilities; }

    @Override
    public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }

    public double entityInteractionRange() { return 3.0; }
    public double blockInteractionRange() { return 4.5; }

    /**
     * Only the total changes here, with no clamp; the game also tracks level and progress and
     * keeps the total between zero and Integer.MAX_VALUE.
     */
    public void giveExperiencePoints(int points) { totalExperience += points; }

    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /** The held item's attribute modifiers apply while it is in the main hand, as in the game. */
    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            applyHeldModifiers(getMainHandItem(), false);
            applyHeldModifiers(stack, true);
        }
        super.setItemInHand(hand, stack);
    }

    private void applyHeldModifiers(ItemStack stack, boolean add) {
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) return;
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance == null) continue;
            instance.removeModifier(entry.modifier().id());
            if (add) instance.addTransientModifier(entry.modifier());
        }
    }

    /** A melee attack: AttackEntityEvent (cancel), then the target is hurt with this player's attack damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // Every hit does full attack damage here; the game scales damage by the attack-speed
        // cooldown and adds critical and sweep hits.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** A right click: PlayerInteractEvent.EntityInteract (cancel and result), else the entity's own interaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        // Only the mob's own interaction runs here; in the game, when that passes, the held item
        // may also act on a living target, as a name tag does.
        return target instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }
}
