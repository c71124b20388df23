/*
 * Drives the weapon mod end to end on a test server. Each test loads the mod, builds a fresh
 * server and an opped player, then issues /weaponmaster commands or calls the manager directly. It
 * advances time with tick and checks entity state, health, chat replies or what the client drew.
 * The helpers share the server, owner and client fields, and tick only steps the client once a
 * test has attached one, so client checks need Minecraft.attach before any ticking. Weapons are
 * found by scanning a level's entities, and tests index that list as if it were in summon order.
 */
package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.Tesselator;
import com.norvavik.weapon.WeaponEntity;
import com.norvavik.weapon.WeaponItems;
import com.norvavik.weapon.WeaponMasterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 21, 22 and 25: /weaponmaster, the weapon strike and the weapon visuals, through the mod as loaded. */
class WeaponTest {
    /**
     * Prefix of a Tesselator.FRAME key for the diamond sword drawn at yaw 0; tests append the
     * pitch, "0" at rest or "30" after the owner's pitch is set to 30.
     */
    private static final String SWORD = "minecraft:textures/item/diamond_sword.png facing yaw 0 pitch ";
    private MinecraftServer server;
    private ServerPlayer owner;
    /**
     * Null until a test attaches a client; tick checks for null, so server-only tests never touch
     * it.
     */
    private Minecraft mc;

    @BeforeEach
    void startWithAPlayer() {
        // Runs before every test, so each one starts on a new server whose only player is the
        // opped owner.
        ModLoader.loadMod(NorvaVikMod.class);
        server = new MinecraftServer();
        owner = login("Owner");
    }

