/*
 * Runs the loaded mod on a server with a client attached to the same owner, and checks behaviour
 * seen from the client side: the kill-attribution key, the visuals of a dash, clone alpha,
 * crosshair picking through the owner's own dog, and the payload codecs. Each test starts from a
 * fresh server, owner and client, with a wolf 1.5 blocks along x tamed by one bone. Rendered
 * output is read back from two places: text from mc.lastFrame(), and geometry from
 * Tesselator.FRAME, keyed by render-type label or texture. Each tick step runs the server before
 * the client.
 */
package com.norvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.Tesselator;
import com.norvavik.client.clone.CloneAlphaBufferSource;
import com.norvavik.client.clone.NorvaVikCloneAlpha;
import com.norvavik.client.explosion.NorvaVikExplosionFXRenderer;
import com.norvavik.client.network.ClientNetworkHandler;
import com.norvavik.client.trail.NorvaVikTrailManager;
import com.norvavik.client.visibility.NorvaVikVisibility;
import com.norvavik.item.ModItems;
import com.norvavik.network.NetworkHandler;
import com.norvavik.network.packet.AssaultPosePayload;
import com.norvavik.network.packet.CloneAlphaPayload;
import com.norvavik.network.packet.DashParticlesPayload;
import com.norvavik.network.packet.ExplosionFXPayload;
import com.norvavik.network.packet.ToggleKillAttributionPayload;
import com.norvavik.network.packet.TrailPayload;
import com.norvavik.network.packet.TriggerWeaponPayload;
import com.norvavik.network.packet.VisibilityPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 20, 24 and the client part of 15: payloads, key I, dash visuals and click-through picking. */
class ClientTest {
    /**
     * Key in Tesselator.FRAME under which the explosion sprite's draws appear.
     */
    private static final String EXPLOSION = "norvavik:textures/particle/simulated_explosion.png";
    private MinecraftServer server;
    private ServerPlayer owner;
    /**
     * Replaced by a fresh attach in withoutAPlayerOrAnEntityNothingChanges after its level is
     * cleared.
     */
    private Minecraft mc;
    private Wolf wolf;

    /**
     * The owner is placed before Minecraft.attach, which takes it. The wolf is spawned before
     * use(), since use() interacts with the wolf field.
     */
    @BeforeEach
    void attachTheClientAndTameAWolf() {
        ModLoader.loadMod(NorvaVikMod.class);
        server = new MinecraftServer();
        owner = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Owner");
        server.getPlayerList().placeNewPlayer(owner);
        mc = Minecraft.attach(server, owner);
        wolf = spawn(EntityType.WOLF, 1.5, 0);
        use(Items.BONE, 1);
    }

    /**
     * Seeds the entity's random before addFreshEntity, so the seed is in place before the entity's
     * first tick.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(server.overworld());
        entity.moveTo(x, 0, z, 0, 0);
        // Seeded so that a zombie's 5% counter skill never fires (no roll under 0.05 in its first 200).
        entity.getRandom().setSeed(56805);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /**
     * Puts one stack of count items in the main hand, then interacts once per item. For example,
     * use(BEEF, 2) feeds the wolf twice from a single stack of two.
     */
    private void use(ItemLike item, int count) {
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        for (int i = 0; i < count; i++) owner.interactOn(wolf, InteractionHand.MAIN_HAND);
    }

    /**
     * Within each step the server tick comes first, then the client tick.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    private String lastMessage() {
        return owner.messages.get(owner.messages.size() - 1).getString();
    }

    /**
     * Tests treat null as nothing drawn under that label and read index 1 as the drawn alpha.
     */
    private static float[] drawn(String label) {
        return Tesselator.FRAME.get(label);
    }

    @Test
    void keyITogglesKillAttributionForTheDogsKills() {
        mc.pressKey("i");
        assertEquals("Kill attribution: on", lastMessage());
        Zombie zombie = spawn(EntityType.ZOMBIE, 3, 0);
        zombie.setHealth(1.0F);
        // A zombie at 1 health dies to one bite, and the owner is credited 5 experience.
        wolf.doHurtTarget(zombie);
        assertEquals(5, owner.totalExperience);
        mc.pressKey("i");
        assertEquals("Kill attribution: off", lastMessage());
        Zombie next = spawn(EntityType.ZOMBIE, 3, 1);
        next.setHealth(1.0F);
        wolf.doHurtTarget(next);
        // Experience stays at 5, so the second kill credited nothing while attribution was off.
        assertEquals(5, owner.totalExperience);
    }

