// Stand-in for blaze3d's BufferBuilder: counts the quads it is given and records them under its label.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final String label;
    private int vertices;
    private int alpha = 255;

    public BufferBuilder(String label) {
        this.label = label;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (vertices > 0 && vertices % 4 == 0) Tesselator.record(label, alpha);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        this.alpha = a;
        return this;
    }

    /** Ends the batch: the last quad is recorded. */
    public MeshData buildOrThrow() {
        if (vertices > 0 && vertices % 4 == 0) Tesselator.record(label, alpha);
        MeshData mesh = new MeshData(vertices / 4);
        vertices = 0;
        return mesh;
    }
}
