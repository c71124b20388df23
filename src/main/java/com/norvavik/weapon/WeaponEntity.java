/*
 * A sword entity orbits its owner on an upright ring behind the body and can be fired in a short
 * straight dash. During the dash it damages what it crosses, then it steers back and blends into
 * the ring again. Each tick runs a state machine: beginPrepare leads into launch, tickDash hands
 * over to tickReturn after DASH_TICKS, arrival calls beginMerge, and finishMerge restores IDLE.
 * The server writes state, facing, velocity, item, owner and queue index into synced entity data.
 * The client watches that state, resets its own timers whenever it changes and replays the same
 * motion locally. Each idle sword's ring angle comes from its index in the owner's idle-weapon
 * list plus the game time.
 */
package com.norvavik.weapon;

import com.norvavik.client.weapon.ClientWeaponEvents;
import com.norvavik.client.weapon.WeaponLightningTrailManager;
import com.norvavik.core.AssaultManager;
import com.norvavik.network.NetworkHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class WeaponEntity extends Entity {
    /**
     * State codes travel as a synced byte, and any value outside 1 to 4 falls into the idle branch
     * on both sides.
     */
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_DASH = 1;
    public static final byte STATE_RETURN = 2;
    public static final byte STATE_MERGE = 3;
    public static final byte STATE_PREPARE = 4;

    /**
     * The ring has radius 2 around a center placed 1 block above the owner's feet and 1 block
     * behind along the body direction.
     */
    public static final double RING_RADIUS = 2.0D;
    public static final double RING_BEHIND_OFFSET = 1.0D;
    public static final double RING_HEIGHT = 1.0D;
    /**
     * The ring turns once every 200 ticks, so each slot angle falls by 2π/200 ≈ 0.0314 radians per
     * tick.
     */
    public static final double ORBIT_PERIOD_TICKS = 200.0D;
    /**
     * At 315° formationSlot places the sword cos(315°)·2 ≈ 1.41 above the ring center and
     * sin(315°)·2 ≈ −1.41 along the sideways axis.
     */
    public static final double PREPARE_SLOT_ANGLE = Math.toRadians(315.0D);
    public static final int PREPARE_TICKS = 6;
    /**
     * With a speed of 4 blocks per tick for 4 ticks, one dash covers 16 blocks.
     */
    public static final double DASH_SPEED = 4.0D;
    public static final int DASH_TICKS = 4;
    /**
     * The return speed eases linearly from DASH_SPEED down to 1 over the first 10 return ticks.
     */
    public static final double RETURN_MIN_SPEED = 1.0D;
    public static final int RETURN_TRANSITION_TICKS = 10;
    /**
     * The return heading turns by at most 20° per tick, so reversing a dash (180°) takes 9 ticks.
     */
    public static final double RETURN_ANGULAR_SPEED_DEG = 20.0D;
    public static final double RETURN_ARRIVE_DISTANCE = 1.2D;
    public static final int MERGE_TICKS = 8;
    /**
     * On each idle tick the ring angle closes 8% of its remaining spin distance to the orbit
     * angle.
     */
    public static final double SLOT_ANGLE_CATCHUP = 0.08D;
    // 소유자와의 거리 제곱이 이보다 멀면 검을 즉시 대형 원점으로 옮긴다
    static final double OWNER_TELEPORT_DISTANCE_SQ = 1024.0D;
    // 소유자를 이 틱(=10초) 동안 찾지 못하면 고아 검으로 보고 자동 제거
    private static final int OWNER_MISSING_GRACE_TICKS = 200;

    /**
     * Only the item, owner and queue index are saved, so a reloaded sword starts from the synced
     * defaults, which means IDLE with no motion.
     */
    private static final String TAG_WEAPON = "WeaponItem";
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_QUEUE = "QueueIndex";

    /**
     * Values set here on the server reach tracking clients. Client ticks also write DATA_VEL
     * locally, and the client's return code reads it back as its heading.
     */
    private static final EntityDataAccessor<ItemStack> DATA_WEAPON = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_QUEUE = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.BYTE);
    /**
     * Yaw and pitch are written here only by the server, through setFacing; the client keeps its
     * own clientYaw and clientPitch.
     */
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PITCH = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.FLOAT);
    /**
     * DATA_VEL holds the displacement per tick, not the entity's built-in delta movement.
     */
    private static final EntityDataAccessor<Vector3f> DATA_VEL = SynchedEntityData.defineId(WeaponEntity.class, EntityDataSerializers.VECTOR3);

    /**
     * The server uses these counters to drive the states. The client reuses them for its replay
     * and zeroes them on each state change.
     */
    private int dashTicks;
    private int returnTicks;
    /**
     * dashDirection is the unit vector set in launch. returnDirection starts as dashDirection when
     * the dash ends and is rotated on every return tick.
     */
    private Vec3 dashDirection;
    private Vec3 returnDirection;
    // STATE_PREPARE: 준비 슬롯(315°)으로 스핀하며 모인 뒤 조준 방향으로 발사한다.
    private Vec3 prepareDirection;
    @Nullable
    private LivingEntity prepareTarget;
    /**
     * Preparation moves the angle from prepareStartAngle down to prepareStartAngle −
     * prepareSpinTotal.
     */
    private double prepareStartAngle;
    private double prepareSpinTotal;
    private int prepareTicks;
    /**
     * Set in launch, used on the first dash tick to place the second explosion, and cleared in
     * finishMerge.
     */
    private Vec3 firstExplosionPos;
    /**
     * Holds the entity ids already damaged in the current launch, so each target is hurt at most
     * once per shot. It is cleared on launch, merge and teleportToOwner.
     */
    private final Set<Integer> hitTargets = new HashSet<>();
    /**
     * Counts consecutive idle ticks without a resolvable owner and returns to 0 as soon as the
     * owner is found.
     */
    private int ownerMissingTicks;
    // 회전 링 위의 현재 각도. 목표 각도를 향해 서서히 따라간다.
    private double slotAngle;
    /**
     * Stays false until an angle has been assigned, so the first placement snaps straight to the
     * slot instead of sweeping around the ring.
     */
    private boolean slotAngleInit;
    // STATE_MERGE: 복귀 도착 지점에서 링 슬롯까지 보간한다.
    private int mergeTicks;
    private Vec3 mergeStartPos;
    private float mergeStartYaw;
    private float mergeStartPitch;
    // 클라 측 전용 필드. 동기화된 상태가 바뀌면 애니메이션 타이머를 0으로 초기화해 Dash/Return/Merge
    // 애니메이션을 처음부터 재생시키기 위함이다. 서버는 자신의 로컬 Java 필드로 이 타이머를 관리한다.
    private byte clientLastState = WeaponEntity.STATE_IDLE;
    /**
     * These hold the previous tick's facing for render interpolation and are copied at the start
     * of every client tick.
     */
    private float renderYawO;
    private float renderPitchO;
    private float clientYaw;
    private float clientPitch;

    /**
     * With no physics and no gravity, position comes only from the setPos calls in the tick
     * methods.
     */
    public WeaponEntity(EntityType<? extends WeaponEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        Player owner = this.getOwner();
        byte state = this.getState();

        if (this.level().isClientSide) {
            // lerpTo does nothing, so the client moves this entity itself. Storing the old
            // position before moving gives the renderer this tick's start point.
            this.xo = this.getX();
            this.yo = this.getY();
            this.zo = this.getZ();
            this.renderYawO = this.clientYaw;
            this.renderPitchO = this.clientPitch;

            // A change in the synced state restarts the local animation for the new phase.
            if (state != this.clientLastState) {
                this.dashTicks = 0;
                this.returnTicks = 0;
                this.mergeTicks = 0;

                if (state == WeaponEntity.STATE_MERGE) {
                    // The client never runs beginMerge, so it captures its own start pose here
                    // from its current position and facing.
                    this.mergeStartPos = this.position();
                    this.mergeStartYaw = this.clientYaw;
                    this.mergeStartPitch = this.clientPitch;
                }
                // 홀드 시작을 상태 전환으로 감지해 클라 측 준비 보간의 시작 각도를 잡는다.
                if (state == WeaponEntity.STATE_PREPARE) {
                    this.capturePrepareStart();
                }
                if (state == WeaponEntity.STATE_DASH) {
                    // The trail is cleared at the start of each dash so the new trail does not
                    // join onto the previous one.
                    WeaponLightningTrailManager.clearTrail(this.getId());
                }

                this.clientLastState = state;
            }

            // The trail manager sees every client tick, with the state, before this tick's motion
            // is applied.
            WeaponLightningTrailManager.handleClientTick(this, state);

            switch (state) {
                case WeaponEntity.STATE_DASH -> this.tickClientDash();
                case WeaponEntity.STATE_RETURN -> this.tickClientReturn(owner);
                case WeaponEntity.STATE_MERGE -> this.tickClientMerge(owner);
                case WeaponEntity.STATE_PREPARE -> this.tickClientPrepare(owner);
                default -> {
                    // On the client an idle sword only moves while its owner can be resolved.
                    if (owner != null) {
                        this.updateIdlePosition(owner);
                        this.syncFacing(WeaponEntity.bodyLook(owner));
                    }
                }
            }
            return;
        }

        // The server branch runs the authoritative movement, damage and state transitions.
        switch (state) {
            case WeaponEntity.STATE_DASH -> this.tickDash(owner);
            case WeaponEntity.STATE_RETURN -> this.tickReturn(owner);
            case WeaponEntity.STATE_MERGE -> this.tickMerge(owner);
            case WeaponEntity.STATE_PREPARE -> this.tickPrepare(owner);
            default -> this.tickIdle(owner);
        }
    }

    /**
     * Moves the sword into the owner's level at the ring center with zero velocity; if
     * changeDimension returns null, the sword is discarded. The cast assumes a server-side owner
     * level, and only server tick paths call this.
     */
    private void crossDimension(Player owner) {
        Entity moved = this.changeDimension(new DimensionTransition((ServerLevel) owner.level(), WeaponEntity.formationOrigin(owner), Vec3.ZERO, owner.getYRot(), owner.getXRot(), DimensionTransition.DO_NOTHING));
        if (moved == null) {
            this.discard();
        }
    }

    private void tickIdle(Player owner) {
        if (owner == null) {
            // Because the check uses >, the sword is discarded on the 201st consecutive tick
            // without an owner.
            if (++ownerMissingTicks > WeaponEntity.OWNER_MISSING_GRACE_TICKS) {
                this.discard();
            }
            return;
        }
        ownerMissingTicks = 0;
        if (owner.level() != this.level()) {
            this.crossDimension(owner);
            return;
        }
        // Beyond 32 blocks (32² = 1024) the sword snaps to the ring center. The next idle tick
        // then places it on its slot.
        if (this.distanceToSqr(owner) > WeaponEntity.OWNER_TELEPORT_DISTANCE_SQ) {
            this.setPos(WeaponEntity.formationOrigin(owner));
            this.setVelocitySync(Vec3.ZERO);
            this.syncFacing(WeaponEntity.bodyLook(owner));
            return;
        }
        this.updateIdlePosition(owner);
        this.syncFacing(WeaponEntity.bodyLook(owner));
    }

    /**
     * Eases slotAngle toward the orbit angle, then sets the position directly on the ring. The
     * synced velocity is that tick's jump.
     */
    private void updateIdlePosition(Player owner) {
        double targetAngle = this.orbitSlotAngle(owner);

        if (!this.slotAngleInit) {
            this.slotAngle = targetAngle;
            this.slotAngleInit = true;
        }
        // spinDelta measures the gap in the decreasing direction, so the catch-up never reverses
        // against the orbit. Example: slot 1.0 and target 0.5 give a gap of 0.5, so the angle
        // becomes 0.96. With target 1.5 the gap is 2π − 0.5 ≈ 5.78, so the angle moves about 0.46
        // down to 0.54.
        this.slotAngle -= WeaponEntity.spinDelta(this.slotAngle, targetAngle) * WeaponEntity.SLOT_ANGLE_CATCHUP;

        Vec3 target = WeaponEntity.formationSlot(owner, this.slotAngle);
        this.setVelocitySync(target.subtract(this.position()));
        this.setPos(target);
    }

    /**
     * Returns 2π·index/count minus game time·2π/200. A sword missing from the idle list, for
     * example while merging, counts as appended at the end. Example: with three idle swords, index
     * 1 is offset by 2.094 radians, and at game time 50 a further π/2 is subtracted.
     */
    private double orbitSlotAngle(Player owner) {
        UUID ownerUuid = this.getOwnerUUID().orElse(null);
        // The client and server each build the sibling list from their own source, and the slot
        // spacing depends on how that list is ordered.
        List<WeaponEntity> idle = this.level().isClientSide
                ? ClientWeaponEvents.clientIdleWeapons(ownerUuid)
                : WeaponMasterManager.idleWeaponsOf((ServerLevel) this.level(), ownerUuid);
        boolean selfIdle = idle.contains(this);
        int index = selfIdle ? idle.indexOf(this) : idle.size();
        int count = idle.size() + (selfIdle ? 0 : 1);
        return Math.PI * 2.0D * index / Math.max(count, 1) - this.level().getGameTime() * (Math.PI * 2.0D / WeaponEntity.ORBIT_PERIOD_TICKS);
    }

    // from에서 to까지 오비트가 도는 방향(각도 감소)으로 잰 각거리, [0, 2π).
    public static double spinDelta(double from, double to) {
        // Java's % keeps the dividend's sign, so a negative result is shifted up by 2π. Example:
        // from 0.5 to 6.0 gives −5.5, which becomes about 0.783.
        double d = (from - to) % (Math.PI * 2.0D);
        if (d < 0.0D) {
            d += Math.PI * 2.0D;
        }
        return d;
    }

    // 현재 링 위의 각도를 반환한다.
    public double getSlotAngle() {
        return this.slotAngle;
    }

    // 홀드 시작: 현재 각도에서 준비 슬롯(315°)으로 돌며 모인 뒤 발사한다.
    // target이 발사 시점에 살아 있으면 그 눈 위치를 겨눈다.
    public void beginPrepare(Vec3 direction, @Nullable LivingEntity target) {
        // Setting the synced state first makes clients start their own preparation through the
        // state-change check.
        this.setState(WeaponEntity.STATE_PREPARE);
        this.prepareDirection = direction.normalize();
        this.prepareTarget = target;
        this.capturePrepareStart();
    }

    // 준비 보간의 시작 각도와 총 회전량을 기록한다.
    private void capturePrepareStart() {
        // A sword that was never placed starts at the prepare slot, so its spin total is 0.
        if (!this.slotAngleInit) {
            this.slotAngle = WeaponEntity.PREPARE_SLOT_ANGLE;
            this.slotAngleInit = true;
        }
        this.prepareStartAngle = this.slotAngle;
        // Example: slotAngle 0 gives spinDelta(0, 5.498) ≈ 0.785, so the sword sweeps about 0.785
        // radians downward over 6 ticks.
        this.prepareSpinTotal = WeaponEntity.spinDelta(this.slotAngle, WeaponEntity.PREPARE_SLOT_ANGLE);
        this.prepareTicks = 0;
    }

    // 준비 슬롯으로 스핀하며 이동하고, PREPARE_TICKS가 차면 발사한다.
    private void tickPrepare(Player owner) {
        // Without an owner in the same level the shot is dropped and the sword returns to IDLE.
        if (owner == null || owner.level() != this.level()) {
            this.setState(WeaponEntity.STATE_IDLE);
            return;
        }
        this.prepareTicks++;
        // Each tick advances one sixth of the spin, and t stays at 1 from tick 6 on.
        float t = Math.min(1.0F, this.prepareTicks / (float) WeaponEntity.PREPARE_TICKS);
        this.slotAngle = this.prepareStartAngle - this.prepareSpinTotal * t;
        Vec3 target = WeaponEntity.formationSlot(owner, this.slotAngle);
        this.setVelocitySync(target.subtract(this.position()));
        this.setPos(target);
        this.syncFacing(WeaponEntity.bodyLook(owner));
        if (this.prepareTicks >= WeaponEntity.PREPARE_TICKS) {
            Vec3 dir = this.prepareDirection;
            // A living target is aimed at from the sword's current slot to the target's eyes, not
            // from the owner.
            if (this.prepareTarget != null && this.prepareTarget.isAlive()) {
                dir = this.prepareTarget.getEyePosition().subtract(this.position());
            }
            // When no direction was stored, the owner's look vector is used.
            this.launch(dir != null ? dir : owner.getLookAngle());
        }
    }

    // 클라 측 준비 보간. 소유자가 아직 없으면 건너뛴다.
    private void tickClientPrepare(Player owner) {
        // The client only animates the gathering. The switch to DASH comes from the server as a
        // state change.
        if (owner == null) {
            return;
        }
        this.prepareTicks++;
        float t = Math.min(1.0F, this.prepareTicks / (float) WeaponEntity.PREPARE_TICKS);
        this.slotAngle = this.prepareStartAngle - this.prepareSpinTotal * t;
        Vec3 target = WeaponEntity.formationSlot(owner, this.slotAngle);
        this.setVelocitySync(target.subtract(this.position()));
        this.setPos(target);
        this.syncFacing(WeaponEntity.bodyLook(owner));
    }

    // 주어진 방향으로 발사한다.
    public void launch(Vec3 direction) {
        // Every shot restarts the dash counter, resets the return heading and clears the hit set,
        // so a target hit in an earlier shot can be hit again.
        this.setState(WeaponEntity.STATE_DASH);
        this.dashTicks = 0;
        this.dashDirection = direction.normalize();
        this.returnDirection = null;
        this.hitTargets.clear();
        this.setVelocitySync(this.dashDirection.scale(WeaponEntity.DASH_SPEED));
        // The first explosion is placed EXPLOSION_BACK_OFFSET behind the sword along the dash
        // direction.
        this.firstExplosionPos = this.position().subtract(this.dashDirection.scale(AssaultManager.EXPLOSION_BACK_OFFSET));
        // 발사당 한 번 서버가 효과 패킷을 보낸다.
        NetworkHandler.sendExplosionFX(this, this.firstExplosionPos.x, this.firstExplosionPos.y, this.firstExplosionPos.z, this.dashDirection.x, this.dashDirection.y, this.dashDirection.z, AssaultManager.EXPLOSION_RADIUS);
        NetworkHandler.sendDashParticles(this, this.dashDirection.x, this.dashDirection.y, this.dashDirection.z);
    }

    private void tickDash(Player owner) {
        this.dashTicks++;
        // The second explosion is sent once, on the first dash tick, EXPLOSION_SECOND_FORWARD
        // ahead of the first.
        if (this.dashTicks == 1 && this.firstExplosionPos != null) {
            Vec3 secondPos = this.firstExplosionPos.add(this.dashDirection.scale(AssaultManager.EXPLOSION_SECOND_FORWARD));
            // 첫 폭발보다 작은 두 번째 폭발 효과.
            NetworkHandler.sendExplosionFX(this, secondPos.x, secondPos.y, secondPos.z, this.dashDirection.x, this.dashDirection.y, this.dashDirection.z, AssaultManager.EXPLOSION_SECOND_RADIUS);
        }
        // The sword moves exactly 4 blocks per tick, and damage is checked along the whole swept
        // segment so entities between the two positions are not skipped.
        Vec3 from = this.position();
        Vec3 to = from.add(this.dashDirection.scale(WeaponEntity.DASH_SPEED));
        this.setPos(to);
        this.setVelocitySync(this.dashDirection.scale(WeaponEntity.DASH_SPEED));
        this.syncFacing(this.dashDirection);
        // Without an owner the dash still moves but deals no damage.
        if (owner != null) {
            this.damageAlongPath(from, to, owner);
        }
        // After the 4th tick the return begins heading along the dash direction, so the sword
        // swings around in an arc rather than turning on the spot.
        if (this.dashTicks >= WeaponEntity.DASH_TICKS) {
            this.setState(WeaponEntity.STATE_RETURN);
            this.returnTicks = 0;
            this.returnDirection = this.dashDirection;
        }
    }

    private void tickReturn(Player owner) {
        if (owner == null) {
            this.discard();
            return;
        }
        this.returnTicks++;
        Vec3 target = WeaponEntity.formationOrigin(owner);
        Vec3 desired = target.subtract(this.position());
        double dist = desired.length();
        // Arrival is checked before moving and again after, so a sword that enters the 1.2-block
        // radius during this tick begins merging at once.
        if (dist <= WeaponEntity.RETURN_ARRIVE_DISTANCE) {
            this.beginMerge(owner);
            return;
        }
        Vec3 current = this.returnDirection;
        // If there is no usable heading, the sword turns straight toward the ring center.
        if (current == null || current.lengthSqr() < 1.0E-8D) {
            current = desired;
        }
        // dist is above 1.2 here, so scaling by 1/dist gives a unit vector without dividing by
        // zero.
        Vec3 moved = WeaponEntity.rotateTowards(current.normalize(), desired.scale(1.0D / dist), Math.toRadians(WeaponEntity.RETURN_ANGULAR_SPEED_DEG));
        this.returnDirection = moved;
        // Example speeds: tick 1 gives 4 − 3·0.1 = 3.7, tick 5 gives 2.5, and tick 10 or later
        // gives 1. Capping at dist keeps the step from passing the center.
        double step = Math.min(this.returnSpeed(this.returnTicks), dist);
        this.setPos(this.position().add(moved.scale(step)));
        this.setVelocitySync(moved.scale(step));
        this.syncFacing(moved);
        if (target.subtract(this.position()).length() <= WeaponEntity.RETURN_ARRIVE_DISTANCE) {
            this.beginMerge(owner);
        }
    }

    /**
     * Runs only on the server, since it casts the level. It takes the start pose from the synced
     * facing, which is the last facing the server set.
     */
    private void beginMerge(Player owner) {
        this.setState(WeaponEntity.STATE_MERGE);
        this.mergeTicks = 0;
        this.mergeStartPos = this.position();
        this.mergeStartYaw = this.entityData.get(DATA_YAW);
        this.mergeStartPitch = this.entityData.get(DATA_PITCH);
        this.returnDirection = null;
        this.hitTargets.clear();
        // 회전 배열에 다시 합류하는 시점에 큐 인덱스를 재부여한다.
        this.setQueueIndex(WeaponMasterManager.nextQueueIndex((ServerLevel) this.level(), this.getOwnerUUID().orElse(null)));
        // 보간이 현재 오비트 위치에서 끝나도록 각도를 맞춘다.
        this.slotAngle = this.orbitSlotAngle(owner);
        // Setting slotAngleInit stops the first idle tick after the merge from snapping again.
        this.slotAngleInit = true;
    }

    private void tickMerge(Player owner) {
        if (owner == null) {
            this.discard();
            return;
        }
        if (owner.level() != this.level()) {
            this.crossDimension(owner);
            return;
        }
        this.mergeTicks++;
        float t = Math.min(1.0F, this.mergeTicks / (float) WeaponEntity.MERGE_TICKS);
        // The end point is recomputed every tick because the ring keeps turning and the owner
        // keeps moving. The lerp runs from the fixed start toward this moving target.
        this.slotAngle = this.orbitSlotAngle(owner);
        Vec3 target = WeaponEntity.formationSlot(owner, this.slotAngle);
        // Example: at tick 4, t = 0.5, so the sword is halfway between its arrival point and the
        // current slot.
        this.setPos(new Vec3(Mth.lerp(t, this.mergeStartPos.x, target.x), Mth.lerp(t, this.mergeStartPos.y, target.y), Mth.lerp(t, this.mergeStartPos.z, target.z)));
        // The synced velocity is the average step from the start to the current target over 8
        // ticks, not this tick's actual displacement.
        this.setVelocitySync(target.subtract(this.mergeStartPos).scale(1.0D / WeaponEntity.MERGE_TICKS));
        this.applyMergeFacing(owner, t);
        if (t >= 1.0F) {
            // This runs on tick 8, when t reaches 1.
            this.finishMerge();
        }
    }

    /**
     * Clears the state from the dash and return. The prepare fields are not reset here, and
     * capturePrepareStart overwrites them on the next preparation.
     */
    private void finishMerge() {
        this.setState(WeaponEntity.STATE_IDLE);
        this.mergeTicks = 0;
        this.mergeStartPos = null;
        this.dashDirection = null;
        this.returnDirection = null;
        this.firstExplosionPos = null;
        this.hitTargets.clear();
        this.setVelocitySync(Vec3.ZERO);
    }

    private void applyMergeFacing(Player owner, float t) {
        // wrapDegrees turns yaw the short way round. Example: start 170 with body yaw −170 gives
        // wrap(−340) = 20, so at t = 0.5 the yaw is 180. Pitch eases to level.
        float yaw = this.mergeStartYaw + Mth.wrapDegrees(owner.yBodyRot - this.mergeStartYaw) * t;
        float pitch = Mth.lerp(t, this.mergeStartPitch, 0.0F);
        this.setFacing(yaw, pitch);
    }

    private void tickClientMerge(Player owner) {
        // Skips the update until a merge start pose has been captured on the client.
        if (owner == null || this.mergeStartPos == null) {
            return;
        }
        this.mergeTicks++;
        float t = Math.min(1.0F, this.mergeTicks / (float) WeaponEntity.MERGE_TICKS);
        this.slotAngle = this.orbitSlotAngle(owner);
        Vec3 target = WeaponEntity.formationSlot(owner, this.slotAngle);
        this.setPos(new Vec3(Mth.lerp(t, this.mergeStartPos.x, target.x), Mth.lerp(t, this.mergeStartPos.y, target.y), Mth.lerp(t, this.mergeStartPos.z, target.z)));
        this.setVelocitySync(target.subtract(this.mergeStartPos).scale(1.0D / WeaponEntity.MERGE_TICKS));
        this.applyMergeFacing(owner, t);
    }

    private void tickClientDash() {
        // During a dash the server syncs a velocity of 4 blocks along the dash direction. The
        // client extrapolates with it each tick.
        Vec3 vel = this.getVelocitySync();
        if (vel.lengthSqr() <= 1.0E-8D) {
            return;
        }
        // 동기화된 속도로 클라 측 위치를 앞당겨 매끄러운 돌진으로 렌더한다.
        this.setPos(this.position().add(vel));
        this.syncFacing(vel);
    }

    /**
     * Mirrors tickReturn, but it stops inside the arrival radius and waits for the server's MERGE
     * state.
     */
    private void tickClientReturn(Player owner) {
        if (owner == null) {
            return;
        }
        this.returnTicks++;
        Vec3 target = WeaponEntity.formationOrigin(owner);
        Vec3 desired = target.subtract(this.position());
        double dist = desired.length();
        if (dist <= WeaponEntity.RETURN_ARRIVE_DISTANCE) {
            return;
        }
        // The velocity written at the end of this method becomes the next tick's heading, so the
        // client's curve develops locally between server updates.
        Vec3 current = this.getVelocitySync();
        Vec3 curDir = current.lengthSqr() < 1.0E-8D ? desired : current.normalize();
        Vec3 moved = WeaponEntity.rotateTowards(curDir, desired.scale(1.0D / dist), Math.toRadians(WeaponEntity.RETURN_ANGULAR_SPEED_DEG));
        Vec3 vel = moved.scale(Math.min(this.returnSpeed(this.returnTicks), dist));
        this.setVelocitySync(vel);
        this.setPos(this.position().add(vel));
        this.syncFacing(moved);
    }

    private double returnSpeed(int ticks) {
        // The speed falls linearly from DASH_SPEED to RETURN_MIN_SPEED and then stays flat.
        double t = Math.min(ticks, WeaponEntity.RETURN_TRANSITION_TICKS);
        return WeaponEntity.DASH_SPEED - (WeaponEntity.DASH_SPEED - WeaponEntity.RETURN_MIN_SPEED) * (t / WeaponEntity.RETURN_TRANSITION_TICKS);
    }

    private void damageAlongPath(Vec3 from, Vec3 to, Player owner) {
        // Inflating the segment's box by 1 collects every entity that might touch the path.
        AABB pathBox = new AABB(from, to).inflate(1.0D);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(LivingEntity.class, pathBox);
        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (LivingEntity target : candidates) {
            // The owner, dead entities and spectators are never candidates.
            if (target == owner || !target.isAlive() || target.isSpectator()) {
                continue;
            }
            // clip gives the point where the segment enters the target's box grown by 0.3.
            // Entities the segment misses are skipped.
            Optional<Vec3> intersection = target.getBoundingBox().inflate(0.3D).clip(from, to);
            if (intersection.isEmpty()) {
                continue;
            }
            double dist = from.distanceToSqr(intersection.get());
            if (dist < closestDist) {
                closestDist = dist;
                closest = target;
            }
        }
        // At most one entity is hurt per tick: the one whose entry point is closest to the tick's
        // start. If that entity was already hit this shot, none is hurt this tick.
        if (closest != null && this.hitTargets.add(closest.getId())) {
            this.dealDamage(closest, owner);
        }
    }

    /**
     * Damage is 1 plus the item's attack additions, modified by the item's enchantments. Fire
     * aspect ignites for 4 seconds per level, so level 2 gives 8 seconds.
     */
    private void dealDamage(LivingEntity target, Player owner) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        DamageSource source = this.damageSources().playerAttack(owner);
        float base = 1.0F + (float) WeaponItems.attackDamageAdditions(this.getWeapon());
        float damage = EnchantmentHelper.modifyDamage(serverLevel, this.getWeapon(), target, source, base);
        // Ignition happens only when hurt reports the damage landed and the sword holds an item.
        if (target.hurt(source, damage) && !this.getWeapon().isEmpty()) {
            int fireAspect = WeaponItems.fireAspectLevel(this.getWeapon());
            if (fireAspect > 0) {
                target.igniteForSeconds(fireAspect * 4);
            }
        }
    }

    /**
     * Cancels any dash, return or merge and puts the sword idle at the ring center facing along
     * the body.
     */
    public void teleportToOwner(Player owner) {
        this.setState(WeaponEntity.STATE_IDLE);
        this.dashTicks = 0;
        this.returnTicks = 0;
        this.dashDirection = null;
        this.returnDirection = null;
        this.hitTargets.clear();
        this.setVelocitySync(Vec3.ZERO);
        this.setPos(WeaponEntity.formationOrigin(owner));
        this.syncFacing(WeaponEntity.bodyLook(owner));
    }

    // 링의 중심: 소유자 위치에서 1 위, 몸 방향 뒤쪽으로 RING_BEHIND_OFFSET.
    public static Vec3 formationOrigin(Player owner) {
        // Example: an owner at (0, 64, 0) with body yaw 0 has a body direction of (0, 0, 1), so
        // the center is (0, 65, −1).
        return owner.position().add(0.0D, 1.0D, 0.0D).subtract(WeaponEntity.bodyLook(owner).scale(WeaponEntity.RING_BEHIND_OFFSET));
    }

    // 각도 theta에 해당하는 링 위 위치. theta=0이면 중심 바로 위.
    public static Vec3 formationSlot(Player owner, double theta) {
        // theta = π/2 puts the sword 2 blocks along the sideways axis (cos yaw, 0, sin yaw). With
        // yaw 0 that is center + (2, 0, 0).
        double yawRad = Math.toRadians(owner.yBodyRot);
        Vec3 right = new Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
        return WeaponEntity.formationOrigin(owner).add(0.0D, Math.cos(theta) * WeaponEntity.RING_RADIUS, 0.0D).add(right.scale(Math.sin(theta) * WeaponEntity.RING_RADIUS));
    }

    private static Vec3 bodyLook(Player owner) {
        // Uses Minecraft's yaw convention, where yaw 0 points to +z and yaw 90 gives (−1, 0, 0).
        double yawRad = Math.toRadians(owner.yBodyRot);
        return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
    }

    /**
     * Returns the desired direction once it is within maxAngle. Otherwise it rotates current by
     * exactly maxAngle about current × desired, with the result computed in float precision.
     */
    private static Vec3 rotateTowards(Vec3 current, Vec3 desired, double maxAngle) {
        double dot = Math.max(-1.0D, Math.min(1.0D, current.dot(desired)));
        double angle = Math.acos(dot);
        if (angle < 1.0E-4D || angle <= maxAngle) {
            return desired;
        }
        Vec3 axis = current.cross(desired);
        // Opposite vectors have a zero cross product, so a perpendicular axis is built from the x
        // axis, or from the z axis when current lies mostly along x.
        if (axis.lengthSqr() < 1.0E-8D) {
            axis = Math.abs(current.x) < 0.9D ? current.cross(new Vec3(1.0D, 0.0D, 0.0D)) : current.cross(new Vec3(0.0D, 0.0D, 1.0D));
        }
        axis = axis.normalize();
        Vector3f rotated = new Vector3f((float) current.x, (float) current.y, (float) current.z)
                .rotate(new Quaternionf().rotationAxis((float) maxAngle, (float) axis.x, (float) axis.y, (float) axis.z));
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    private void syncFacing(Vec3 direction) {
        // For a near-vertical direction the yaw is kept and the pitch is set to −90 looking up or
        // 90 looking down. Otherwise (1, 0, 0) gives yaw −90, and upward motion gives a negative
        // pitch.
        double horiz = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float yaw;
        float pitch;
        if (horiz < 1.0E-4D) {
            yaw = this.getYRot();
            pitch = direction.y > 0.0D ? -90.0F : 90.0F;
        } else {
            yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
            pitch = (float) Math.toDegrees(-Math.atan2(direction.y, horiz));
        }
        this.setFacing(yaw, pitch);
    }

    private void setFacing(float yaw, float pitch) {
        // 클라는 로컬 렌더 필드에, 서버는 동기화 데이터에 방향을 쓴다.
        if (this.level().isClientSide) {
            this.clientYaw = yaw;
            this.clientPitch = pitch;
            return;
        }
        this.entityData.set(WeaponEntity.DATA_YAW, yaw);
        this.entityData.set(WeaponEntity.DATA_PITCH, pitch);
    }

    @Override
    public Vec3 getLookAngle() {
        // This uses the render facing, which means synced data on the server and local fields on
        // the client.
        return Vec3.directionFromRotation(this.getRenderPitch(), this.getRenderYaw());
    }

    public ItemStack getWeapon() {
        return this.entityData.get(WeaponEntity.DATA_WEAPON);
    }

    public void setWeapon(ItemStack stack) {
        // Only a single-item copy of the stack is stored.
        this.entityData.set(WeaponEntity.DATA_WEAPON, stack.copyWithCount(1));
    }

    public Optional<UUID> getOwnerUUID() {
        return this.entityData.get(WeaponEntity.DATA_OWNER);
    }

    public void setOwnerUUID(UUID owner) {
        // A null owner clears the synced owner.
        this.entityData.set(WeaponEntity.DATA_OWNER, Optional.ofNullable(owner));
    }

    public Player getOwner() {
        // The server looks in every level, so an owner in another dimension is found and followed.
        // This is null when the owner is offline, which the tick methods treat as a missing owner.
        return this.getOwnerUUID().map(uuid -> this.level() instanceof ServerLevel serverLevel
                ? serverLevel.getServer().getPlayerList().getPlayer(uuid)
                : this.level().getPlayerByUUID(uuid)).orElse(null);
    }

    /**
     * The queue index is assigned in beginMerge and saved to NBT.
     */
    public int getQueueIndex() {
        return this.entityData.get(WeaponEntity.DATA_QUEUE);
    }

    public void setQueueIndex(int index) {
        this.entityData.set(WeaponEntity.DATA_QUEUE, index);
    }

    public byte getState() {
        return this.entityData.get(WeaponEntity.DATA_STATE);
    }

    /**
     * Private, so state changes only come from this class's transition methods.
     */
    private void setState(byte state) {
        this.entityData.set(WeaponEntity.DATA_STATE, state);
    }

    public boolean isIdle() {
        return this.getState() == WeaponEntity.STATE_IDLE;
    }

    /**
     * The client reads its locally computed yaw; the server reads the synced value.
     */
    public float getRenderYaw() {
        return this.level().isClientSide ? this.clientYaw : this.entityData.get(WeaponEntity.DATA_YAW);
    }

    public float getRenderPitch() {
        return this.level().isClientSide ? this.clientPitch : this.entityData.get(WeaponEntity.DATA_PITCH);
    }

    public float getRenderYawO() {
        return this.renderYawO;
    }

    public float getRenderPitchO() {
        return this.renderPitchO;
    }

    public Vec3 getVelocitySync() {
        Vector3f vel = this.entityData.get(WeaponEntity.DATA_VEL);
        return new Vec3(vel.x, vel.y, vel.z);
    }

    private void setVelocitySync(Vec3 movement) {
        this.entityData.set(WeaponEntity.DATA_VEL, new Vector3f((float) movement.x, (float) movement.y, (float) movement.z));
    }

    /**
     * New swords start IDLE with no item, no owner, queue index 0, zero facing and zero velocity.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WeaponEntity.DATA_WEAPON, ItemStack.EMPTY);
        builder.define(WeaponEntity.DATA_OWNER, Optional.empty());
        builder.define(WeaponEntity.DATA_QUEUE, 0);
        builder.define(WeaponEntity.DATA_STATE, WeaponEntity.STATE_IDLE);
        builder.define(WeaponEntity.DATA_YAW, 0.0F);
        builder.define(WeaponEntity.DATA_PITCH, 0.0F);
        builder.define(WeaponEntity.DATA_VEL, new Vector3f());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ItemStack.parse(this.level().registryAccess(), tag.getCompound(WeaponEntity.TAG_WEAPON)).ifPresent(this::setWeapon);
        if (tag.hasUUID(WeaponEntity.TAG_OWNER)) {
            this.setOwnerUUID(tag.getUUID(WeaponEntity.TAG_OWNER));
        }
        // A missing queue key reads back as 0. The owner is only set when the key is present.
        this.setQueueIndex(tag.getInt(WeaponEntity.TAG_QUEUE));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // An empty stack cannot be encoded, so it is left out and reads back as empty.
        if (!this.getWeapon().isEmpty()) {
            tag.put(WeaponEntity.TAG_WEAPON, this.getWeapon().save(this.level().registryAccess()));
        }
        this.getOwnerUUID().ifPresent(uuid -> tag.putUUID(WeaponEntity.TAG_OWNER, uuid));
        tag.putInt(WeaponEntity.TAG_QUEUE, this.getQueueIndex());
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }
}
