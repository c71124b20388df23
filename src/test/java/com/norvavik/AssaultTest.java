package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvavik.core.AssaultManager;
import com.norvavik.core.NorvaVikTargeting;
import com.norvavik.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 to 15 (server side) and 19: dash skills, counters, targeting, click-through and wild skills, through the mod as loaded. */
class AssaultTest {
    @TempDir Path dir;
    private ModContainer container;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer owner;

    @BeforeEach
    void start() throws Exception {
        container = ModLoader.loadMod(NorvaVikMod.class);
        // Zombies never counter here, so a dog's target stays where it was put (the 5% is its own test).
        config("[wildSkills.zombie]\ncounterTriggerChance = 0.0\n");
        server = new MinecraftServer();
        level = server.overworld();
        owner = player("Owner");
    }

    @AfterEach
    void defaults() {
        ModLoader.loadConfigs(container, dir.resolve("missing"));
    }

    private void config(String toml) throws Exception {
        Files.writeString(dir.resolve("norvavik-common.toml"), toml);
        ModLoader.loadConfigs(container, dir);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), name);
        server.getPlayerList().placeNewPlayer(player);
        player.setYRot(-90.0F); // looking along +x
        player.tickCount = 100; // past the grace for the newly spawned
        return player;
    }

    /** Spawns a mob old enough (20+ ticks) to be a target. */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        mob.tickCount = 100;
        level.addFreshEntity(mob);
        return mob;
    }

    /** A zombie that survives a whole skill. */
    private Zombie zombie(double x, double y, double z) {
        Zombie zombie = spawn(EntityType.ZOMBIE, x, y, z);
        // Seeded so that its 5% counter skill never fires (no roll under 0.05 in its first 200).
        zombie.getRandom().setSeed(56805);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        zombie.setHealth(500);
        return zombie;
    }

    /** The owner's dog: tamed (40 max health), then fed (+5 max health each). */
    private Wolf dog(double x, double y, double z, int feeds) {
        Wolf wolf = EntityType.WOLF.create(level);
        wolf.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(wolf);
        use(wolf, Items.BONE, 1);
        for (int i = 0; i < feeds; i++) use(wolf, Items.BEEF, 1);
        return wolf;
    }

    private void use(Entity target, ItemLike item, int count) {
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        owner.interactOn(target, InteractionHand.MAIN_HAND);
    }

    private void hold(Player player, ItemLike item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    private void tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) server.tickServer();
        assertTrue(done.getAsBoolean(), "not reached in " + max + " ticks");
    }

    private List<Mob> clones() {
        return level.getEntitiesOfClass(Mob.class, new AABB(-200, -200, -200, 200, 200, 200), AssaultManager::isClone);
    }

    /** An arrow shot from the shooter's eye at the entity's centre, flown until it lands. */
    private void shoot(Player shooter, Entity at) {
        Arrow arrow = EntityType.ARROW.create(level);
        arrow.setOwner(shooter);
        arrow.setPos(shooter.getEyePosition());
        arrow.setDeltaMovement(at.getBoundingBox().getCenter().subtract(shooter.getEyePosition()).normalize().scale(3.0));
        level.addFreshEntity(arrow);
        for (int i = 0; i < 10 && !arrow.isRemoved(); i++) arrow.tick();
    }

    // ---- one test per job ----

    /** Job 11: at 50 max health the dog dashes past the owner's target, then waits its cooldown. */
    @Test
    void skill2DashesAtTheTargetThenCoolsDown() {
        Wolf dog = dog(2, 0, 0, 2);
        Zombie zombie = zombie(8, 0, 0);
        tickUntil(() -> zombie.getHealth() < 500, 10);
        assertTrue(500 - zombie.getHealth() >= 4.0F);
        tick(4);
        assertTrue(dog.getX() > 8, "dashed past the target");
        float after = zombie.getHealth();
        tick(8);
        assertEquals(after, zombie.getHealth(), "still cooling down");
        tick(8);
        assertTrue(zombie.getHealth() < after, "next dash after skill2CooldownTicks");
    }

    /** Job 12: at 150 max health, sphere dashes with two clones, then back to the start; the clones vanish. */
    @Test
    void skill1SphereDashesWithClonesThenReturns() {
        Wolf dog = dog(2, 0, 0, 22);
        zombie(8, 0, 0);
        tickUntil(() -> AssaultManager.isInActiveSkill(dog), 10);
        tickUntil(() -> clones().size() == 2, 10);
        assertTrue(clones().stream().allMatch(c -> c instanceof Wolf w && w.isOwnedBy(owner)));
        tickUntil(() -> !AssaultManager.isInActiveSkill(dog), 80);
        assertEquals(new Vec3(2, 0, 0), dog.position());
        tickUntil(() -> clones().isEmpty(), 15);
    }

    /** Job 13: a hurt dog dashes at its attacker at once and targets it. */
    @Test
    void hurtDogCountersItsAttacker() {
        Wolf dog = dog(2, 0, 0, 0);
        Zombie zombie = zombie(3, 0, 3);
        zombie.doHurtTarget(dog);
        assertSame(zombie, dog.getTarget());
        assertTrue(AssaultManager.isInActiveSkill(dog));
        assertTrue(zombie.getHealth() <= 496.0F);
        // Stopped before its goal ever ran, the dog still counters and ends its next skill.
        AssaultManager.requestProtectiveStop(dog);
        tick(40);
        dog.invulnerableTime = 0;
        zombie.doHurtTarget(dog);
        assertTrue(AssaultManager.isInActiveSkill(dog));
        tickUntil(() -> !AssaultManager.isInActiveSkill(dog), 40);
    }

    /** Job 14: a wild cat near the owner is left alone until the owner hits it. */
    @Test
    void wildCatIsTargetedOnlyAfterTheOwnerHitsIt() {
        Wolf dog = dog(-4, 0, 0, 2);
        Cat cat = spawn(EntityType.CAT, 2, 0, 1);
        tick(10);
        assertNull(dog.getTarget());
        assertEquals(10.0F, cat.getHealth());
        owner.attack(cat);
        tick(2);
        assertSame(cat, dog.getTarget());
    }

    /** Job 15 (server part): the owner's hit and arrow pass through the dog to the zombie behind it. */
    @Test
    void ownersHitAndArrowLandBehindTheDog() {
        Wolf dog = dog(1.5, 0, 0, 0);
        Zombie zombie = zombie(2.5, 0, 0);
        hold(owner, Items.DIAMOND_SWORD);
        owner.attack(dog);
        assertEquals(493.0F, zombie.getHealth());
        zombie.invulnerableTime = 0;
        shoot(owner, dog);
        assertEquals(487.0F, zombie.getHealth());
        assertEquals(40.0F, dog.getHealth());
    }

    /** Job 19: a hit wild cat counters with three dashes and three clones at the player, then returns. */
    @Test
    void wildCatCountersWithThreeDashesAndThreeClones() {
        Cat cat = spawn(EntityType.CAT, 2, 0, 1);
        owner.attack(cat);
        assertTrue(AssaultManager.isInActiveSkill(cat));
        Set<UUID> seen = new HashSet<>();
        for (int i = 0; i < 40 && AssaultManager.isInActiveSkill(cat); i++) {
            tick(1);
            clones().forEach(c -> seen.add(c.getUUID()));
        }
        assertEquals(3, seen.size());
        assertEquals(new Vec3(2, 0, 1), cat.position());
        tickUntil(() -> clones().isEmpty(), 20);
        // 3 dashes of (3 x 0.35 dash + 3 x 0.1 path), and the same from each clone at a tenth.
        assertEquals(20.0F - 3 * 1.35F * 1.3F, owner.getHealth(), 0.05F);
    }

    /** Job 19: a zombie counters a player's hit only now and then (5%). */
    @Test
    void zombiesCounterNowAndThen() {
        defaults();
        owner.getAbilities().invulnerable = true;
        int counters = 0;
        for (int i = 0; i < 400; i++) {
            Zombie zombie = spawn(EntityType.ZOMBIE, 3 * (i % 20), 0, 3 * (i / 20));
            owner.attack(zombie);
            if (AssaultManager.isInActiveSkill(zombie)) counters++;
            zombie.discard();
        }
        assertTrue(counters >= 4 && counters <= 45, counters + " counters of 400");
    }

    /** Job 19 and the death-save cooldown: a wild wolf's lethal hit is survived once, and it dies after its counter. */
    @Test
    void wildWolfIsSavedOnceThenFinished() {
        Wolf wolf = spawn(EntityType.WOLF, 2, 0, 1);
        hold(owner, Items.IRON_AXE);
        owner.attack(wolf);
        assertEquals(1.0F, wolf.getHealth());
        assertTrue(AssaultManager.isInActiveSkill(wolf));
        tickUntil(() -> !wolf.isAlive(), 60);
        assertTrue(owner.totalExperience > 0, "the finishing blow is the player's");

        // Within deathSaveCooldownTicks a second lethal hit is not survived.
        Wolf other = spawn(EntityType.WOLF, 2, 0, -1);
        owner.attack(other);
        assertEquals(1.0F, other.getHealth());
        other.invulnerableTime = 0;
        other.hurt(other.damageSources().playerAttack(owner), 100);
        assertFalse(other.isAlive());
    }

    // ---- the rules, grouped ----

    /** Skill 1 wins over skill 2 when unlocked and needs no distance; skill 2 needs 50 max health and 4.5 blocks; both cool down. */
    @Test
    void skillChoiceUnlocksDistanceAndCooldowns() {
        Wolf dog = dog(2, 0, 0, 1); // 45: nothing unlocked
        Zombie zombie = zombie(4, 0, 0);
        tick(10);
        assertFalse(AssaultManager.isInActiveSkill(dog));
        use(dog, Items.BEEF, 1); // 50: skill 2, but the target is too close
        tick(10);
        assertFalse(AssaultManager.isInActiveSkill(dog));
        zombie.teleportTo(8, 0, 0);
        tick(1);
        assertTrue(AssaultManager.isInActiveSkill(dog));
        tickUntil(() -> !AssaultManager.isInActiveSkill(dog), 10);

        for (int i = 0; i < 10; i++) use(dog, Items.BEEF, 1); // 100: skill 1, no clones below 150
        dog.teleportTo(2, 0, 0);
        zombie.teleportTo(4, 0, 0);
        tickUntil(() -> AssaultManager.isInActiveSkill(dog), 20);
        tick(8);
        assertTrue(clones().isEmpty());
        tickUntil(() -> !AssaultManager.isInActiveSkill(dog), 60);
        assertEquals(new Vec3(2, 0, 0), dog.position());
        tick(100);
        assertFalse(AssaultManager.isInActiveSkill(dog), "skill 1 cooling down, skill 2 too close");
        tickUntil(() -> AssaultManager.isInActiveSkill(dog), 120);
    }

    /** A sitting dog and a weak revived dog start no skill, neither at the owner's target nor as a counter. */
    @Test
    void sittingAndWeakDogsStartNoSkill() {
        Wolf sitter = dog(2, 0, 0, 2);
        use(sitter, Items.AIR, 1);
        assertTrue(sitter.isOrderedToSit());
        Wolf weak = dog(-2, 0, 0, 2);
        use(weak, ModItems.REVIVAL_BONE.get(), 1);
        weak.hurt(weak.damageSources().generic(), 1000);
        Zombie zombie = zombie(0, 0, 8);
        tick(20);
        zombie.doHurtTarget(sitter);
        zombie.doHurtTarget(weak);
        tick(2);
        assertFalse(AssaultManager.isInActiveSkill(sitter));
        assertFalse(AssaultManager.isInActiveSkill(weak));
        assertEquals(500.0F, zombie.getHealth());
    }

    /** Path damage reaches only entities whose centre lies within pathHitRadius of the dash segment. */
    @Test
    void pathHitsOnlyNearTheSegment() {
        owner.teleportTo(0, 0, -5);
        Wolf dog = dog(0, 0, 0, 0);
        Zombie attacker = zombie(8, 0, 0);
        Zombie onPath = zombie(5, 0, 0);
        Zombie beside = zombie(5, 0, 2.5);
        Zombie beyond = zombie(12, 0, 0);
        attacker.doHurtTarget(dog); // counter: one 8-block dash toward the attacker
        assertTrue(onPath.getHealth() < 500);
        assertEquals(500.0F, beside.getHealth());
        assertEquals(500.0F, beyond.getHealth());
    }

    /** Damage to a clone goes to its body; the body's death removes its clones. */
    @Test
    void cloneDamageGoesToTheBodyAndClonesDieWithIt() {
        Wolf dog = dog(2, 0, 0, 22);
        zombie(8, 0, 0);
        tickUntil(() -> clones().size() == 2, 20);
        Mob clone = clones().get(0);
        float cloneHealth = clone.getHealth();
        float bodyHealth = dog.getHealth();
        clone.hurt(clone.damageSources().generic(), 10);
        assertEquals(cloneHealth, clone.getHealth());
        assertTrue(dog.getHealth() < bodyHealth);
        dog.invulnerableTime = 0;
        dog.hurt(dog.damageSources().generic(), 100000);
        assertFalse(dog.isAlive());
        assertTrue(clones().isEmpty());
    }

    /** A protective stop ends the skill at once and hands the dog back to vanilla AI; without a skill it stands a sitting dog up. */
    @Test
    void protectiveStopEndsTheSkillAtOnce() {
        Wolf dog = dog(2, 0, 0, 10);
        zombie(8, 0, 0);
        tickUntil(() -> AssaultManager.isInActiveSkill(dog), 10);
        AssaultManager.requestProtectiveStop(dog);
        assertFalse(AssaultManager.isInActiveSkill(dog));
        assertNull(dog.getTarget());
        assertFalse(dog.noPhysics || dog.isNoGravity());

        Wolf sitter = dog(-2, 0, 0, 0);
        use(sitter, Items.AIR, 1);
        AssaultManager.requestProtectiveStop(sitter);
        assertFalse(sitter.isOrderedToSit());
    }

    /** Whom a dog engages: monsters, mobs targeting players and marked entities; never tame animals, the owner, the fresh; players only with targetPlayers and a mark. */
    @Test
    void shouldAttackCases() throws Exception {
        Wolf dog = dog(2, 0, 0, 0);
        Wolf otherDog = dog(-2, 0, 0, 0);
        Zombie zombie = zombie(5, 0, 5);
        Zombie fresh = EntityType.ZOMBIE.create(level);
        level.addFreshEntity(fresh);
        Cat cat = spawn(EntityType.CAT, 2, 0, 1);
        Cat hunter = spawn(EntityType.CAT, -5, 0, 5);
        ServerPlayer stranger = player("Stranger");
        assertTrue(NorvaVikTargeting.shouldAttack(zombie, owner));
        assertFalse(NorvaVikTargeting.shouldAttack(fresh, owner));
        assertFalse(NorvaVikTargeting.shouldAttack(owner, owner));
        assertFalse(NorvaVikTargeting.shouldAttack(otherDog, owner));
        assertFalse(NorvaVikTargeting.shouldAttack(cat, owner));
        assertFalse(NorvaVikTargeting.shouldAttack(stranger, owner));
        hunter.setTarget(stranger);
        assertTrue(NorvaVikTargeting.shouldAttack(hunter, owner));
        owner.attack(cat);
        assertTrue(NorvaVikTargeting.shouldAttack(cat, owner));

        // Vanilla target changes of a tame dog are vetoed unless the target passes the rules.
        dog.setTarget(owner);
        assertNull(dog.getTarget());
        dog.setTarget(otherDog);
        assertNull(dog.getTarget());
        dog.setTarget(zombie);
        assertSame(zombie, dog.getTarget());

        config("[combat]\ntargetPlayers = true\n");
        assertFalse(NorvaVikTargeting.shouldAttack(stranger, owner));
        stranger.attack(dog); // marks the stranger
        assertTrue(NorvaVikTargeting.shouldAttack(stranger, owner));
        stranger.getAbilities().invulnerable = true;
        assertFalse(NorvaVikTargeting.shouldAttack(stranger, owner));
    }

    /** The owner always hits through the dog; another player only while targetPlayers is off. */
    @Test
    void penetrationForTheOwnerAndOtherPlayers() throws Exception {
        Wolf dog = dog(1.5, 0, 0, 0);
        Zombie zombie = zombie(2.5, 0, 0);
        owner.teleportTo(0, 0, 5);
        ServerPlayer stranger = player("Stranger");
        hold(stranger, Items.DIAMOND_SWORD);
        stranger.attack(dog);
        assertEquals(493.0F, zombie.getHealth());

        config("[combat]\ntargetPlayers = true\n");
        stranger.teleportTo(0, 0, -5);
        owner.teleportTo(0, 0, 0);
        hold(owner, Items.DIAMOND_SWORD);
        zombie.invulnerableTime = 0;
        owner.attack(dog);
        assertEquals(486.0F, zombie.getHealth());
        zombie.invulnerableTime = 0;
        shoot(owner, dog);
        assertEquals(480.0F, zombie.getHealth());
        assertEquals(40.0F, dog.getHealth());

        owner.teleportTo(0, 0, 5);
        stranger.teleportTo(0, 0, 0);
        zombie.invulnerableTime = 0;
        stranger.attack(dog);
        assertEquals(480.0F, zombie.getHealth());
        assertTrue(dog.getHealth() < 40.0F);
    }
}
