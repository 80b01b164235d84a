// Stand-in for Minecraft: ParticleEngine, keeps the providers and the live client particles and ticks them.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps providers by particle type and the live particles of the current level, creating, ticking
 * and grouping them for rendering.
 */
public class ParticleEngine {
    private final TextureAtlas textureAtlas = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
    private final TextureManager textureManager = new TextureManager();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine() {
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider made from the type's sprite set (frames from assets/ns/particles/name.json). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(spritesOf(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    private SpriteSet spritesOf(ResourceLocation id) {
        List<TextureAtlasSprite> frames = new ArrayList<>();
        if (id != null) {
            String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            frames.add(textureAtlas.getSprite(ResourceLocation.parse(texture.getAsString())));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read particle description " + path, e);
            }
            // With no listed textures the particle's own id becomes its single frame; Minecraft
            // treats a missing texture list as an error.
            if (frames.isEmpty()) frames.add(textureAtlas.getSprite(id));
        }
        return new MutableSpriteSet(frames);
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        // Adds at once with no cap; Minecraft queues new particles until the next tick and limits
        // how many each render type keeps.
        if (particle != null) particles.add(particle);
    }

    /** One client tick: every particle ticks, the dead ones leave. */
    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
            if (!particle.isAlive()) particles.remove(particle);
        }
    }

    /** Renders every particle into a builder of its render type; nothing is drawn. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle particle : particles) byType.computeIfAbsent(particle.getRenderType(), t -> new ArrayList<>()).add(particle);
        for (Map.Entry<ParticleRenderType, List<Particle>> group : byType.entrySet()) {
            BufferBuilder buffer = group.getKey().begin(Tesselator.getInstance(), textureManager);
            if (buffer == null) continue;
            for (Particle particle : group.getValue()) particle.render(buffer, camera, partialTick);
        }
    }

    /** The live particles (for the host). */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Empty sets, zero lifetimes and ages past lifetime are guarded here; Minecraft
            // divides and indexes directly, so those fail there.
            if (sprites.isEmpty()) return null;
            int last = sprites.size() - 1;
            if (lifetime <= 0) return sprites.get(0);
            return sprites.get(Math.max(0, Math.min(last, age * last / lifetime)));
        }
    }
}
