// Stand-in for blaze3d's RenderSystem: render state calls; only the shader texture is kept, as the label of what is drawn next.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {}

    static ResourceLocation shaderTexture;

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTexture = texture; }
    public static ResourceLocation getShaderTexture() { return shaderTexture; }
    public static void setShader(Supplier<?> shader) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
}
