// Stand-in for blaze3d's Tesselator: hands out counting BufferBuilders, and keeps the record of the last frame (what was drawn, per label).
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    /** Label (texture or render type) -> quads drawn and the last alpha (0..1), for the current frame. */
    public static final Map<String, float[]> FRAME = new LinkedHashMap<>();

    public static Tesselator getInstance() { return INSTANCE; }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode == VertexFormat.Mode.LINES ? "lines" : format == DefaultVertexFormat.POSITION_COLOR
                ? "position_color" : String.valueOf(com.mojang.blaze3d.systems.RenderSystem.getShaderTexture()));
    }

    /** Called by BufferBuilder when a quad is complete. */
    static void record(String label, int alpha) {
        float[] entry = FRAME.computeIfAbsent(label, k -> new float[2]);
        entry[0]++;
        entry[1] = alpha / 255.0F;
    }
}
