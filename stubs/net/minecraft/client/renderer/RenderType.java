// Stand-in for Minecraft's RenderType: named by the texture it draws.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name) {
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType(texture.toString()); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType(texture.toString()); }
}
