/*
 * Draws short-lived explosion sprites on the client. addEffect queues a position, facing normal,
 * radius and start time. At the AFTER_PARTICLES stage the renderer drops effects at least 300 ms
 * old, then batches the rest into one quad buffer drawn in a single call. Each quad is centred on
 * its effect, lies in the plane perpendicular to the normal, samples one of three rows of the
 * texture sheet by age, and fades by computeAlpha. Blend, depth-write and cull state are changed
 * for the draw and reset afterwards.
 */
package com.norvavik.client.explosion;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.norvavik.NorvaVikMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = NorvaVikMod.MODID, value = Dist.CLIENT)
public class NorvaVikExplosionFXRenderer {
    // Uses our dedicated animated sheet (3 vertically stacked frames)
    private static final ResourceLocation EXPLOSION_TEXTURE = ResourceLocation.fromNamespaceAndPath(NorvaVikMod.MODID, "textures/particle/simulated_explosion.png");

    // Total time = 3 frames * 100 ms = 300 ms
    private static final long FRAME_DURATION_MS = 100L;
    private static final int FRAME_COUNT = 3;

    /**
     * Opacity at the start of each frame; computeAlpha blends from one entry to the next and fades
     * the last one down to zero.
     */
    private static final float[] FRAME_START_ALPHAS = {1.0f, 0.8f, 0.6f};

    private static final double SIZE_CORRECTION = 1.3061224489795917; // scales radius to the quad's half size

    private static final List<ExplosionEffect> EFFECTS = new ArrayList<>();

    private NorvaVikExplosionFXRenderer() {}

    public static void addEffect(double x, double y, double z, double nx, double ny, double nz, float radius) {
        EFFECTS.add(new ExplosionEffect(x, y, z, nx, ny, nz, radius, System.nanoTime()));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so without this check every effect would be drawn
        // several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (EFFECTS.isEmpty()) return;

        long now = System.nanoTime();
        Iterator<ExplosionEffect> it = EFFECTS.iterator();
        while (it.hasNext()) {
            ExplosionEffect e = it.next();
            long dt = elapsedMs(e, now);
            // Lifetime is FRAME_COUNT * FRAME_DURATION_MS = 300 ms, so an effect exactly 300 ms
            // old is already dropped.
            if (dt >= FRAME_COUNT * FRAME_DURATION_MS) it.remove();
        }
        // Checked again after pruning, so no buffer is begun when every effect has just expired.
        if (EFFECTS.isEmpty()) return;

        // The camera position is subtracted from each effect's coordinates below, so vertices stay
        // small, precise floats even far from the world origin.
        Vec3 cam = event.getCamera().getPosition();
        Matrix4f pose = event.getPoseStack().last().pose();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Depth testing still hides the sprite behind solid blocks, but with depth writes off the
        // translucent quads do not block one another.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull(); // quads are oriented along the normal and must be visible from both sides
        RenderSystem.setShader(GameRenderer::getPositionColorTexLightmapShader);

        RenderSystem.setShaderTexture(0, EXPLOSION_TEXTURE);

        BufferBuilder buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);

