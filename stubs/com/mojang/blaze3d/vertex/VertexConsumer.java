// Stand-in for blaze3d's VertexConsumer: takes vertices; the stand-in's consumers count quads and keep the colour.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    /**
     * The matrix is ignored here; blaze3d's version transforms the position by it first.
     */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return addVertex(x, y, z); }

    default VertexConsumer setColor(int argb) { return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setUv1(int u, int v) { return this; }
    default VertexConsumer setUv2(int u, int v) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
}
