// Stand-in for NeoForge's RenderLevelStageEvent: posted on the game bus at a stage of drawing the level.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, DeltaTracker partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return this.stage; }
    public PoseStack getPoseStack() { return this.poseStack; }
    public Camera getCamera() { return this.camera; }
    public DeltaTracker getPartialTick() { return this.partialTick; }

    /**
     * Has one stage only, unlike NeoForge, which posts this event at many stages.
     */
    public enum Stage { AFTER_PARTICLES }
}
