// Stand-in for Minecraft's DamageSource: the type of a hit and the entities behind it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type.value().msgId(); }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    public boolean is(TagKey<DamageType> tag) {
        return type instanceof Holder.Reference<DamageType> ref && tag.contains(ref.key());
    }

    /** The death message, as the game builds it from death.attack.<msgId>[.player]. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + getMsgId();
        // Minecraft also uses the victim's kill credit for the .player form when no entity caused
        // the hit, and an .item form for a named held weapon; this stub does neither.
        return causingEntity == null
                ? Component.translatable(key, killed.getDisplayName())
                : Component.translatable(key + ".player", killed.getDisplayName(), causingEntity.getDisplayName());
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
