// Stand-in for Minecraft's LivingEntity: health, attributes, hands and the game's damage pipeline with NeoForge's events.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public int invulnerableTime;
    protected float lastHurt;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtByMob;
    protected boolean dead;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttributes();
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    /** Each kind of entity adds the attributes it has; every living entity has max health. */
    protected void addAttributes() {
        addAttribute(Attributes.MAX_HEALTH, 20.0);
    }

    protected void addAttribute(Holder<Attribute> attribute, double base) {
        attributes.put(attribute, new AttributeInstance(attribute, base));
    }

    /** Unloaded to its chunk, the entity comes back as it was saved: without transient modifiers. */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (reason != RemovalReason.UNLOADED_TO_CHUNK) return;
        attributes.values().forEach(AttributeInstance::removeTransientModifiers);
        setHealth(Math.min(getHealth(), getMaxHealth()));
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth()))); }

    public void heal(float amount) {
        // No LivingHealEvent is posted here; NeoForge posts it first and lets listeners change or
        // cancel the amount.
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    // ---- hands ----
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    // ---- damage ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    /**
     * The game's hurt: invulnerability, LivingIncomingDamageEvent, invulnerability frames,
     * LivingDamageEvent.Pre, the health loss, LivingDamageEvent.Post, then death at 0 health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        // Minecraft skips this check for bypasses_cooldown damage types.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (source.getEntity() instanceof Player player) setLastHurtByPlayer(player);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        // Damage goes straight to health here; Minecraft first lowers it for armor, resistance and
        // enchantments, then drains absorption hearts before health.
        float damage = pre.getNewDamage();
        if (damage <= 0.0F) return;
        setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
    }

    /** LivingDeathEvent first: cancelled, the entity lives on (listeners restore its health). */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (lastHurtByPlayer != null && lastHurtByPlayerTime > 0 && !(this instanceof Player)) {
            // Experience goes straight to the player here; Minecraft drops it as orbs where the
            // mob died.
            lastHurtByPlayer.giveExperiencePoints(getExperienceReward());
        }
        // Removal is immediate here; Minecraft keeps a dead mob for a 20-tick death animation and
        // drops its loot before removing it as KILLED.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    public int getExperienceReward() {
        return getType().getCategory() == MobCategory.MONSTER ? 5 : 1 + random.nextInt(3);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (level().isClientSide) return;
        serverAiStep();
        if (!noPhysics && !isNoGravity() && isAlive()) {
            Vec3 motion = getDeltaMovement();
            // Falling is a flat half block per tick with motion cleared after; Minecraft
            // accumulates velocity with 0.08 gravity and drag.
            move(MoverType.SELF, new Vec3(motion.x, motion.y - 0.5, motion.z));
            setDeltaMovement(Vec3.ZERO);
            // Landing only clears fallDistance here; Minecraft first deals fall damage from it.
            if (!level().noCollision(this, getBoundingBox().move(0, -0.01, 0))) fallDistance = 0;
        }
    }

    /** Server-side thinking: mobs tick their goals here. */
    protected void serverAiStep() {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setHealth(tag.getFloat("Health"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
    }
}
