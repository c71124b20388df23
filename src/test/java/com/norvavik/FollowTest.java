/*
 * Tests following and the pet registry on a server with no client: dogs follow the owner, are
 * fetched from unloaded chunks, cross dimensions only with the owner, return from the saved
 * registry after a restart, and are reported lost when gone. Each test tames one wolf at x 3, and
 * the server stops after each test. Extra tame dogs come from dog(), which keeps them at their
 * exact height, so assertAt can compare coordinates exactly. travel() moves an entity to another
 * level at the same position.
 */
package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvavik.core.NorvaVikPetSavedData;
import com.norvavik.core.NorvaVikPetSavedData.PetEntry;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 16 to 18: following the owner, dimension rules and the saved pet registry, through the mod as loaded. */
class FollowTest {
    /**
     * Tag that marks a wolf as a clone. Clones are left behind by following, yet may change
     * dimension on their own.
     */
    private static final String CLONE_TAG = "norvavik_clone";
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
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
        owner.interactOn(wolf, InteractionHand.MAIN_HAND);
    }

    /** Clears the mod's per-server maps, so no pending fetch outlives its test. */
    @AfterEach
    void stopTheServer() {
        server.stop();
    }

    /** A tame dog joining the level, as one loaded with its chunk; it floats where it is put. */
    private Wolf dog(Wolf dog, double x, double y, double z) {
        dog.moveTo(x, y, z, 0, 0);
        // Tamed before joining the level, so it joins already owned.
        dog.tame(owner);
        dog.setNoGravity(true);
        server.overworld().addFreshEntity(dog);
        return dog;
    }

    private Wolf dog(double x, double y, double z) {
        return dog(EntityType.WOLF.create(server.overworld()), x, y, z);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** One tick that is also the owner's once-a-second check. */
    private void secondTick() {
        // Set to 19 so that the tick below brings it to 20, one full second.
        owner.tickCount = 19;
        server.tickServer();
    }

    private static Entity travel(Entity entity, ServerLevel to) {
        // Uses zero velocity and no post-transition action. The tests read a null result as a
        // refused move.
        return entity.changeDimension(new DimensionTransition(to, entity.position(), Vec3.ZERO, 0, 0, DimensionTransition.DO_NOTHING));
    }

    private static void assertAt(Entity entity, double x, double y, double z) {
        // Compared as one list, so all three coordinates must match exactly; the entity's toString
        // is the failure message.
        assertEquals(List.of(x, y, z), List.of(entity.getX(), entity.getY(), entity.getZ()), entity.toString());
    }

    @Test
    void dogFollowsAndIsFetchedFromItsUnloadedChunkThroughATicketAfterTheOwnerTeleports() {
        // The first teleport is close enough that plain following brings the wolf within 3.5
        // blocks horizontally. After the jump to 1000, the wolf's chunk is still loaded one tick
        // later, holding the same instance. After 19 more ticks, one full second, the wolf stands
        // exactly on the owner.
        owner.teleportTo(60, 0, 0);
        tick(20);
        assertTrue(Math.abs(wolf.getX() - 60) <= 3.5 && Math.abs(wolf.getZ()) <= 3.5 && wolf.getY() == 0, wolf.position().toString());
        owner.teleportTo(1000, 0, 0);
        tick(1);
        assertNotNull(server.overworld().getChunkSource().getChunkNow(wolf.chunkPosition().x, wolf.chunkPosition().z));
        assertSame(wolf, server.overworld().getEntity(wolf.getUUID()));
        tick(19);
        assertAt(wolf, 1000, 0, 0);
    }

    @Test
    void dogFollowsThroughDimensionsAndBackAfterRespawnWithOnePassPerCrossing() {
        ServerLevel nether = server.getLevel(Level.NETHER);
        // The wolf follows the owner into the nether but cannot go back alone. After the owner
        // dies and respawns in the overworld, the wolf is back there too, and again cannot leave
        // alone.
        travel(owner, nether);
        assertSame(nether, wolf.level());
        assertNull(travel(wolf, server.overworld()));
        owner.hurt(owner.damageSources().generic(), 1000);
        server.getPlayerList().respawn(owner);
        assertSame(server.overworld(), wolf.level());
        assertNull(travel(wolf, nether));
        assertSame(server.overworld(), wolf.level());
    }

    @Test
    void tameDogsCannotChangeDimensionOnTheirOwnButWildWolvesAndClonesCan() {
        ServerLevel nether = server.getLevel(Level.NETHER);
        Wolf wild = EntityType.WOLF.create(server.overworld());
        wild.moveTo(5, 0, 0, 0, 0);
        server.overworld().addFreshEntity(wild);
        Wolf clone = dog(7, 0, 0);
        clone.addTag(CLONE_TAG);
        assertNull(travel(wolf, nether));
        assertSame(server.overworld(), wolf.level());
        assertSame(nether, travel(wild, nether).level());
        assertSame(nether, travel(clone, nether).level());
    }

    @Test
    void registryIsRestoredAtLoginAfterARestartAndTheDogFetched() {
        // Joins out of the spawn chunks, so only the restored registry's ticket loads it again.
        Wolf far = dog(60, 0, 0);
        // After the restart the owner logs in at x 1000. Within 40 ticks the dog is fetched onto
        // the owner's exact position.
        server.stop();
        server = new MinecraftServer(server);
        owner = new ServerPlayer(server, server.overworld(), owner.getUUID(), "Owner");
        owner.moveTo(1000, 0, 0, 0, 0);
        server.getPlayerList().placeNewPlayer(owner);
        tick(40);
        assertAt(far, 1000, 0, 0);
    }

    @Test
    void distanceBandsAreHorizontal() {
        // The owner stands on stone at y 100. near is 39 blocks away horizontally yet about 107 in
        // 3D, and stays put, because only the horizontal distance counts. diagonal, about 42.4
        // away, is moved to (0.5, 0, 0.5). far, at 100, is put on the owner.
        server.overworld().setBlockAndUpdate(new BlockPos(0, 99, 0), Blocks.STONE.defaultBlockState());
        owner.teleportTo(0, 100, 0);
        Wolf near = dog(39, 0, 0);
        Wolf diagonal = dog(30, 0, 30);
        Wolf far = dog(100, 0, 0);
        secondTick();
        assertAt(near, 39, 0, 0);
        assertAt(diagonal, 0.5, 0, 0.5);
        assertAt(far, 0, 100, 0);
    }

    @Test
    void safeSpotSearchGoesDownFromAirUpFromStoneElseToTheOwner() {
        owner.setNoGravity(true);
        owner.teleportTo(0, 50, 0);
        // floating is in the air 60 blocks away and lands on the ground at y 0. buried starts
        // below the ground and is raised to y 0. above has no spot found and goes to the owner.
        Wolf floating = dog(60, 20, 0);
        Wolf buried = dog(-60, -10, 0);
        Wolf above = dog(0, 60, 60);
        secondTick();
        assertAt(floating, 0.5, 0, 0.5);
        assertAt(buried, 0.5, 0, 0.5);
        // Placed on the owner in the air, then it falls half a block in its own tick.
        assertAt(above, 0, 49.5, 0);
    }

    @Test
    void dogGoneWithoutDyingIsReportedLostWithItsLastCoordinatesAfterTenMisses() {
        // The dog is discarded rather than killed. For nine seconds nothing is reported and the
        // registry keeps it. In the tenth second the lost-dog message gives its last coordinates,
        // and the entry is removed.
        Wolf gone = dog(20, 0, 5);
        gone.discard();
        tick(20 * 9);
        assertTrue(owner.messages.isEmpty());
        assertTrue(NorvaVikPetSavedData.get(server).petsOf(owner.getUUID()).containsKey(gone.getUUID()));
        tick(20);
        assertEquals("狗丢失。最后的坐标：20, 0, 5（minecraft:overworld）（不准确，真实情况以实际为准）",
                owner.messages.get(owner.messages.size() - 1).getString());
        assertTrue(!NorvaVikPetSavedData.get(server).petsOf(owner.getUUID()).containsKey(gone.getUUID()));
    }

    @Test
    void aDogGoneAfterItsOwnerTeleportedIsReportedToItsOwnerNotToAnotherPlayer() {
        // other joins first and the owner rejoins after it. The owner teleports away once the dog
        // is gone. Within 60 ticks only the owner receives the lost-dog message.
        ServerPlayer other = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Other");
        server.getPlayerList().placeNewPlayer(other);
        // The owner logs in again, so the other player ticks first.
        server.getPlayerList().remove(owner);
        owner = new ServerPlayer(server, server.overworld(), owner.getUUID(), "Owner");
        server.getPlayerList().placeNewPlayer(owner);
        Wolf gone = dog(20, 0, 5);
        tick(1);
        gone.discard();
        owner.teleportTo(500, 0, 0);
        tick(60);
        assertTrue(other.messages.isEmpty());
        assertEquals("狗丢失。最后的坐标：20, 0, 5（minecraft:overworld）（不准确，真实情况以实际为准）",
                owner.messages.get(owner.messages.size() - 1).getString());
    }

    @Test
    void sittingPassengerAndCloneDogsAreLeftBehind() {
        Wolf sitting = dog(60, 0, 0);
        sitting.setOrderedToSit(true);
        // The anonymous subclass only reports being a passenger, with no vehicle.
        Wolf passenger = dog(new Wolf(EntityType.WOLF, server.overworld()) {
            @Override
            public boolean isPassenger() { return true; }
        }, 0, 0, 60);
        Wolf clone = dog(-60, 0, 0);
        clone.addTag(CLONE_TAG);
        // Each of the three dogs is 60 blocks away, yet the check moves none of them, and none
        // follows the owner into the nether.
        secondTick();
        assertAt(sitting, 60, 0, 0);
        assertAt(passenger, 0, 0, 60);
        assertAt(clone, -60, 0, 0);
        travel(owner, server.getLevel(Level.NETHER));
        for (Wolf left : List.of(sitting, passenger, clone)) assertSame(server.overworld(), left.level());
    }

    @Test
    void savedRegistryRoundTripsAndRemovalClearsADogUnderEveryOwner() {
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), shared = UUID.randomUUID();
        NorvaVikPetSavedData data = NorvaVikPetSavedData.get(server);
        // The shared dog is registered under both owners. A single remove(shared) drops it from
        // both. After a restart, first keeps a and b with their dimensions and chunk coordinates,
        // and second has nothing.
        data.upsert(first, a, Level.OVERWORLD, new ChunkPos(1, 2));
        data.upsert(first, b, Level.NETHER, new ChunkPos(-3, 4));
        data.upsert(first, shared, Level.OVERWORLD, new ChunkPos(0, 0));
        data.upsert(second, shared, Level.NETHER, new ChunkPos(5, 5));
        data.remove(shared);
        server.stop();
        NorvaVikPetSavedData loaded = NorvaVikPetSavedData.get(new MinecraftServer(server));
        assertEquals(Map.of(a, new PetEntry(Level.OVERWORLD, 1, 2), b, new PetEntry(Level.NETHER, -3, 4)), loaded.petsOf(first));
        assertTrue(loaded.petsOf(second).isEmpty());
    }
}
