// Stand-in for blaze3d's VertexFormat.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { QUADS, LINES, TRIANGLES }
}
