// Stand-in for Minecraft's VoxelShape: here either a full cube or nothing.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean empty) {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    public boolean isEmpty() { return empty; }
}
