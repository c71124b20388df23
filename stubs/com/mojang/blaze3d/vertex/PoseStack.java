// Stand-in for blaze3d's PoseStack: a stack of transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public Pose last() { return stack.peek(); }
    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }
    public void popPose() { stack.pop(); }
    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }

    /**
     * Pose here keeps only the position matrix; blaze3d's also keeps a normal matrix.
     */
    public record Pose(Matrix4f pose) {
    }
}
