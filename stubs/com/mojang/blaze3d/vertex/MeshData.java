// Stand-in for blaze3d's MeshData: a finished batch of quads.
package com.mojang.blaze3d.vertex;

public record MeshData(int quads) {
}
