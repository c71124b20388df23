/*
 * Checks the tamed wolf's server-side rules by ticking a server with no client attached. The rules
 * covered are health on taming and its registration, feeding, regeneration, damage cut by type,
 * immunity to attacks, alloy and revival bones, and the bonuses from hitting. Each test tames a
 * wolf at x 3 with one bone. hurt() clears the hit cooldown and returns the health lost, which is
 * how the damage cuts are measured.
 */
package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvavik.core.NorvaVikPetSavedData;
import com.norvavik.item.ModItems;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 10: the super dog's stats, bones and damage rules, through the mod as loaded. */
class DogTest {
    private MinecraftServer server;
    private ServerPlayer owner;
    private Wolf wolf;

    @BeforeEach
    void tameAWolf() {
        ModLoader.loadMod(NorvaVikMod.class);
        server = new MinecraftServer();
        owner = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Owner");
        server.getPlayerList().placeNewPlayer(owner);
        wolf = EntityType.WOLF.create(server.overworld());
        wolf.moveTo(3, 0, 0, 0, 0);
        server.overworld().addFreshEntity(wolf);
        use(Items.BONE, 1);
    }

    /**
     * Unlike ClientTest.use, this interacts only once whatever the count; count only sets the
     * stack size.
     */
    private void use(ItemLike item, int count) {
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        owner.interactOn(wolf, InteractionHand.MAIN_HAND);
    }

    /**
     * Returns health before minus health after, for example 10 generic damage to 7 lost.
     */
    private float hurt(net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> type, float amount) {
        wolf.invulnerableTime = 0;
        float before = wolf.getHealth();
        wolf.hurt(wolf.damageSources().source(type), amount);
        return before - wolf.getHealth();
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void tamingMakesARegisteredSavedSuperDog() {
        assertEquals(40.0F, wolf.getMaxHealth());
        assertEquals(40.0F, wolf.getHealth());
        assertTrue(wolf.isOwnedBy(owner));
        assertTrue(NorvaVikPetSavedData.get(server).petsOf(owner.getUUID()).containsKey(wolf.getUUID()));
    }

    @Test
    void feedingRaisesMaxHealthUpToTheCapThenVanilla() {
        // One interaction here plus two below make three feedings. They leave max and current
        // health at 55 and use up all three beef.
        use(Items.BEEF, 3);
        owner.interactOn(wolf, InteractionHand.MAIN_HAND);
        owner.interactOn(wolf, InteractionHand.MAIN_HAND);
        assertEquals(55.0F, wolf.getMaxHealth());
        assertEquals(55.0F, wolf.getHealth());
        assertTrue(owner.getMainHandItem().isEmpty());
    }

    @Test
    void regenerationHealsAFractionEachInterval() {
        hurt(DamageTypes.GENERIC, 20);
        float before = wolf.getHealth();
        tick(20);
        // The wolf took 14 from 20 generic damage (a 30% cut), so it is at 26. One 20-tick
        // interval later it has healed 2% of 40, which is 0.8, reaching 26.8.
        assertEquals(before + 40.0F * 0.02F, wolf.getHealth(), 1.0E-4);
    }

    @Test
    void damageCategoriesAndOwnerImmunity() {
        // Generic 10 loses 7 (a 30% cut), fire 10 loses 4 (a 60% cut), and fall 30 loses 15
        // (half).
        assertEquals(7.0F, hurt(DamageTypes.GENERIC, 10), 1.0E-4);
        assertEquals(4.0F, hurt(DamageTypes.ON_FIRE, 10), 1.0E-4);
        assertEquals(15.0F, hurt(DamageTypes.FALL, 30), 1.0E-4);
        wolf.setHealth(wolf.getMaxHealth());
        wolf.invulnerableTime = 0;
        owner.attack(wolf);
        ServerPlayer stranger = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Stranger");
        server.getPlayerList().placeNewPlayer(stranger);
        wolf.invulnerableTime = 0;
        stranger.attack(wolf);
        // After both the owner's and the stranger's attacks, health is still at its maximum.
        assertEquals(wolf.getMaxHealth(), wolf.getHealth());
    }

    @Test
    void alloyBoneStagesCapAtThree() {
        use(ModItems.ALLOY_BONE.get(), 1);
        use(ModItems.ALLOY_BONE.get(), 1);
        // After two alloy bones, 10 generic damage loses only 4.9.
        assertEquals(4.9F, hurt(DamageTypes.GENERIC, 10), 1.0E-4);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        tick(5);
        // Within 5 ticks, the wolf holds the diamond sword that the owner holds.
        assertEquals(Items.DIAMOND_SWORD, wolf.getMainHandItem().getItem());
        use(ModItems.ALLOY_BONE.get(), 1);
        use(ModItems.ALLOY_BONE.get(), 1);
        // One bone is left in the hand: at stage 3 the last bone is not taken.
        assertEquals(1, owner.getMainHandItem().getCount());
        assertEquals("Alloy bone stage 3", owner.messages.get(owner.messages.size() - 1).getString());
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        tick(5);
        // 4 base attack damage plus 30% of the iron sword's 6 gives 5.8.
        assertEquals(4.0 + 6.0 * 0.3, wolf.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);

        // Restarted, the dog loads without its transient modifiers; the owner holding the same sword gives them back.
        server.stop();
        server = new MinecraftServer(server);
        owner = new ServerPlayer(server, server.overworld(), owner.getUUID(), "Owner");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        server.getPlayerList().placeNewPlayer(owner);
        tick(10);
        assertEquals(4.0 + 6.0 * 0.3, wolf.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
    }

    @Test
    void revivalBoneSavesOnceAndTheOwnerPays() {
        use(ModItems.REVIVAL_BONE.get(), 1);
        // The lethal hit leaves the wolf alive at 1 health and invulnerable. The owner pays 6 of
        // its 20 health, ending at 14, and the invulnerability is gone by tick 605.
        hurt(DamageTypes.GENERIC, 1000);
        assertTrue(wolf.isAlive());
        assertEquals(1.0F, wolf.getHealth());
        assertTrue(wolf.isInvulnerable());
        assertEquals(14.0F, owner.getHealth(), 1.0E-4);
        tick(605);
        assertFalse(wolf.isInvulnerable());
    }

    @Test
    void dogHitsGainTempHealthVoidBonusAndVulnerability() {
        Zombie zombie = EntityType.ZOMBIE.create(server.overworld());
        zombie.moveTo(30, 0, 0, 0, 0);
        // Seeded so that its 5% counter skill never fires (no roll under 0.05 in its first 200).
        zombie.getRandom().setSeed(56805);
        server.overworld().addFreshEntity(zombie);
        wolf.doHurtTarget(zombie);
        // The first hit deals 4 plus 0.02, taking the zombie from 20 to 15.98, and raises the
        // wolf's max health to 41.
        assertEquals(20.0F - 4.0F - 0.02F, zombie.getHealth(), 1.0E-4);
        assertEquals(41.0F, wolf.getMaxHealth());
        zombie.invulnerableTime = 0;
        float before = zombie.getHealth();
        wolf.doHurtTarget(zombie);
        // The second hit deals more than 4 × 1.005 = 4.02, and max health reaches 42.
        assertTrue(before - zombie.getHealth() > 4.0F * 1.005F);
        assertEquals(42.0F, (float) wolf.getAttributeValue(Attributes.MAX_HEALTH));
        tick(200);
        // After 200 ticks the added max health is gone, back to 40.
        assertEquals(40.0F, wolf.getMaxHealth());
    }
}
