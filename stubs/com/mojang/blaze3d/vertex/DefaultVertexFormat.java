// Stand-in for blaze3d's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

/**
 * Formats here carry only a name; blaze3d's list their vertex elements.
 */
public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
}
