// Stand-in for Minecraft's Entity: a game object with position, rotation, synched data, tags and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public boolean noPhysics;
    private boolean noGravity;
    public float fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private boolean invulnerable;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fire only counts down here; Minecraft's entity tick also deals on-fire damage once a
        // second and puts the fire out in water.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ---- identity ----
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean hasCustomName() { return customName != null; }
    @Nullable public Component getCustomName() { return customName; }

    public Component getDisplayName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    // ---- position and rotation ----
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setPos(double x, double y, double z) { this.position = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Every type gets 0.85 of its height here, e.g. 1.53 for a 1.8-tall player; Minecraft sets
     * some per type, such as 1.62 for players.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * partialTick is ignored here; Minecraft interpolates the rotation between the previous and
     * current tick by it.
     */
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    /** Client side: the server's position update; snaps here, as the stand-in draws whole ticks. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 movement) { this.deltaMovement = movement; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { this.fallDistance = 0; }

    /** Moves by the given offset; without noPhysics each axis stops at solid blocks. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        Vec3 pos = position;
        double[] step = {movement.x, movement.y, movement.z};
        // Each axis is tried alone in x, y, z order and dropped whole when its box collides;
        // Minecraft clips the movement to the gap before the obstacle and can step up.
        for (int axis = 0; axis < 3; axis++) {
            Vec3 next = pos.add(axis == 0 ? step[0] : 0, axis == 1 ? step[1] : 0, axis == 2 ? step[2] : 0);
            double w = getBbWidth() / 2.0;
            AABB box = new AABB(next.x - w, next.y, next.z - w, next.x + w, next.y + getBbHeight(), next.z + w);
            if (level.noCollision(this, box)) {
                pos = next;
            } else if (axis == 1 && step[1] < 0) {
                pos = new Vec3(pos.x, Math.floor(pos.y), pos.z);
            }
        }
        if (pos.y < position.y) fallDistance += (float) (position.y - pos.y);
        setPos(pos);
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- state ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isShiftKeyDown() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Minecraft lets bypasses_invulnerability damage and creative players through an invulnerable
     * entity and checks fire immunity; this stub does neither.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }
    /**
     * Nothing is played here; Minecraft sends the sound to nearby players unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Marks the entity removed and takes it out of its level (leave event). */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    /** Used by the host when an unloaded entity is loaded again or moves to another level. */
    public void unsetRemoved() { removalReason = null; }

    public void setRemovalReason(@Nullable RemovalReason reason) { this.removalReason = reason; }

    /**
     * Moves this entity to the transition's level: EntityTravelToDimensionEvent (cancel), removal
     * CHANGED_DIMENSION, then it joins the new level at the target position.
     */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        if (!(level instanceof ServerLevel) || isRemoved()) return null;
        ServerLevel target = transition.newLevel();
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.dimension())).isCanceled()) return null;
        // This stub moves the same object; Minecraft creates a fresh entity of this type in the
        // target level, copies this one into it and returns the copy, leaving this one removed.
        remove(RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(target);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        target.addDuringTeleport(this);
        return this;
    }

    @Override
    public String toString() { return type.getName() + "#" + id; }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
