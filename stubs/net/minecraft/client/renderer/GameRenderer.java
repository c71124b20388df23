// Stand-in for Minecraft's GameRenderer: the shaders a draw can be set up with, and the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_COLOR_TEX_LIGHTMAP = new ShaderInstance("position_color_tex_lightmap");
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");
    private static final ShaderInstance RENDERTYPE_LIGHTNING = new ShaderInstance("rendertype_lightning");

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
    public static ShaderInstance getPositionColorTexLightmapShader() { return POSITION_COLOR_TEX_LIGHTMAP; }
    public static ShaderInstance getParticleShader() { return PARTICLE; }
    public static ShaderInstance getRendertypeLightningShader() { return RENDERTYPE_LIGHTNING; }

    /** The stand-in's view is always first person, at the player's eyes. */
    public Camera getMainCamera() {
        return new Camera(Minecraft.getInstance().player.getEyePosition());
    }
}
