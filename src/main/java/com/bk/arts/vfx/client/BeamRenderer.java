package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SurgePalette;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws the beam body as camera-facing ribbons split into spans along the beam, plus a second
 *  ribbon on the crossing axis (stronger for the TORRENT style). Per-span brightness flickers,
 *  swells at the muzzle and dims toward the tip. */
public class BeamRenderer extends EntityRenderer<BeamEntity> {
    public BeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(BeamEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
            "textures/particle/bead_moon_pixel.png");
    }

    /** Ribbon cross-section offsets (fractions of the beam width) and their alpha, tapering to
     *  zero at the rims. */
    private static final float[] OFFS = {-2.4f, -1.25f, -0.6f, 0f, 0.6f, 1.25f, 2.4f};
    /**
     * OFFS, ALPHA and the rgb array in render() are read by the same index and must stay the same
     * length. The outer entries are at 2.4 × halfW, so the drawn ribbon is wider than the entity
     * width.
     */
    private static final float[] ALPHA = {0f, 0.32f, 0.82f, 1f, 0.82f, 0.32f, 0f};

    @Override
    public void render(BeamEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        if (!entity.isFiring()) {
            return;
        }
        Vec3 m = entity.muzzle();
        Vec3 d = entity.direction();
        double len = entity.length();
        // Skips near-empty beams. A zero direction cannot be normalized.
        if (len < 0.05 || d.lengthSqr() < 1.0e-8) {
            return;
        }
        d = d.normalize();
        float p = entity.fireProgress();
        // Width ramps from 45% to full as p goes from 0 to 1/7. For example, p = 0.07 gives 0.45 +
        // 0.55 * 0.49 ≈ 0.72 of the width.
        float halfW = entity.getWidth() * (0.45f + 0.55f * Math.min(1f, p * 7f));
        boolean torrent = entity.getStyle() == BeamStyle.TORRENT;
        SurgePalette pal = entity.palette();
        int core = pal.core();
        int haze = pal.haze();
        // White centre, core colour next to it, haze at the rims.
        int[] rgb = {haze, haze, core, 0xFFFFFF, core, haze, haze}; // matches OFFS exactly
        float age = entity.tickCount + partialTick;

        // --- Ribbon frame: perp1 makes the main ribbon face the camera; perp2 is the other
        //     cross axis. ---
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Measured from the beam midpoint, so the ribbon faces the camera along most of its
        // length.
        Vec3 toCam = cam.subtract(m.add(d.scale(len * 0.5)));
        Vec3 perp1 = d.cross(toCam);
        // The camera sits on the beam axis, so the cross product degenerates. Fall back to world
        // up, and if the beam is vertical, to the X axis.
        if (perp1.lengthSqr() < 1.0e-6) {
            perp1 = d.cross(new Vec3(0, 1, 0));
            if (perp1.lengthSqr() < 1.0e-6) {
                perp1 = new Vec3(1, 0, 0);
            }
        }
        perp1 = perp1.normalize();
        Vec3 perp2 = d.cross(perp1).normalize();

        // Vertices are relative to the entity's interpolated position, which is where the pose
        // stack is anchored.
        Vec3 origin = new Vec3(
            Mth.lerp(partialTick, entity.xo, entity.getX()),
            Mth.lerp(partialTick, entity.yo, entity.getY()),
            Mth.lerp(partialTick, entity.zo, entity.getZ()));
        Matrix4f pose4 = pose.last().pose();
        VertexConsumer c = buffer.getBuffer(VfxRenderTypes.flat());

        // Between 8 and 60 spans. For example, len 20 gives 30 spans, and len 3 gives 5, raised to
        // 8.
        int segs = Math.max(8, Math.min(60, (int) Math.ceil(len * 1.5)));
        for (int s = 0; s < segs; s++) {
            double d0 = len * s / segs;
            double d1 = len * (s + 1) / segs;
            float b0 = bright(d0, len, age);
            float b1 = bright(d1, len, age);
            Vec3 p0 = m.add(d.scale(d0)).subtract(origin);
            Vec3 p1 = m.add(d.scale(d1)).subtract(origin);
            ribbon(c, pose4, p0, p1, perp1, halfW, b0, b1, rgb, 1f);
            // second, narrower ribbon on the crossing axis; TORRENT makes it wider and stronger
            ribbon(c, pose4, p0, p1, perp2, halfW * (torrent ? 0.7f : 0.55f), b0, b1, rgb,
                torrent ? 0.7f : 0.55f);
        }
    }

    /** Per-span brightness: travelling wave (flicker), a swell near the muzzle and a dim over the
     *  outer fifth of the beam. */
    private static float bright(double d, double len, float age) {
        // Wave stays in 0.72..1.0, and its crests move outward at about 0.55 / 0.9 ≈ 0.61 blocks
        // per tick.
        float wave = 0.86f + 0.14f * (float) Math.sin(d * 0.9 - age * 0.55);
        // Factor 1.15 at the muzzle, about 1.055 at 1.5 blocks out.
        float muzzle = (float) (1.0 + 0.15 * Math.exp(-d / 1.5));
        float u = (float) (d / len);
        // Linear from 1 at 80% of the length down to 0.45 at the tip.
        float end = u > 0.8f ? 1f - 0.55f * ((u - 0.8f) / 0.2f) : 1f;
        return wave * muzzle * end;
    }

    private static void ribbon(VertexConsumer c, Matrix4f pose, Vec3 p0, Vec3 p1, Vec3 perp,
                               float halfW, float b0, float b1, int[] rgb, float planeAlpha) {
        // One quad between each pair of adjacent offsets: six quads per span, with colour and
        // alpha blended across each.
        for (int k = 0; k + 1 < OFFS.length; k++) {
            Vec3 a0 = perp.scale(OFFS[k] * halfW);
            Vec3 a1 = perp.scale(OFFS[k + 1] * halfW);
            float al0 = ALPHA[k] * planeAlpha;
            float al1 = ALPHA[k + 1] * planeAlpha;
            vertex(c, pose, p0.add(a0), rgb[k], al0 * b0);
            vertex(c, pose, p1.add(a0), rgb[k], al0 * b1);
            vertex(c, pose, p1.add(a1), rgb[k + 1], al1 * b1);
            vertex(c, pose, p0.add(a1), rgb[k + 1], al1 * b0);
        }
    }

    private static void vertex(VertexConsumer c, Matrix4f pose, Vec3 p, int rgb, float alpha) {
        // bright() can exceed 1 (muzzle swell up to 1.15), so alpha is clamped.
        alpha = Math.max(0f, Math.min(1f, alpha));
        c.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
            .setColor(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, alpha);
    }
}