    @Test
    void aDashIsHiddenTiltedExplodesAndLeavesATrailAndParticles() throws InterruptedException {
        use(Items.BEEF, 2);
        Zombie zombie = spawn(EntityType.ZOMBIE, 8, 0);
        boolean hidden = false, tilted = false, trail = false, explosion = false, particles = false;
        for (int i = 0; i < 40; i++) {
            tick(1);
            String frame = mc.lastFrame();
            hidden |= frame.contains("#" + wolf.getId() + " wolf hidden");
            // (?s) lets .* cross the line breaks of a multi-line frame. "tilt [1-9]" requires a
            // tilt value starting with a nonzero digit, so "tilt 12.5" passes while "tilt 0.0"
            // fails.
            tilted |= frame.matches("(?s).*#" + wolf.getId() + " wolf drawn alpha 1\\.00 tilt [1-9].*");
            trail |= drawn("position_color") != null;
            explosion |= drawn(EXPLOSION) != null;
            particles |= mc.particleEngine.particles().size() >= 30;
        }
        assertTrue(hidden && tilted && trail && explosion && particles);
        zombie.discard();
        // The explosion ends on wall-clock time, not on ticks. Sleeping 310 ms and then ticking
        // once renders a frame after its 300 ms are over.
        tick(5);
        Thread.sleep(310);
        tick(1);
        assertNull(drawn(EXPLOSION));

        use(ModItems.REVIVAL_BONE.get(), 1);
        // Cleared so that the hit is not reduced or ignored by the cooldown left from an earlier
        // hit.
        wolf.invulnerableTime = 0;
        wolf.hurt(wolf.damageSources().generic(), 1000);
        tick(1);
        assertTrue(mc.lastFrame().contains("#" + wolf.getId() + " wolf drawn alpha 0.40"));
    }

