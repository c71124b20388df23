// Stand-in for Minecraft's Projectile: something shot, with an owner.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Nullable public Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    /**
     * Writes nothing here, so the owner is not saved; Minecraft's Projectile writes the owner's
     * UUID.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
