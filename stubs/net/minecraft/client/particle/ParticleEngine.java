// Stand-in for Minecraft's ParticleEngine: the registered particle providers and the client's live particles, ticked and drawn.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    /** Filled at mod loading by RegisterParticleProvidersEvent, before any client exists. */
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

    private final List<Particle> particles = new ArrayList<>();

    /**
     * Registers the type's provider, made with the sprites that its definition
     * assets/<namespace>/particles/<path>.json lists under "textures", as the game loads them.
     */
    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing particle definition " + path);
            }
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PROVIDERS.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }

    /** Makes a particle in the client's level with its type's provider and adds it; a type with no provider makes none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) PROVIDERS.get(options.getType());
        Particle particle = provider == null ? null
                : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            this.particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        this.particles.forEach(Particle::tick);
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    /** Stand-in only: the live particles. */
    public List<Particle> particles() {
        return this.particles;
    }

    /** Draws every live particle from the particle atlas: the frame records their quads under its name. */
    public void render(Camera camera, float partialTick) {
        if (this.particles.isEmpty()) {
            return;
        }
        RenderSystem.setShader(GameRenderer::getParticleShader);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        for (Particle particle : this.particles) {
            particle.render(buffer, camera, partialTick);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
