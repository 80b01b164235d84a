package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Renders a rising spike by stacking taper-scaled blocks, or, for the sharp form, a single
 * tapering column of textured cuboids.
 *
 * <p>The whole form is sunk by its emergence, then turned to its facing and tilted as one.
 */
public class SpikeRenderer extends EntityRenderer<SpikeEntity> {

    /** Block id to rendered state, resolved once instead of per frame. */
    private static final Map<String, BlockState> STATES = new HashMap<>();

    /** Segments per regular spike; each one is a whole block rendered with its model. */
    private static final int SEGMENTS = 4;

    /** Per-segment rise. Under 1 so adjacent blocks overlap without any seam. */
    private static final float STACK_OVERLAP = 0.8F;

    /** Segments for a slender spike. */
    private static final int SLENDER_SEGMENTS = 7;
    /** Base width of a slender spike as a fraction of its size. */
    private static final float SLENDER_WIDTH = 0.24F;
    /** Per-segment rise for a slender spike. */
    private static final float SLENDER_OVERLAP = 0.92F;

    private static final float BURIED = 0.34F;

    /** Half-turn applied around the facing yaw. */
    private static final float FACING_OFFSET = 180.0F;

    private static BlockState blockFor(SpikeEntity spike) {
        return stateOf(spike.getBlockId());
    }

    /**
     * The block this spike wears at its tip, or {@code null} when it has none.
     */
    private static BlockState capFor(SpikeEntity spike) {
        String id = spike.getCapBlock();
        return id == null || id.isEmpty() ? null : stateOf(id);
    }

