package com.norvavik.client.trail;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * A ribbon through an entity's recent positions (plus the start offset), drawn as camera-facing
 * quads. Attached, it sheds points older than POINT_LIFETIME_TICKS; detached, it ends at the detach
 * point and fades out over FADE_TICKS, then asks to be removed. Times are game ticks.
 */
public class NorvaVikTrail {
    private static final int POINT_LIFETIME_TICKS = 10;
    private static final int GRACE_TICKS = 10;
    private static final int FADE_TICKS = 10;
    private static final float HALF_WIDTH = 0.3F;
    private static final float HEAD_ALPHA = 0.8F;
    private static final int RGB = 0xB0E0FF;
    // Moves shorter than this (0.05 blocks) add no point, so a resting entity leaves no zero-length segments.
    private static final double MIN_STEP_SQ = 0.0025D;

    private final List<Point> points = new ArrayList<>();
    private Vec3 offset = Vec3.ZERO;
    private long lastSeenTime;
    private long renderTime;
    // -1 while attached.
    private long detachTime = -1;

    /** The id keys the trail in the manager; the entity itself is handed to render. */
    public NorvaVikTrail(int entityId) {
    }

    public void start(long gameTime, Vec3 offset) {
        this.points.clear();
        this.offset = offset;
        this.lastSeenTime = gameTime;
        this.renderTime = gameTime;
        this.detachTime = -1;
    }

    /** Ends the ribbon at the point. The fade counts from the last rendered frame's game time. */
    public void detach(Vec3 point) {
        this.points.add(new Point(point, this.renderTime));
        this.detachTime = this.renderTime;
    }

    /** True while the entity was seen (or the trail started) at most GRACE_TICKS ago. */
    public boolean isWithinGrace(long gameTime) {
        return gameTime - this.lastSeenTime <= GRACE_TICKS;
    }

    public boolean shouldBeRemoved() {
        return this.detachTime >= 0 && this.renderTime - this.detachTime >= FADE_TICKS;
    }

    public void render(@Nullable Entity entity, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level.getGameTime();
        this.renderTime = now;
        if (entity != null) {
            this.lastSeenTime = now;
            // The body's middle, interpolated like the rendered entity.
            Vec3 pos = new Vec3(Mth.lerp(partialTicks, entity.xo, entity.getX()),
                    Mth.lerp(partialTicks, entity.yo, entity.getY()) + entity.getBbHeight() * 0.5D,
                    Mth.lerp(partialTicks, entity.zo, entity.getZ())).add(this.offset);
            if (this.points.isEmpty() || this.points.get(this.points.size() - 1).pos.distanceToSqr(pos) > MIN_STEP_SQ) {
                this.points.add(new Point(pos, now));
            }
        }
        if (this.detachTime < 0) {
            this.points.removeIf(p -> now - p.time > POINT_LIFETIME_TICKS);
        }
        float fade = this.detachTime < 0 ? 1.0F : 1.0F - (now + partialTicks - this.detachTime) / FADE_TICKS;
        if (this.points.size() < 2 || fade <= 0.0F) {
            return;
        }

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f pose = new Matrix4f();
        int last = this.points.size() - 1;
        boolean drawn = false;
        for (int i = 1; i <= last; i++) {
            // Alpha runs from 0 at the tail to HEAD_ALPHA at the head, times the detach fade.
            drawn |= addSegment(buf, pose, cam, this.points.get(i - 1).pos, this.points.get(i).pos, HALF_WIDTH,
                    argb(HEAD_ALPHA * fade * (i - 1) / last, RGB), argb(HEAD_ALPHA * fade * i / last, RGB));
        }
        // An empty buffer cannot be built, so a ribbon seen wholly end-on is not drawn.
        if (drawn) {
            BufferUploader.drawWithShader(buf.buildOrThrow());
        }
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    /**
     * Adds one quad from a to b, widened sideways so that it faces the camera, coloured colorA at a
     * and colorB at b. A segment seen end-on has no width and adds nothing: false is returned.
     */
    public static boolean addSegment(VertexConsumer buf, Matrix4f pose, Vec3 cam, Vec3 a, Vec3 b, float halfWidth, int colorA, int colorB) {
        Vec3 side = b.subtract(a).cross(a.add(b).scale(0.5D).subtract(cam));
        if (side.lengthSqr() < 1.0E-10D) {
            return false;
        }
        side = side.normalize().scale(halfWidth);
        Vec3 ra = a.subtract(cam);
        Vec3 rb = b.subtract(cam);
        buf.addVertex(pose, (float) (ra.x - side.x), (float) (ra.y - side.y), (float) (ra.z - side.z)).setColor(colorA);
        buf.addVertex(pose, (float) (rb.x - side.x), (float) (rb.y - side.y), (float) (rb.z - side.z)).setColor(colorB);
        buf.addVertex(pose, (float) (rb.x + side.x), (float) (rb.y + side.y), (float) (rb.z + side.z)).setColor(colorB);
        buf.addVertex(pose, (float) (ra.x + side.x), (float) (ra.y + side.y), (float) (ra.z + side.z)).setColor(colorA);
        return true;
    }

    /** Packs an alpha in [0, 1] with an RGB colour as ARGB. */
    public static int argb(float alpha, int rgb) {
        return (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24 | rgb;
    }

    private record Point(Vec3 pos, long time) {
    }
}