        for (ExplosionEffect e : EFFECTS) {
            long elapsed = elapsedMs(e, now);
            float alpha = computeAlpha(elapsed);
            if (alpha <= 0.001f) continue;

            // Frame index and UV v-range for vertical segmentation
            int frame = (int) (elapsed / FRAME_DURATION_MS);
            if (frame < 0) frame = 0;
            if (frame > FRAME_COUNT - 1) frame = FRAME_COUNT - 1;

            // For example, 150 ms gives frame 1, so v0 = 1/3 and v1 = 2/3, the middle row of the
            // sheet.
            float v0 = frame / (float) FRAME_COUNT;
            float v1 = (frame + 1) / (float) FRAME_COUNT;
            // u spans whole width [0..1], v picks current frame
            float u0 = 0.0f, u1 = 1.0f;

            // A radius of 2 gives a half size of about 2.61, so the quad is about 5.22 blocks
            // across.
            float half = (float) (e.radius * SIZE_CORRECTION);

            // Pack ARGB color: white with the current fade alpha
            int a = (int) (alpha * 255.0f);
            // An alpha of 0.7 gives a = 178, so the color is 0xB2FFFFFF.
            int color = (a << 24) | 0x00FFFFFF;

            // Build a stable quad-facing the normal: compute two orthogonal vectors
            // Start with normal; if it's nearly Y-up, pick X as helper to avoid degenerate cross
            Vec3 n = e.normal;
            // Crossing the normal with a nearly parallel helper would give a near-zero vector, so
            // a mostly vertical normal uses X instead.
            Vec3 helper = Math.abs(n.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 right = n.cross(helper).normalize();
            // right and up are perpendicular to the normal and to each other, so the quad lies
            // flat in the plane the normal faces.
            Vec3 up = right.cross(n).normalize();

            // Center position relative to the camera
            float cx = (float) (e.x - cam.x);
            float cy = (float) (e.y - cam.y);
            float cz = (float) (e.z - cam.z);

            // Four corners around center
            float rightX = (float) right.x * half;
            float rightY = (float) right.y * half;
            float rightZ = (float) right.z * half;

            float upX = (float) up.x * half;
            float upY = (float) up.y * half;
            float upZ = (float) up.z * half;

            // The lightmap value 240, 240 is full brightness, so the sprite ignores world
            // lighting.
            buf.addVertex(pose, cx - rightX - upX, cy - rightY - upY, cz - rightZ - upZ)
                    .setColor(color)
                    .setUv(u0, v1) // ensure correct vertical orientation
                    .setUv2(240, 240);

            buf.addVertex(pose, cx + rightX - upX, cy + rightY - upY, cz + rightZ - upZ)
                    .setColor(color)
                    .setUv(u1, v1)
                    .setUv2(240, 240);

            buf.addVertex(pose, cx + rightX + upX, cy + rightY + upY, cz + rightZ + upZ)
                    .setColor(color)
                    .setUv(u1, v0)
                    .setUv2(240, 240);

            buf.addVertex(pose, cx - rightX + upX, cy - rightY + upY, cz - rightZ + upZ)
                    .setColor(color)
                    .setUv(u0, v0)
                    .setUv2(240, 240);
        }

        BufferUploader.drawWithShader(buf.buildOrThrow());

        // Restores the depth writes and culling changed above; depth testing is left enabled.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    private static float computeAlpha(long elapsedMs) {
        // For example, 150 ms is frame 1 with t = 0.5, giving 0.8 + (0.6 - 0.8) * 0.5 = 0.7. At
        // 250 ms the last frame has t = 0.5, giving 0.6 * 0.5 = 0.3. At 300 ms or more the frame
        // clamps to 2 with t = 1, giving 0.
        int frame = (int) (elapsedMs / FRAME_DURATION_MS);
        if (frame < 0) frame = 0;
        if (frame > FRAME_COUNT - 1) frame = FRAME_COUNT - 1;

        long into = elapsedMs - frame * FRAME_DURATION_MS;
        float t = into / (float) FRAME_DURATION_MS; // 0..1 inside the current frame
        if (t < 0) t = 0;
        if (t > 1) t = 1;

        if (frame == FRAME_COUNT - 1) {
            return FRAME_START_ALPHAS[frame] * (1.0f - t);
        } else {
            float a0 = FRAME_START_ALPHAS[frame];
            float a1 = FRAME_START_ALPHAS[frame + 1];
            return a0 + (a1 - a0) * t;
        }
    }

    private static long elapsedMs(ExplosionEffect e, long nowNs) {
        // Integer division truncates, so 1.9 ms counts as 1 ms.
        return (nowNs - e.startNanos) / 1_000_000L;
    }

    private static final class ExplosionEffect {
        private final double x, y, z;
        private final Vec3 normal;
        private final double radius;
        private final long startNanos;

        private ExplosionEffect(double x, double y, double z, double nx, double ny, double nz, double radius, long startNanos) {
            this.x = x; this.y = y; this.z = z;
            Vec3 n = new Vec3(nx, ny, nz);
            // A normal shorter than 1e-4 has no usable direction, so the quad falls back to facing
            // along +Z.
            if (n.lengthSqr() < 1.0E-8) n = new Vec3(0, 0, 1); // fallback
            this.normal = n;
            this.radius = radius;
            this.startNanos = startNanos;
        }
    }
}