    /**
     * Ops the player before placing them, which the command needs: the guest in the refusal test
     * is placed without op and gets "Unknown or incomplete command".
     */
    private ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), name);
        server.getPlayerList().op(player.getUUID());
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private void summon(ServerPlayer player, String item) {
        // Runs as the player, so replies collect in that player's messages; the item id is passed
        // as given, unknown ids included.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/weaponmaster summon " + item);
    }

    private List<WeaponEntity> weapons(ServerLevel level) {
        List<WeaponEntity> list = new ArrayList<>();
        // Keeps only WeaponEntity instances, in the level's iteration order.
        for (Entity entity : level.getAllEntities()) if (entity instanceof WeaponEntity weapon) list.add(weapon);
        return list;
    }

    private Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(server.overworld());
        // Placed at y 0, so z is its distance ahead of an owner at the origin facing +z.
        zombie.moveTo(x, 0, z, 0, 0);
        // Seeded so that its 5% counter skill never fires (no roll under 0.05 in its first 200).
        zombie.getRandom().setSeed(56805);
        server.overworld().addFreshEntity(zombie);
        return zombie;
    }

    private void tick(int n) {
        // Each step ticks the server and then the client, so the client sees the server state of
        // that same tick.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (mc != null) mc.tick();
        }
    }

    private static ItemStack stack(ItemAttributeModifiers.Entry... entries) {
        // A stick given only the listed attribute entries, replacing any modifiers the stick had,
        // so WeaponItems can be probed entry by entry.
        ItemStack stack = new ItemStack(Items.STICK);
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(entries)));
        return stack;
    }

    private static ItemAttributeModifiers.Entry entry(Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
            double amount, AttributeModifier.Operation operation) {
        // Every entry shares the id test:m; only their attributes, amounts and operations matter
        // to these tests.
        return new ItemAttributeModifiers.Entry(attribute, new AttributeModifier(ResourceLocation.parse("test:m"), amount, operation));
    }

    private static ItemStack fireAspectSword(int level) {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // Sets a new holder for FIRE_ASPECT at the given level as the sword's only enchantment.
        sword.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(
                Map.of(new Holder.Reference<>(Enchantments.FIRE_ASPECT, new Enchantment("fire_aspect")), level)));
        return sword;
    }

    /** Job 21: each summon puts a weapon on the ring behind the player, queued 1 and 2, circling as ticks pass. */
    @Test
    void summonedWeaponsCircleOnTheRingBehindThePlayer() {
        summon(owner, "minecraft:diamond_sword");
        summon(owner, "minecraft:iron_axe");
        // Index 1 is the reply to the second summon.
        assertEquals("Weapon summoned", owner.messages.get(1).getString());
        List<WeaponEntity> weapons = weapons(server.overworld());
        assertEquals(List.of(1, 2), weapons.stream().map(WeaponEntity::getQueueIndex).toList());
        assertSame(Items.IRON_AXE, weapons.get(1).getWeapon().getItem());
        // The first position is taken at tick 10 and compared at tick 20: both weapons lie 2
        // blocks from (0, 1, -1), and the first has moved more than 0.3, so the ring turns rather
        // than stands still.
        tick(10);
        Vec3 before = weapons.get(0).position();
        tick(10);
        Vec3 centre = new Vec3(0, 1, -1);
        for (WeaponEntity weapon : weapons) assertEquals(2.0, weapon.position().distanceTo(centre), 1e-6);
        assertTrue(weapons.get(0).position().distanceTo(before) > 0.3);
    }

    @Test
    void theCommandRefusesNonWeaponsTheConsoleAndUnknownItems() {
        summon(owner, "minecraft:stick");
        // Refused before any entity is made; this is the owner's first reply, index 0.
        assertEquals("That item is not a weapon", owner.messages.get(0).getString());
        // Sent from the server's own source rather than a player, so the reply goes to the console
        // and mentions a player.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/weaponmaster summon minecraft:diamond_sword");
        assertTrue(server.createCommandSourceStack().getConsoleMessages().get(0).getString().contains("player"));
        summon(owner, "nothing:here");
        // Index 1, since the stick refusal took index 0.
        assertTrue(owner.messages.get(1).getString().startsWith("Unknown item 'nothing:here'"));
        // Placed without op, so the permission check hides the command from this player entirely.
        ServerPlayer guest = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Guest");
        server.getPlayerList().placeNewPlayer(guest);
        summon(guest, "minecraft:diamond_sword");
        assertTrue(guest.messages.get(0).getString().startsWith("Unknown or incomplete command"));
        assertTrue(weapons(server.overworld()).isEmpty());
    }

    /** Job 22: the attack key sends the front weapon through the zombie (1 + 6) and back; the next waits 13 ticks. */
    @Test
    void theAttackKeyStrikesThroughTheTargetReturnsAndCoolsDown() {
        mc = Minecraft.attach(server, owner);
        summon(owner, "minecraft:diamond_sword");
        summon(owner, "minecraft:iron_axe");
        WeaponEntity sword = weapons(server.overworld()).get(0);
        WeaponEntity axe = weapons(server.overworld()).get(1);
        Zombie zombie = zombie(0, 8);
        tick(20);
        mc.pressKey("attack");
        // Pressed after 20 ticks: the front weapon, the sword, goes to prepare at once.
        assertEquals(WeaponEntity.STATE_PREPARE, sword.getState());
        tick(5);
        // Five ticks after the first press the second one is ignored and the axe stays idle.
        mc.pressKey("attack");
        assertTrue(axe.isIdle());
        tick(5);
        // Ten ticks after the press the sword has struck: a zombie's 20 health minus 7 leaves 13.
        assertEquals(13.0F, zombie.getHealth());
        tick(3);
        // Thirteen ticks after the first press a press is accepted again and the axe is prepared.
        mc.pressKey("attack");
        assertEquals(WeaponEntity.STATE_PREPARE, axe.getState());
        tick(60);
        assertTrue(sword.isIdle() && axe.isIdle());
        // The axe takes 9 more, 13 down to 4.
        assertEquals(4.0F, zombie.getHealth());
        // Each weapon rejoins the ring at the back of the queue.
        assertEquals(3, sword.getQueueIndex());
        assertEquals(4, axe.getQueueIndex());
    }

    @Test
    void aTriggerInANewWorldIsNotHeldBackByTheOldWorldsLaterClock() {
        mc = Minecraft.attach(server, owner);
        summon(owner, "minecraft:diamond_sword");
        // The first server's trigger fires at tick 60; the second server is pressed at only tick
        // 20 and must still prepare, so the cooldown started at tick 60 may not block it.
        tick(60);
        mc.pressKey("attack");
        server = new MinecraftServer();
        owner = login("Owner");
        mc = Minecraft.attach(server, owner);
        summon(owner, "minecraft:diamond_sword");
        tick(20);
        mc.pressKey("attack");
        assertEquals(WeaponEntity.STATE_PREPARE, weapons(server.overworld()).get(0).getState());
    }

    /** Job 25: the client draws each weapon facing its flight, and a lightning trail while it dashes that fades after. */
    @Test
    void theClientDrawsTheWeaponFacingItsFlightWithAFadingLightningTrail() {
        mc = Minecraft.attach(server, owner);
        summon(owner, "minecraft:diamond_sword");
        tick(10);
        // After 10 ticks at rest the sword has been drawn at pitch 0.
        assertNotNull(Tesselator.FRAME.get(SWORD + "0"));
        owner.setXRot(30.0F);
        // Triggered directly, without a key press, after the owner's pitch is set to 30.
        assertTrue(WeaponMasterManager.trigger(owner));
        boolean facingFlight = false, trail = false;
        // Over 12 ticks the sword must be drawn at pitch 30 at least once and a position_color
        // batch, the trail, must appear at least once; the flags are ORed because both need not
        // show in the same tick.
        for (int i = 0; i < 12; i++) {
            tick(1);
            facingFlight |= Tesselator.FRAME.containsKey(SWORD + "30");
            trail |= Tesselator.FRAME.containsKey("position_color");
        }
        assertTrue(facingFlight && trail);
        // Ten ticks later no position_color entry is left in the frame.
        tick(10);
        assertNull(Tesselator.FRAME.get("position_color"));
    }

    @Test
    void weaponItemsNeedBothEntriesAndReadSpeedAndFireAspect() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        assertTrue(WeaponItems.isWeapon(sword));
        // A vanilla diamond sword: base speed 4 plus its -2.4 modifier gives 1.6.
        assertEquals(1.6, WeaponItems.attackSpeed(sword), 1e-9);
        assertFalse(WeaponItems.isWeapon(new ItemStack(Items.STICK)));
        // Damage alone is not enough.
        assertFalse(WeaponItems.isWeapon(stack(entry(Attributes.ATTACK_DAMAGE, 3, AttributeModifier.Operation.ADD_VALUE))));
        // Any operation counts for being a weapon; only additions count for speed.
        ItemStack multiplied = stack(entry(Attributes.ATTACK_DAMAGE, 3, AttributeModifier.Operation.ADD_VALUE),
                entry(Attributes.ATTACK_SPEED, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        assertTrue(WeaponItems.isWeapon(multiplied));
        // The -0.5 multiplier is skipped, leaving the base 4.0.
        assertEquals(4.0, WeaponItems.attackSpeed(multiplied));
        assertEquals(2, WeaponItems.fireAspectLevel(fireAspectSword(2)));
        // No enchantments at all read as level 0.
        assertEquals(0, WeaponItems.fireAspectLevel(sword));
    }

    @Test
    void theTriggerTakesTheIdleWeaponFewestSpinsFromThePrepareSlotLowerQueueOnATie() {
        // The two calls pin the wrap: 1.0 and 0.5 give 0.5, while 0.5 and 1.0 give 2π - 0.5, so
        // the result is taken one way round and is never negative.
        assertEquals(0.5, WeaponEntity.spinDelta(1.0, 0.5), 1e-9);
        assertEquals(2 * Math.PI - 0.5, WeaponEntity.spinDelta(0.5, 1.0), 1e-9);
        summon(owner, "minecraft:iron_axe");
        summon(owner, "minecraft:diamond_sword");
        List<WeaponEntity> weapons = weapons(server.overworld());
        // Not yet on the ring: both at angle 0, a tie.
        assertTrue(WeaponMasterManager.trigger(owner));
        // On the tie the lower queue wins: the axe, summoned first with queue 1.
        assertEquals(WeaponEntity.STATE_PREPARE, weapons.get(0).getState());

        ServerPlayer other = login("Other");
        summon(other, "minecraft:iron_axe");
        summon(other, "minecraft:diamond_sword");
        // Entries 2 and 3 are the second player's axe and sword.
        List<WeaponEntity> others = weapons(server.overworld()).subList(2, 4);
        tick(40);
        // The ring has turned past the prepare slot for queue 1, so queue 2 is in front.
        assertTrue(WeaponEntity.spinDelta(others.get(1).getSlotAngle(), WeaponEntity.PREPARE_SLOT_ANGLE)
                < WeaponEntity.spinDelta(others.get(0).getSlotAngle(), WeaponEntity.PREPARE_SLOT_ANGLE));
        assertTrue(WeaponMasterManager.trigger(other));
        assertEquals(WeaponEntity.STATE_PREPARE, others.get(1).getState());
        // Only the chosen weapon leaves idle.
        assertTrue(others.get(0).isIdle());
    }

    @Test
    void aNewWeaponQueuesOnePastTheLargestIndexLeavingGaps() {
        summon(owner, "minecraft:diamond_sword");
        summon(owner, "minecraft:iron_axe");
        summon(owner, "minecraft:iron_sword");
        weapons(server.overworld()).get(1).discard();
        summon(owner, "minecraft:wooden_sword");
        // Queues 1, 2 and 3 lose 2; the next is 3 + 1 = 4, so the gap at 2 is kept.
        assertEquals(List.of(1, 3, 4), weapons(server.overworld()).stream().map(WeaponEntity::getQueueIndex).toList());
    }

    @Test
    void theDashHitsEachTargetOnceAndFireAspectSetsItOnFire() {
        // Spawned directly, skipping the command and its item check.
        WeaponMasterManager.spawnWeapon(owner, fireAspectSword(2));
        WeaponEntity weapon = weapons(server.overworld()).get(0);
        Zombie near = zombie(0, 2);
        Zombie far = zombie(0, 6);
        // Launched along +z from (0, 1, -1), through the near zombie at z 2 toward the far one at
        // z 6.
        weapon.setPos(new Vec3(0, 1, -1));
        weapon.launch(new Vec3(0, 0, 1));
        tick(1);
        // Clears the near zombie's hurt cooldown, so only the weapon's own once-per-target rule
        // can stop a second hit.
        near.invulnerableTime = 0;
        // The near zombie steps ahead into the rest of the path: it is not hit again.
        near.moveTo(0, 0, 10, 0, 0);
        tick(3);
        // Each took one 7-point hit, 20 down to 13, and both caught fire from the level 2 fire
        // aspect.
        assertEquals(13.0F, near.getHealth());
        assertEquals(13.0F, far.getHealth());
        assertTrue(near.isOnFire() && far.isOnFire());
    }

    @Test
    void weaponsFollowTheOwnerIntoAnotherDimensionAndByTeleport() {
        // Summoned at spawn, as in the example: the overworld's spawn chunks stay loaded after the owner leaves.
        summon(owner, "minecraft:diamond_sword");
        summon(owner, "minecraft:iron_axe");
        tick(5);
        ServerLevel nether = server.getLevel(Level.NETHER);
        // Both weapons stay behind in the overworld until the next ticks move them.
        owner.changeDimension(new DimensionTransition(nether, owner.position(), Vec3.ZERO, 0, 0, DimensionTransition.DO_NOTHING));
        tick(100);
        assertEquals(2, weapons(nether).size());
        // After 100 ticks both are in the nether and none remain in the overworld.
        assertTrue(weapons(server.overworld()).isEmpty());
        owner.teleportTo(100, 0, 0);
        // One tick after a 100-block teleport both are back within 4 blocks.
        tick(1);
        for (WeaponEntity weapon : weapons(nether)) assertTrue(weapon.distanceTo(owner) < 4);
        // Too far for their chunk to stay loaded: the next sync loads it and they come back.
        owner.teleportTo(1000, 0, 0);
        tick(200);
        assertEquals(2, weapons(nether).size());
        for (WeaponEntity weapon : weapons(nether)) assertTrue(weapon.distanceTo(owner) < 4);
    }

    @Test
    void aReturningWeaponFollowsItsOwnerIntoAnotherDimension() {
        summon(owner, "minecraft:diamond_sword");
        tick(5);
        WeaponEntity weapon = weapons(server.overworld()).get(0);
        // Launched straight after the 5 warm-up ticks; 5 ticks later it is already on its way
        // back.
        weapon.launch(new Vec3(0, 0, 1));
        tick(5);
        assertEquals(WeaponEntity.STATE_RETURN, weapon.getState());
        ServerLevel nether = server.getLevel(Level.NETHER);
        owner.changeDimension(new DimensionTransition(nether, owner.position(), Vec3.ZERO, 0, 0, DimensionTransition.DO_NOTHING));
        tick(40);
        // After 40 ticks this weapon is the only one in the nether and back to idle.
        assertEquals(List.of(weapon), weapons(nether));
        assertTrue(weapon.isIdle());
    }

    @Test
    void aWeaponWithoutItsOwnerIsRemovedAfter200Ticks() {
        ServerPlayer leaver = login("Leaver");
        summon(leaver, "minecraft:diamond_sword");
        // Removed right after summoning, so the weapon starts with no owner.
        server.getPlayerList().remove(leaver);
        WeaponEntity weapon = weapons(server.overworld()).get(0);
        tick(200);
        // Still present after 200 ticks and gone on the 201st, which pins the limit exactly.
        assertFalse(weapon.isRemoved());
        tick(1);
        assertTrue(weapon.isRemoved());
    }
}
