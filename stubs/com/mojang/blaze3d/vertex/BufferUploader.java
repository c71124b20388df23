// Stand-in for blaze3d's BufferUploader: nothing is uploaded; the quads were counted when built.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
