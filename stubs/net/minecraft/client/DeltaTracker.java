// Stand-in for Minecraft's DeltaTracker: the partial tick of a frame (whole ticks here).
package net.minecraft.client;

public record DeltaTracker(float partialTick) {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