    /**
     * The rendered state for a block id.
     *
     * <p>This mod's own ids are drawn as packed ice or deepslate; unknown ids, which resolve to
     * air, fall back to deepslate so no path can leave a pillar invisible.
     */
    private static BlockState stateOf(String id) {
        // Entries are never removed, so each id is resolved once for the life of the class and
        // later registry changes are not picked up.
        return STATES.computeIfAbsent(id, key -> {
            // Any mod id containing "ice" maps to packed ice and every other mod id to deepslate,
            // with no registry lookup.
            if (key.startsWith("bks_weapon_arts:")) {
                return key.contains("ice")
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : Blocks.DEEPSLATE.defaultBlockState();
            }
            // An id without a namespace parses into the minecraft namespace.
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(key));
            return block == Blocks.AIR ? Blocks.DEEPSLATE.defaultBlockState() : block.defaultBlockState();
        });
    }

    /**
     * The face texture a block contributes.
     *
     * <p>This mod's own blocks use their texture from the block atlas directly; any other block
     * uses its model's particle icon.
     */
    private static TextureAtlasSprite spriteFor(String blockId, BlockState state) {
        // A null id falls through to the particle icon. A mod id maps its path under block/, so
        // "bks_weapon_arts:x" reads the sprite "bks_weapon_arts:block/x".
        if (blockId != null && blockId.startsWith("bks_weapon_arts:")) {
            return Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                    .apply(ResourceLocation.fromNamespaceAndPath(
                            "bks_weapon_arts",
                            "block/" + blockId.substring("bks_weapon_arts:".length())));
        }
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state).getParticleIcon();
    }

    /** Each segment shrinks toward the tip so the stack reads as one converging column. */
    private static float taper(int segment, boolean slender) {
        // Regular spikes give 1.0, 0.78, 0.56 and 0.34 over their four segments. Slender ones fall
        // from 1.0 to 0.31 at the seventh, so every width used stays positive.
        return slender ? 1.0F - segment * 0.115F : 1.0F - segment * 0.22F;
    }

    /**
     * The sharp form's silhouette, tapered harder than the blunt stack so the tiers end in a
     * point rather than a plateau.
     */
    private static final float[] SHARP_TAPER = {1.0F, 0.78F, 0.56F, 0.34F};
    /** Height of each sharp tier relative to its width. */
    private static final float[] SHARP_HEIGHT = {0.70F, 1.20F, 1.40F, 1.60F};

    public SpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is cast.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(SpikeEntity spike, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int lightLevel) {
        float emergence = spike.getEmergence(partialTick);
        // Nothing is drawn before the spike emerges, not even what the base renderer adds.
        if (emergence <= 0.0F) {
            return;
        }

        BlockState state = blockFor(spike);
        boolean slender = spike.isSlender();
        boolean sharp = spike.isNeedle();
        int segments = slender ? SLENDER_SEGMENTS : SEGMENTS;
        float rise = slender ? SLENDER_OVERLAP : STACK_OVERLAP;
        // Regular spikes start at 0.55 of their size.
        float base = spike.getSize() * (slender ? SLENDER_WIDTH : 0.55F);

        // Total height of the column, tier by tier.
        float full;
        float[] sharpH = null;
        if (sharp) {
            // The sharp form always has four tiers, even when slender, because its shape arrays
            // hold four entries.
            sharpH = new float[SEGMENTS];
            full = 0.0F;
            for (int i = 0; i < SEGMENTS; i++) {
                // This must match the height formula in renderSharp, or the sink stops lining up
                // with the drawn tiers. With base 1 the tiers are 0.575, 0.811, 0.659 and 0.419,
                // about 2.46 in all.
                sharpH[i] = Math.max(base / 16.0F, base * SHARP_TAPER[i] * SHARP_HEIGHT[i] - base / 8.0F);
                full += sharpH[i];
            }
        } else {
            full = 0.0F;
            for (int i = 0; i < segments; i++) {
                // This equals the final y reached by the block loop below. A regular spike with
                // base 1 gives 2.68 × 0.8 = 2.144.
                full += base * taper(i, slender) * rise;
            }
        }

        // Sink the rigid assembly so emergence reads as rising out of the ground.
        float lean = spike.getLean();
        float recline = spike.getSkew();
        float tilt = spike.getTilt();

        // Extra sink so a tilted base corner does not lift off the ground.
        float sag = base * 0.5F * (Math.abs(Mth.sin(lean * Mth.DEG_TO_RAD))
                + Math.abs(Mth.sin(recline * Mth.DEG_TO_RAD)));
        float drop;
        if (sharp) {
            // Bury whole or partial tiers from the bottom up, then reduce that depth by both tilts.
            float charge = 0.0F;
            // For the sharp form the buried amount counts tiers, so 1.5 buries the first tier
            // whole and half of the second. The block stack reads it as a fraction of the full
            // height instead.
            float owed = spike.getBuried();
            for (int i = 0; i < SEGMENTS && owed > 0.0F; i++) {
                float portion = Math.min(1.0F, owed);
                charge += sharpH[i] * portion;
                owed -= portion;
            }
            // Tilting shortens the vertical reach of the buried part.
            charge *= Mth.cos(lean * Mth.DEG_TO_RAD) * Mth.cos(recline * Mth.DEG_TO_RAD);
            // Emergence 0 sinks the whole column, and emergence 1 leaves only the buried charge
            // below ground. This branch adds no sag.
            drop = full - emergence * (full - charge);
        } else {
            // At full emergence the buried fraction of the column stays below the surface.
            drop = full * (1.0F - emergence * (1.0F - spike.getBuried())) + sag;
        }

        pose.pushPose();
        // The sink comes before any rotation, so it is straight down in world space rather than
        // along the tilted axis.
        pose.translate(0.0D, -drop, 0.0D);
        // Turn to the facing before tilting, so the tilt leans the column relative to that facing.
        pose.mulPose(Axis.YP.rotationDegrees(FACING_OFFSET - spike.getFacing() + FACING_OFFSET));
        // Then lean, recline and twist the column.
        pose.mulPose(Axis.ZP.rotationDegrees(lean));
        pose.mulPose(Axis.XP.rotationDegrees(recline));
        // The last rotation applied acts first on the vertices, so the twist spins the column
        // about its own axis before it is reclined and leaned.
        pose.mulPose(Axis.YP.rotationDegrees(tilt));

        if (sharp) {
            // Only the sharp form wears a cap; the block stack ignores it.
            renderSharp(spike.getBlockId(), state, capFor(spike), base, pose, buffers, lightLevel);
            // Both paths pop the pose pushed above before handing back to the base renderer.
            pose.popPose();
            super.render(spike, yaw, partialTick, pose, buffers, lightLevel);
            return;
        }

        float y = 0.0F;
        for (int i = 0; i < segments; i++) {
            float width = base * taper(i, slender);
            pose.pushPose();
            pose.translate(0.0D, y, 0.0D);
            // Uniform scaling makes each block as tall as it is wide. The next block starts width
            // × rise higher, so it overlaps this one by the rest.
            pose.scale(width, width, width);
            // A block draws over the unit cube from its origin corner; centre it on the column axis.
            pose.translate(-0.5D, 0.0D, -0.5D);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    state, pose, buffers, lightLevel, OverlayTexture.NO_OVERLAY);
            pose.popPose();
            y += width * rise;
        }

        pose.popPose();
        super.render(spike, yaw, partialTick, pose, buffers, lightLevel);
    }

    /**
     * The sharp column: a stack of shrinking cuboids, each textured with a window of the block's
     * sprite sized to keep block texel density.
     *
     * <p>It sits on the same tilted, sunken frame as the block stack.
     */
    private static void renderSharp(String blockId, BlockState state, BlockState capState,
                                    float width, PoseStack pose, MultiBufferSource buffers, int light) {
        TextureAtlasSprite sprite = spriteFor(blockId, state);
        TextureAtlasSprite cap = capState == null ? null
                : Minecraft.getInstance().getBlockRenderer().getBlockModel(capState).getParticleIcon();
        // Every face, the cap included, goes into the solid layer, so sprite transparency is not
        // blended.
        VertexConsumer buffer = buffers.getBuffer(RenderType.solid());
        // Both are read once, so the pose must not change while the tiers are emitted.
        Matrix4f matrix = pose.last().pose();
        PoseStack.Pose entry = pose.last();
        // Pixel and grain are both a sixteenth of the base width, so texel counts do not depend on
        // the spike's size.
        float pixel = width / 16.0F;
        float grain = width / 16.0F;

        float y = 0.0F;
        for (int cell = 0; cell < SEGMENTS; cell++) {
            float size = width * SHARP_TAPER[cell];
            // Each tier loses two sixteenths of the base width from its height, but never drops
            // below one sixteenth.
            float height = Math.max(grain, size * SHARP_HEIGHT[cell] - grain * 2.0F);
            // The texture window matches the tier's size in texels, offset differently per tier.
            int u = Math.max(1, Math.round(size / pixel));
            // Sizes are multiples of the base width, so every spike gives u of 16, 12, 9 and 5 and
            // v of 9, 13, 11 and 7 for the four tiers.
            int v = Math.max(1, Math.round(height / pixel));
            // The offset is capped so the window never runs past the sprite's 16 texels. Tier 2
            // asks for 10 but is held at 7.
            int tileU = Math.min(16 - Math.min(16, u), (cell * 5) % 16);
            // Adding 32 keeps the operand of % non-negative for any v up to 16 across the four
            // tiers.
            int tileV = Math.min(16 - Math.min(16, v), (16 - v - cell * 3 + 32) % 16);

            float r = size * 0.5F;
            float a = y;
            float b = y + height;

            // The top tier's sides wear the cap when there is one.
            TextureAtlasSprite side = cell == SEGMENTS - 1 && cap != null ? cap : sprite;
            // Every tier's top wears the cap when there is one.
            TextureAtlasSprite ground = cap != null ? cap : sprite;

            // The shades follow the usual block face shading: 0.8 for north and south, 0.6 for
            // east and west, 1.0 on top and 0.5 underneath.
            side(buffer, matrix, entry, side, tileU, tileV, u, v, light, 0.8F,
                    -r, a, -r,  r, a, -r,  r, b, -r, -r, b, -r, 0.0F, 0.0F, -1.0F);
            side(buffer, matrix, entry, side, tileU, tileV, u, v, light, 0.8F,
                     r, a,  r, -r, a,  r, -r, b,  r,  r, b,  r, 0.0F, 0.0F, 1.0F);
            side(buffer, matrix, entry, side, tileU, tileV, u, v, light, 0.6F,
                    -r, a,  r, -r, a, -r, -r, b, -r, -r, b,  r, -1.0F, 0.0F, 0.0F);
            side(buffer, matrix, entry, side, tileU, tileV, u, v, light, 0.6F,
                     r, a, -r,  r, a,  r,  r, b,  r,  r, b, -r, 1.0F, 0.0F, 0.0F);
            // Top and bottom are square, so their window is u by u.
            side(buffer, matrix, entry, ground, tileU, tileV, u, u, light, 1.0F,
                    -r, b,  r,  r, b,  r,  r, b, -r, -r, b, -r, 0.0F, 1.0F, 0.0F);
            // The underside always shows the block's own sprite.
            side(buffer, matrix, entry, sprite, tileU, tileV, u, u, light, 0.5F,
                    -r, a, -r,  r, a, -r,  r, a,  r, -r, a,  r, 0.0F, -1.0F, 0.0F);

            // Tiers sit edge to edge with no overlap, unlike the block stack.
            y = b;
        }
    }

    /** One planar face, every vertex carrying its shade and where it falls in the texture window. */
    private static void side(VertexConsumer buffer, Matrix4f matrix, PoseStack.Pose entry,
                             TextureAtlasSprite tileSprite, int u, int v, int w, int h, int light,
                             float shade, float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float nx, float ny, float nz) {
        // Offsets and extents are in texels and clamped at 16, so a window never samples outside
        // the sprite.
        float minU = tileSprite.getU(Math.min(16, u) / 16.0F);
        float maxU = tileSprite.getU(Math.min(16, u + w) / 16.0F);
        float minV = tileSprite.getV(Math.min(16, v) / 16.0F);
        float maxV = tileSprite.getV(Math.min(16, v + h) / 16.0F);
        // Texture V runs downward. The first two vertices take maxV and the last two minV, so on a
        // side the lower edge meets the bottom of the window.
        buffer.addVertex(matrix, x0, y0, z0).setColor(shade, shade, shade, 1.0F)
                .setUv(minU, maxV).setLight(light).setNormal(entry, nx, ny, nz);
        buffer.addVertex(matrix, x1, y1, z1).setColor(shade, shade, shade, 1.0F)
                .setUv(maxU, maxV).setLight(light).setNormal(entry, nx, ny, nz);
        buffer.addVertex(matrix, x2, y2, z2).setColor(shade, shade, shade, 1.0F)
                .setUv(maxU, minV).setLight(light).setNormal(entry, nx, ny, nz);
        buffer.addVertex(matrix, x3, y3, z3).setColor(shade, shade, shade, 1.0F)
                .setUv(minU, minV).setLight(light).setNormal(entry, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(SpikeEntity spike) {
        // Not used for drawing: the blocks supply their own textures.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/deepslate.png");
    }
}
