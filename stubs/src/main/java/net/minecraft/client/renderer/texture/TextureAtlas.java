// Stand-in for Minecraft: TextureAtlas; no image is stitched, each sprite asked for gets its own cell.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    // sprites are laid out in a 64-wide grid of 1/64 cells in the order they are first asked for
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int index = sprites.size();
            float u0 = (index % 64) / 64.0F;
            float v0 = (index / 64 % 64) / 64.0F;
            return new TextureAtlasSprite(location, n, u0, u0 + 1.0F / 64.0F, v0, v0 + 1.0F / 64.0F);
        });
    }
}
