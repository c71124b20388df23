// Stand-in for Minecraft's FluidState: the flat world has no fluids, so it is always empty.
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {
    public static final FluidState EMPTY = new FluidState(true);

    public boolean isEmpty() { return empty; }
}
