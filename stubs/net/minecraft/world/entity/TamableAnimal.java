// Stand-in for Minecraft's TamableAnimal: tame flag, owner and sitting, synched to clients.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }

    public boolean isTame() { return (entityData.get(DATA_FLAGS_ID) & 4) != 0; }

    public void setTame(boolean tame, boolean applySideEffects) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (tame ? flags | 4 : flags & ~4));
        if (applySideEffects) applyTamingSideEffects();
    }

    protected void applyTamingSideEffects() {}

    /**
     * Unlike the game, taming here triggers no tame-animal advancement for the player.
     */
    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    @Nullable public UUID getOwnerUUID() { return entityData.get(DATA_OWNERUUID_ID).orElse(null); }
    public void setOwnerUUID(@Nullable UUID uuid) { entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(uuid)); }

    @Nullable
    public Entity getOwner() {
        UUID uuid = getOwnerUUID();
        return uuid == null ? null : level().getPlayerByUUID(uuid);
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity.getUUID().equals(getOwnerUUID()); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID());
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            setOwnerUUID(tag.getUUID("Owner"));
            setTame(true, true);
        }
        // Only the order is restored here; the game also sets its synched sitting-pose flag from
        // it, so clients see the pose.
        orderedToSit = tag.getBoolean("Sitting");
        super.readAdditionalSaveData(tag);
    }
}
