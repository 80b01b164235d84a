package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SurgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.BlockGetter;

import org.joml.Matrix4f;

/**
 * Static draw helpers shared by the renderers and the flight scripts. Every vertex is full-bright
 * and in the entity vertex layout of {@link VfxRenderTypes}.
 */
public final class VfxDraw {

    /** Per face: the outward normal, then four corners wound counter-clockwise from outside. */
    private static final float[][] FACES = {
            {0, 1, 0, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1, 1, -1},
            {0, -1, 0, -1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1},
            {0, 0, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1},
            {0, 0, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1, -1},
            {1, 0, 0, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1},
            {-1, 0, 0, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1},
    };

    /** The u, v-band corner of each face corner: v0 is the band's top, v1 its bottom. */
    private static final float[][] CORNER_UV = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};

    private VfxDraw() {}

    /**
     * A cube of edge {@code size} centred on the pose, every face showing the texture's whole
     * width and the vertical band {@code v0..v1}, tinted {@code rgb} dimmed by {@code brightness}.
     */
    public static void cube(PoseStack ps, VertexConsumer vc, float size, int rgb, float brightness, float v0, float v1) {
        PoseStack.Pose entry = ps.last();
        Matrix4f m = entry.pose();
        float h = size * 0.5F;
        float r = ((rgb >> 16) & 0xFF) / 255F * brightness;
        float g = ((rgb >> 8) & 0xFF) / 255F * brightness;
        float b = (rgb & 0xFF) / 255F * brightness;
        for (float[] f : FACES) {
            for (int c = 0; c < 4; c++) {
                float[] uv = CORNER_UV[c];
                vc.addVertex(m, f[3 + c * 3] * h, f[4 + c * 3] * h, f[5 + c * 3] * h)
                        .setColor(r, g, b, 1.0F)
                        .setUv(uv[0], uv[1] == 0 ? v0 : v1)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0)
                        .setNormal(entry, f[0], f[1], f[2]);
            }
        }
    }

    /**
     * The {@code {v0, v1}} band of one cell of a vertical strip of {@code frames} cells, for a
     * phase 0..1 through the strip (wrapping).
     */
    public static float[] frameWindow(float phase01, int frames) {
        int n = Math.max(1, frames);
        float phase = phase01 - (float) Math.floor(phase01);
        int frame = Math.min(n - 1, (int) (phase * n));
        return new float[]{frame / (float) n, (frame + 1) / (float) n};
    }

    /** The top face of the first colliding block below a point, or null; see {@link SurgeEntity#surfaceUnder}. */
    public static Float surfaceUnder(BlockGetter level, double x, double y, double z) {
        return SurgeEntity.surfaceUnder(level, x, y, z);
    }

    /**
     * One full-bright vertex with an upward normal. The alpha is also folded into the colour, so
     * it fades on the additive types as well as on the translucent ones.
     */
    public static void addVertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v,
                                 int rgb, float alpha) {
        float a = Math.max(0.0F, Math.min(1.0F, alpha));
        vc.addVertex(m, x, y, z)
                .setColor(((rgb >> 16) & 0xFF) / 255F * a, ((rgb >> 8) & 0xFF) / 255F * a, (rgb & 0xFF) / 255F * a, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
}
