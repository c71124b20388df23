// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one quad with a sprite of its sprite set.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void pickSprite(SpriteSet sprites) {
        this.sprite = sprites.get(this.random);
    }

    /** One white quad at the particle, with its alpha; it faces +Z, as nothing here is seen. */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float x = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x);
        float y = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y);
        float z = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z);
        int color = (int) (this.alpha * 255.0F) << 24 | 0xFFFFFF;
        buffer.addVertex(x - this.quadSize, y - this.quadSize, z).setColor(color);
        buffer.addVertex(x + this.quadSize, y - this.quadSize, z).setColor(color);
        buffer.addVertex(x + this.quadSize, y + this.quadSize, z).setColor(color);
        buffer.addVertex(x - this.quadSize, y + this.quadSize, z).setColor(color);
    }
}
