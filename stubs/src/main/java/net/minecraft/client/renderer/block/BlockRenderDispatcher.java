// Stand-in for Minecraft: BlockRenderDispatcher; block models carry their particle sprite, drawing does nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final Function<ResourceLocation, TextureAtlasSprite> blockAtlas;
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public BlockRenderDispatcher(Function<ResourceLocation, TextureAtlasSprite> blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    /** The block's model; its particle icon is the block atlas sprite ns:block/name. */
    public BakedModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, s -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
            // Assumes the icon is block/name; Minecraft reads it from the model's particle
            // texture, which may name another sprite.
            TextureAtlasSprite icon = blockAtlas.apply(id == null
                    ? ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")
                    : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            return new BakedModel() {
                @Override
                public TextureAtlasSprite getParticleIcon() {
                    return icon;
                }

                @Override
                public ItemOverrides getOverrides() {
                    return ItemOverrides.EMPTY;
                }
            };
        });
    }

    /**
     * Draws nothing, whereas Minecraft renders the block's model into the buffers.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            int packedOverlay) {
    }
}
