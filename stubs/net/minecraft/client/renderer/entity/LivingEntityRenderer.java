// Stand-in for Minecraft's LivingEntityRenderer: posts NeoForge's RenderLivingEvent.Pre, then draws the entity as two crossed quads of its size with its texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/** M is the game's entity model type; the stand-in has no models. */
public class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    public LivingEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // As in NeoForge, the event is posted here, so a renderer called again from a listener posts it
        // again; cancelled, the entity is not drawn.
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTicks, poseStack, buffer, packedLight)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        float bodyYaw = entity.yBodyRotO + Mth.wrapDegrees(entity.yBodyRot - entity.yBodyRotO) * partialTicks;
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(this.getTextureLocation(entity)));
        Matrix4f pose = poseStack.last().pose();
        float half = entity.getBbWidth() / 2.0F;
        float height = entity.getBbHeight();
        quad(consumer, pose, -half, 0.0F, half, 0.0F, 0.0F, height);
        quad(consumer, pose, 0.0F, -half, 0.0F, half, 0.0F, height);
        poseStack.popPose();
    }

    /** The texture of the entity's type, as the game's renderers name it: textures/entity/<type>.png. */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
    }

    /** An upright opaque white quad from (x0, y0, z0) to (x1, y1, z1). */
    static void quad(VertexConsumer consumer, Matrix4f pose, float x0, float z0, float x1, float z1, float y0, float y1) {
        consumer.addVertex(pose, x0, y0, z0).setColor(0xFFFFFFFF);
        consumer.addVertex(pose, x1, y0, z1).setColor(0xFFFFFFFF);
        consumer.addVertex(pose, x1, y1, z1).setColor(0xFFFFFFFF);
        consumer.addVertex(pose, x0, y1, z0).setColor(0xFFFFFFFF);
    }
}
