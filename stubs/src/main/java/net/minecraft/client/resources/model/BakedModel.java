// Stand-in for Minecraft: BakedModel, a ready model with its particle sprite and item overrides.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite getParticleIcon();

    ItemOverrides getOverrides();
}
