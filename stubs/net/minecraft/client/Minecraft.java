// Stand-in for Minecraft's client (single player): one player's view of the world, kept in step with the server each tick.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.core.BlockPos;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;

/**
 * The methods attach, syncWith, handlePacket, pressKey and lastFrame belong to this stub alone;
 * the real Minecraft class has none of them, and its client learns of the world through network
 * packets.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Object screen;
    @Nullable public HitResult hitResult;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    private final MinecraftServer server;

    private Minecraft(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Gives null until attach runs, whereas the real Minecraft sets its instance while the client
     * starts.
     */
    @Nullable
    public static Minecraft getInstance() { return instance; }

    /** Attaches the single-player client to this server player (the first player). */
    public static Minecraft attach(MinecraftServer server, ServerPlayer serverPlayer) {
        instance = new Minecraft(server);
        instance.syncWith(serverPlayer);
        return instance;
    }

    public MinecraftServer getSingleplayerServer() { return server; }

    /** Copies of the server's entities are made, updated and removed; the local player mirrors the server player. */
    public void syncWith(ServerPlayer serverPlayer) {
        if (level == null || level.serverLevel() != serverPlayer.serverLevel()) {
            clearLevel();
            level = new ClientLevel(serverPlayer.serverLevel());
            player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getScoreboardName());
            player.setId(serverPlayer.getId());
            level.addFreshEntity(player);
        }
        // The local player is moved to the server player's place here, whereas in the real game
        // the client moves its own player and reports that to the server.
        player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        player.yBodyRot = serverPlayer.yBodyRot;
        player.setItemInHand(InteractionHand.MAIN_HAND, serverPlayer.getMainHandItem());
        List<Integer> seen = new ArrayList<>();
        for (Entity entity : serverPlayer.serverLevel().getAllEntities()) {
            // Other players get no copies, though the real client shows them.
            if (entity == serverPlayer || entity instanceof net.minecraft.world.entity.player.Player) continue;
            seen.add(entity.getId());
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                addCopy(entity);
                continue;
            }
            List<SynchedEntityData.DataValue<?>> dirty = entity.getEntityData().packDirty();
            if (dirty != null) copy.getEntityData().assignValues(dirty);
            copy.lerpTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), 3);
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
                livingCopy.yBodyRot = living.yBodyRot;
                livingCopy.setItemInHand(InteractionHand.MAIN_HAND, living.getMainHandItem());
            }
        }
        for (Entity copy : level.getAllEntities()) {
            if (copy != player && !seen.contains(copy.getId())) level.removeEntity(copy);
        }
    }

    private void addCopy(Entity entity) {
        Entity copy = entity.getType().create(level);
        if (copy == null) return;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        entity.getEntityData().packDirty();
        List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        if (values != null) copy.getEntityData().assignValues(values);
        copy.getTags().addAll(entity.getTags());
        level.addFreshEntity(copy);
    }

    /** Applies a vanilla entity packet sent by the server. */
    public void handlePacket(Packet<?> packet) {
        if (level == null) return;
        if (packet instanceof ClientboundRemoveEntitiesPacket remove) {
            for (int id : remove.entityIds()) {
                Entity copy = level.getEntity(id);
                if (copy != null) level.removeEntity(copy);
            }
        } else if (packet instanceof ClientboundAddEntityPacket add) {
            if (level.getEntity(add.id()) == null) addCopy(add.entity());
        } else if (packet instanceof ClientboundSetEntityDataPacket data) {
            Entity copy = level.getEntity(data.id());
            if (copy != null) copy.getEntityData().assignValues(data.packedItems());
        }
    }

    private static final int FULL_BRIGHT = 0xF000F0;
    private final LivingEntityRenderer<LivingEntity, Object> livingRenderer = new LivingEntityRenderer<>(new EntityRendererProvider.Context());
    private final Map<Integer, Float> frameTilt = new LinkedHashMap<>();
    private final Map<Integer, float[]> frameDrawn = new LinkedHashMap<>();

    /** Presses a key for one client tick: attack, use, or a registered key by its last name part (i). */
    public void pressKey(String name) {
        KeyMapping key = switch (name) {
            case "attack" -> options.keyAttack;
            case "use" -> options.keyUse;
            default -> RegisterKeyMappingsEvent.KEYS.values().stream()
                    .filter(k -> k.getName().endsWith(name) || name.equals("i") && k.getName().contains("toggle")).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no key " + name));
        };
        key.setDown(true);
        tick();
        key.setDown(false);
    }

    /** One client tick: keys, client entities, particles, ClientTickEvent.Post, then one frame. */
    public void tick() {
        // Without a world (after leaving it) only the tick event runs.
        if (level == null || player == null) {
            // Only ClientTickEvent.Post is posted, whereas NeoForge also posts ClientTickEvent.Pre
            // before each client tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            return;
        }
        while (options.keyAttack.consumeClick()) useKey(0, options.keyAttack);
        while (options.keyUse.consumeClick()) useKey(1, options.keyUse);
        // The local player is skipped, though the real client ticks it along with the other
        // entities.
        for (Entity entity : level.getAllEntities()) if (entity != player) entity.tick();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // One frame follows each tick at partial tick 1.0, whereas the real client draws frames
        // apart from its ticks, at partial ticks between 0 and 1.
        renderFrame();
    }

    /** Leaves the world (the player logs out): the client copies are removed, no level and no player are left. */
    public void clearLevel() {
        if (level != null) for (Entity entity : level.getAllEntities()) level.removeEntity(entity);
        level = null;
        player = null;
        hitResult = null;
    }

    /** Picks along the view (entities within reach, then blocks), posts the key event, then acts on hitResult on the server. */
    private void useKey(int button, KeyMapping key) {
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        BlockHitResult block = level.clip(new ClipContext(eye, eye.add(view.scale(player.blockInteractionRange())), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 reach = eye.add(view.scale(player.entityInteractionRange()));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, player, eye, reach,
                new AABB(eye, reach).inflate(1.0), Entity::isPickable);
        hitResult = entity != null && eye.distanceToSqr(entity.getLocation()) < eye.distanceToSqr(block.getLocation()) ? entity : block;
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND)).isCanceled()) return;
        // The server player is acted on directly instead of through the packets the real client
        // sends.
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) return;
        if (hitResult instanceof EntityHitResult hit) {
            Entity target = serverPlayer.level().getEntity(hit.getEntity().getId());
            if (target == null) return;
            if (button == 0) serverPlayer.attack(target);
            else serverPlayer.interactOn(target, InteractionHand.MAIN_HAND);
        } else if (button == 1 && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && serverPlayer.getMainHandItem().getItem() instanceof BlockItem item) {
            // Placed on the face the ray came through: the block just before the hit point.
            Vec3 before = hit.getLocation().subtract(view.scale(0.05));
            BlockPos pos = BlockPos.containing(before.x, before.y, before.z);
            ((ServerLevel) serverPlayer.level()).setBlockAndUpdate(pos, item.getBlock().defaultBlockState());
            serverPlayer.getMainHandItem().consume(1, serverPlayer);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderFrame() {
        Tesselator.FRAME.clear();
        frameTilt.clear();
        frameDrawn.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player) continue;
            PoseStack poseStack = new PoseStack();
            if (entity instanceof LivingEntity living) {
                // Drawn at full brightness, whereas the real renderer uses the light at the
                // entity's position.
                livingRenderer.render(living, living.getYRot(), 1.0F, poseStack, buffers, FULL_BRIGHT);
                buffers.endBatch();
                float[] drawn = Tesselator.FRAME.remove(livingRenderer.getTextureLocation(living).toString());
                if (drawn != null) frameDrawn.put(entity.getId(), drawn);
                Quaternionf rotation = poseStack.last().pose().getNormalizedRotation(new Quaternionf());
                frameTilt.put(entity.getId(), (float) Math.toDegrees(2 * Math.acos(Math.min(1.0, Math.abs(rotation.w)))));
            } else {
                EntityRenderer renderer = EntityRenderersEvent.RENDERERS.get(entity.getType());
                if (renderer != null) renderer.render(entity, entity.getYRot(), 1.0F, poseStack, buffers, FULL_BRIGHT);
            }
        }
        buffers.endBatch();
        Camera camera = gameRenderer.getMainCamera();
        particleEngine.render(camera, 1.0F);
        // Only the AFTER_PARTICLES stage is posted, whereas NeoForge posts an event for each of
        // its stages.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(),
                camera, new DeltaTracker(1.0F)));
    }

    /** The last frame: each client entity drawn (alpha, tilt) or hidden, every other batch's quads, and the particles. */
    public String lastFrame() {
        StringBuilder sb = new StringBuilder();
        if (level != null) for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity) || entity == player) continue;
            float[] drawn = frameDrawn.get(entity.getId());
            sb.append(String.format(java.util.Locale.ROOT, "frame: #%d %s %s tilt %.1f%n", entity.getId(), entity.getType(),
                    drawn == null ? "hidden" : String.format(java.util.Locale.ROOT, "drawn alpha %.2f", drawn[1]),
                    frameTilt.getOrDefault(entity.getId(), 0.0F)));
        }
        Tesselator.FRAME.forEach((label, q) -> sb.append(String.format(java.util.Locale.ROOT, "frame: %s quads %d alpha %.2f%n", label, (int) q[0], q[1])));
        sb.append("frame: particles ").append(particleEngine.particles().size()).append(System.lineSeparator());
        return sb.toString();
    }
}