    /**
     * Aims the owner's eyes at the centre of the target's bounding box. Yaw is atan2(-dx, dz): a
     * target straight along +x gives -90 degrees, one along +z gives 0. Pitch is positive when the
     * target is below the eyes.
     */
    private void lookAt(Entity target) {
        Vec3 dir = target.getBoundingBox().getCenter().subtract(owner.getEyePosition());
        owner.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
        owner.setXRot((float) Math.toDegrees(-Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z))));
        mc.syncWith(owner);
    }

    /**
     * Three cases, all aimed at the owner's own dog. An attack lands on the zombie behind it (20
     * to 19 health) and leaves the wolf at 40. A use places the held stone behind it, emptying the
     * hand. With the dog moved to z 2.5, the use still reaches the ground behind it.
     */
    @Test
    void theCrosshairOnOnesOwnDogPicksWhatIsBehind() {
        Zombie zombie = spawn(EntityType.ZOMBIE, 2.5, 0);
        tick(1);
        lookAt(wolf);
        mc.pressKey("attack");
        // The picked entity is the zombie, not the wolf in front of it.
        assertEquals(zombie.getId(), ((EntityHitResult) mc.hitResult).getEntity().getId());
        assertEquals(19.0F, zombie.getHealth());
        assertEquals(40.0F, wolf.getHealth());

        zombie.discard();
        tick(1);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        lookAt(wolf);
        mc.pressKey("use");
        // The single stone being used up shows that a block was placed through the dog.
        assertTrue(owner.getMainHandItem().isEmpty());
        assertTrue(mc.hitResult instanceof BlockHitResult);

        // The ground behind this dog is past the entity reach (3) but within the block reach (4.5).
        wolf.teleportTo(0, 0, 2.5);
        tick(1);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        lookAt(wolf);
        mc.pressKey("use");
        assertTrue(owner.getMainHandItem().isEmpty());
    }

    /**
     * Encodes into a fresh unpooled buffer and decodes it back.
     */
    @SuppressWarnings("unchecked")
    private static <T> void assertRoundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // Zero bytes left means decode read exactly what encode wrote, no more and no less.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void everyPayloadDecodesToWhatWasSent() {
        // Values include negatives, an id past one byte (300) and fractions that are exact in
        // binary. The singleton payloads must decode to something equal to INSTANCE.
        assertRoundTrip(AssaultPosePayload.STREAM_CODEC, new AssaultPosePayload(7, true, -35.5F));
        assertRoundTrip(CloneAlphaPayload.STREAM_CODEC, new CloneAlphaPayload(300, 0.4F));
        assertRoundTrip(DashParticlesPayload.STREAM_CODEC, new DashParticlesPayload(1.5, -2, 3.25, 0, 0.6, -0.8));
        assertRoundTrip(ExplosionFXPayload.STREAM_CODEC, new ExplosionFXPayload(1, 2, 3, 0, 1, 0, 4.0F));
        assertRoundTrip(TrailPayload.STREAM_CODEC, new TrailPayload(9, 1, -4.5, 64, 0.125));
        assertRoundTrip(VisibilityPayload.STREAM_CODEC, new VisibilityPayload(12, false));
        assertRoundTrip(ToggleKillAttributionPayload.STREAM_CODEC, ToggleKillAttributionPayload.INSTANCE);
        assertRoundTrip(TriggerWeaponPayload.STREAM_CODEC, TriggerWeaponPayload.INSTANCE);
    }

    @Test
    void withoutAPlayerOrAnEntityNothingChanges() {
        int messages = owner.messages.size();
        mc.clearLevel();
        mc.pressKey("i");
        assertEquals(messages, owner.messages.size());
        mc = Minecraft.attach(server, owner);
        ClientNetworkHandler.handleCloneAlpha(new CloneAlphaPayload(99999, 0.5F));
        ClientNetworkHandler.handleTrail(new TrailPayload(99999, 1, 0, 0, 0));
        tick(1);
        assertTrue(mc.lastFrame().contains("#" + wolf.getId() + " wolf drawn alpha 1.00"));
        assertNull(drawn("position_color"));
    }

    @Test
    void visibilityAndAlphaAreClearedWhenTheEntityLeaves() {
        NetworkHandler.sendCloneAlpha(wolf, true);
        tick(1);
        // This is the client's own entity for the wolf's id, separate from the server wolf. The
        // clone flag is checked on it, while the hidden flag is looked up by id.
        Entity copy = mc.level.getEntity(wolf.getId());
        assertTrue(NorvaVikCloneAlpha.isClone(copy));
        assertTrue(mc.lastFrame().contains("#" + wolf.getId() + " wolf drawn alpha 0.50"));
        NetworkHandler.sendVisibility(wolf, false);
        tick(1);
        assertTrue(NorvaVikVisibility.isHidden(wolf.getId()));
        assertTrue(mc.lastFrame().contains("#" + wolf.getId() + " wolf hidden"));
        wolf.discard();
        tick(1);
        // Discarding the wolf clears both flags: the hidden flag by id and the clone flag on the
        // client copy.
        assertFalse(NorvaVikVisibility.isHidden(wolf.getId()));
        assertFalse(NorvaVikCloneAlpha.isClone(copy));
    }

    @Test
    void explosionAlphaFallsFrameByFrameAndEndsAfter300Ms() throws InterruptedException {
        long start = System.nanoTime();
        NorvaVikExplosionFXRenderer.addEffect(0, 1, 3, 0, 0, 1, 2.0F);
        tick(1);
        float first = drawn(EXPLOSION)[1];
        Thread.sleep(Math.max(0, 150 - (System.nanoTime() - start) / 1_000_000));
        tick(1);
        float second = drawn(EXPLOSION)[1];
        // At about 150 ms the alpha must sit strictly between 0.3 and the first reading, so it
        // falls over time rather than dropping at once.
        assertTrue(first > 0.9F && second < first && second > 0.3F, first + " then " + second);
        Thread.sleep(Math.max(0, 310 - (System.nanoTime() - start) / 1_000_000));
        tick(1);
        assertNull(drawn(EXPLOSION));
    }

    @Test
    void trailsKeepAGraceWhenUnseenAndFadeAfterDetaching() {
        NorvaVikTrailManager.startTrail(wolf.getId(), Vec3.ZERO);
        for (int i = 0; i < 4; i++) {
            wolf.teleportTo(1.5 + i, 0, i * 0.5);
            tick(1);
        }
        assertTrue(drawn("position_color")[0] > 0);
        NorvaVikTrailManager.detachTrail(wolf.getId(), 6, 0, 2);
        // Five ticks after detaching, the trail's alpha must be above 0 and below 0.8.
        tick(5);
        float fading = drawn("position_color")[1];
        assertTrue(fading > 0.0F && fading < 0.8F, "fading " + fading);
        tick(6);
        assertNull(drawn("position_color"));

        NorvaVikTrailManager.startTrail(wolf.getId(), Vec3.ZERO);
        for (int i = 0; i < 3; i++) {
            wolf.teleportTo(1.5 + i, 0, 0);
            tick(1);
        }
        wolf.discard();
        tick(2);
        // Still drawn two ticks after the wolf is discarded.
        assertTrue(drawn("position_color") != null);
        tick(10);
        assertNull(drawn("position_color"));
    }

    @Test
    void cloneAlphaScalesEveryVertexAlpha() {
        // Cleared so the key-set check below sees only this test's draw.
        Tesselator.FRAME.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/wolf.png");
        var consumer = new CloneAlphaBufferSource(buffers, 0.4F).getBuffer(RenderType.entityTranslucent(texture));
        for (int i = 0; i < 4; i++) consumer.addVertex(0, i, 0).setColor(255, 255, 255, 200);
        // Flushes the batch, which is what puts the vertices into Tesselator.FRAME.
        buffers.endBatch();
        // Each vertex alpha of 200 is scaled by 0.4 to 80, read back as 80 / 255, about 0.3137.
        assertEquals(80 / 255.0F, drawn(texture.toString())[1], 1.0E-4);
        // The wrapper draws under the texture's own key and adds no other key.
        assertEquals(List.of(texture.toString()), List.copyOf(Tesselator.FRAME.keySet()));
    }
}
