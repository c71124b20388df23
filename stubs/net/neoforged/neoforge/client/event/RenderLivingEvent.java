// Stand-in for NeoForge's RenderLivingEvent: posted on the game bus when a living entity is drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** M is the game's entity model type; the stand-in has no models. */
public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final LivingEntityRenderer<T, M> renderer;
    private final float partialTick;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    protected RenderLivingEvent(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack poseStack,
            MultiBufferSource multiBufferSource, int packedLight) {
        this.entity = entity;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public T getEntity() { return this.entity; }
    public LivingEntityRenderer<T, M> getRenderer() { return this.renderer; }
    public float getPartialTick() { return this.partialTick; }
    public PoseStack getPoseStack() { return this.poseStack; }
    public MultiBufferSource getMultiBufferSource() { return this.multiBufferSource; }
    public int getPackedLight() { return this.packedLight; }

    /** Before the entity is drawn; cancelled, it is not drawn. */
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> implements ICancellableEvent {
        public Pre(T entity, LivingEntityRenderer<T, M> renderer, float partialTick, PoseStack poseStack,
                MultiBufferSource multiBufferSource, int packedLight) {
            super(entity, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
