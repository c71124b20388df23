// Stand-in for NeoForge's LivingDamageEvent: Pre may change the damage about to be taken; Post reports it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Amounts live in this stub's own fields, with no damage container, unlike NeoForge, whose Pre and
 * Post read them from one.
 */
public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalDamage;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float originalDamage) {
        super(entity);
        this.source = source;
        this.originalDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }

    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source, damage);
            this.newDamage = damage;
        }

        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { this.newDamage = damage; }
    }

    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source, originalDamage);
            this.newDamage = newDamage;
        }

        public float getNewDamage() { return newDamage; }
    }
}
