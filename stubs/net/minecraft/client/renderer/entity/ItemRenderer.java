// Stand-in for Minecraft's ItemRenderer: draws an item as a flat sprite, front and back, in a batch named by the item's texture and facing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Matrix4f pose = poseStack.last().pose();
        // The facing is where the pose turns the item's +Z, as yaw and pitch in the entity convention;
        // it names the batch, so that the frame record shows it.
        Vector3f facing = pose.transformDirection(new Vector3f(0.0F, 0.0F, 1.0F));
        String name = String.format(Locale.ROOT, "%s:textures/item/%s.png facing yaw %d pitch %d", item.getNamespace(), item.getPath(),
                Math.round(Math.toDegrees(Math.atan2(-facing.x, facing.z))),
                Math.round(Math.toDegrees(Math.atan2(-facing.y, Math.sqrt(facing.x * facing.x + facing.z * facing.z)))));
        VertexConsumer consumer = bufferSource.getBuffer(new RenderType(name));
        LivingEntityRenderer.quad(consumer, pose, -0.5F, 0.0F, 0.5F, 0.0F, -0.5F, 0.5F);
        LivingEntityRenderer.quad(consumer, pose, 0.5F, 0.0F, -0.5F, 0.0F, -0.5F, 0.5F);
    }
}
