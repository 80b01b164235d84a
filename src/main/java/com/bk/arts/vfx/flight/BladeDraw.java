package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.client.VfxDraw;
import com.bk.arts.vfx.client.VfxRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Procedural render of one in-flight art: the crescent blade built from {@link Box} slats, the
 * spinning ring, and the ribbon wake. Colours come from the school's {@link School#stop} ramp.
 */
@OnlyIn(Dist.CLIENT)
public final class BladeDraw {

    // Model grid: GRID model units span one body length.
    public static final int GRID = 32;
    public static final float TIP_SIDE = 14f / 32f;
    /**
     * Equals tipBack for curve 1: (20 - 13) / 32.
     */
    public static final float TIP_BACK = 7f / 32f;
    /**
     * Equals wakeBack for curve 1: 9 / 32.
     */
    public static final float WAKE_BACK = 9f / 32f;

    // Per-figure offsets in body lengths, scaled by the figure's curve (0 or less counts as 1).
    public static float tipBack(FlightSpec.Figure fg) { float c = (fg.curve <= 0f) ? 1f : fg.curve; return (20f * c - 13f) / GRID; }
    public static float wakeBack(FlightSpec.Figure fg) { float c = (fg.curve <= 0f) ? 1f : fg.curve; return 9f * c / GRID; }

    private BladeDraw() {}

    /**
     * Axis-aligned block in model units, +X forward, +Y up. {@code lift} brightens or darkens
     * the whole slat.
     */
    record Box(float x0, float y0, float z0, float x1, float y1, float z1, float lift) {}

    /** Slats of one figure with their precomputed faces and the forward / rear extent of the blade. */
    private record Shape(List<Box> boxes, float[][][] faces, float xTip, float xBack) {}
    private static final EnumMap<FlightSpec.Figure, Shape> SHAPES = new EnumMap<>(FlightSpec.Figure.class);

    /** Built once per figure and cached. */
    private static Shape shape(FlightSpec.Figure figure) {
        return SHAPES.computeIfAbsent(figure, fg -> {
            List<Box> boxes = crescent(fg.curve <= 0f ? 1f : fg.curve);
            // Start values that any box will beat: tip takes the max x1 and back takes the min x0.
            float tip = 0f, back = GRID;
            float[][][] faces = new float[boxes.size()][][];
            for (int i = 0; i < boxes.size(); i++) {
                Box b = boxes.get(i);
                faces[i] = faces(b);
                tip = Math.max(tip, b.x1); back = Math.min(back, b.x0);
            }
            return new Shape(boxes, faces, tip, back);
        });
    }

    /**
     * A crescent of 28 columns across Z; each column is bowed back along X by {@code curve}, is
     * deeper in the middle and thinner towards the ends, and splits into a bright leading slat and
     * a darker trailing slat.
     */
    private static List<Box> crescent(float curve) {
        List<Box> boxes = new ArrayList<>();
        int cols = 28;
        // Columns fill z 2..30, centred on GRID/2 = 16 like the y range, so subtracting half later
        // centres the model.
        int z0 = 2;
        for (int c = 0; c < cols; c++) {
            // Column centre mapped to -1..1; the outer columns reach about ±0.964. The max(0, ..)
            // keeps sqrt away from a tiny negative.
            float v = (c + 0.5f) / cols * 2f - 1f;
            float q = (float) Math.sqrt(Math.max(0f, 1f - v * v));
            // Front edge: about 29 at the centre column and 29 - 20*curve + 20*curve*q at the
            // ends. For curve 1 the outer column (q about 0.265) sits near x 14.3, which bows the
            // blade back.
            float xf = 29f - 20f * curve + 20f * curve * q;
            float depth = (2f + 6f * q) * curve;
            float xb = xf - depth;
            float split = xf - depth * 0.38f;
            float ty = v * v < 0.3f ? 0.5f : v * v < 0.65f ? 0.36f : 0.22f;
            float y0 = 16f - ty, y1 = 16f + ty;
            boxes.add(new Box(split, y0, z0 + c, xf, y1, z0 + c + 1, 0.8f));
            boxes.add(new Box(xb, y0, z0 + c, split, y1, z0 + c + 1, -0.6f));
        }
        return boxes;
    }

    /**
     * Six faces of a box, each as {@code {normal[3], origin[3], axisA[3], axisB[3], spanA, spanB}}.
     */
    private static float[][] faces(Box b) {
        return new float[][]{
                {0f, 1f, 0f, b.x0, b.y1, b.z0, 1f, 0f, 0f, 0f, 0f, 1f, b.x1 - b.x0, b.z1 - b.z0},
                {0f, -1f, 0f, b.x0, b.y0, b.z0, 0f, 0f, 1f, 1f, 0f, 0f, b.z1 - b.z0, b.x1 - b.x0},
                {0f, 0f, 1f, b.x0, b.y0, b.z1, 1f, 0f, 0f, 0f, 1f, 0f, b.x1 - b.x0, b.y1 - b.y0},
                {0f, 0f, -1f, b.x0, b.y0, b.z0, 0f, 1f, 0f, 1f, 0f, 0f, b.y1 - b.y0, b.x1 - b.x0},
                {1f, 0f, 0f, b.x1, b.y0, b.z0, 0f, 0f, 1f, 0f, 1f, 0f, b.z1 - b.z0, b.y1 - b.y0},
                {-1f, 0f, 0f, b.x0, b.y0, b.z0, 0f, 1f, 0f, 0f, 0f, 1f, b.y1 - b.y0, b.z1 - b.z0}};
    }

    // Fixed light direction (unit vector) for face shading.
    private static final float[] LIGHT = {0.26939657f, 0.8979885f, 0.3591954f};

    // Cheap hash noise in [0, 1).
    private static float hh(float a, float b, float c) { double v = Math.sin(a * 12.9898 + b * 78.233 + c * 37.719) * 43758.5453; return (float) (v - Math.floor(v)); }

    /** Model-frame basis: forward = flight direction, side = roll about it. */
    static Vec3[] frame(Vec3 dir, float tilt) {
        // A zero direction falls back to +X.
        Vec3 ex = dir.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : dir.normalize();
        // Near-vertical flight swaps the reference to +Z so the cross product below does not
        // collapse to zero.
        Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez0 = ex.cross(up).normalize();
        Vec3 ey0 = ez0.cross(ex);
        double c = Math.cos(tilt), s = Math.sin(tilt);
        // Rotates the side pair by tilt radians about the forward axis.
        Vec3 ey = ey0.scale(c).add(ez0.scale(s));
        Vec3 ez = ey0.scale(-s).add(ez0.scale(c));
        return new Vec3[]{ex, ey, ez};
    }

    /**
     * Paint one blade figure. {@code live} drives an 8-frame beat that stretches the blade and
     * moves the glow crest; {@code glow} recolours the faces by depth through the slats.
     */
    public static void blade(PoseStack ps, MultiBufferSource buf, School sc, FlightSpec.Figure fig,
                             float bodyL, Vec3 dir, float tilt, float live, boolean glow,
                             float lift, float a) {
        Shape shape = shape(fig);
        // The opaque type is used only at full alpha.
        VertexConsumer vc = buf.getBuffer((a >= 1f) ? VfxRenderTypes.solid() : VfxRenderTypes.solidGlass());
        Matrix4f m = ps.last().pose();
        Vec3[] fr = frame(dir, tilt);
        Vec3 ex = fr[0], ey = fr[1], ez = fr[2];
        // The beat stretches the blade along the flight and slims it across.
        float u = bodyL / GRID;
        // beat is the fractional part of live/8, running 0..1 every 8 units. drop is 0 at both
        // ends and 1 at mid-beat, where ua = 1.07u and ub = 0.96u.
        float beat = (float) (live / 8.0 - Math.floor(live / 8.0)), drop = (float) Math.sin(Math.PI * beat);
        float ua = u * (1f + 0.07f * drop), ub = u * (1f - 0.04f * drop);
        // `g` = model units per shading cell, so cells stay about 1/16 block at any size.
        int g = Math.max(1, Math.round((1f / 16f) / u));
        float crest = 0.12f + 0.95f * beat * beat;
        float half = GRID / 2f;
        for (int boxIndex = 0; boxIndex < shape.boxes.size(); boxIndex++) {
            Box b = shape.boxes.get(boxIndex);
            float[][] faces = shape.faces[boxIndex];
            for (float[] f : faces) {
                double nx = ex.x*f[0] + ey.x*f[1] + ez.x*f[2], ny = ex.y*f[0] + ey.y*f[1] + ez.y*f[2], nz = ex.z*f[0] + ey.z*f[1] + ez.z*f[2];
                // Both vectors are unit length, so this lies in 3.4..6.6 before noise and lift.
                float base = 5.0f + 1.6f * (float) (nx*LIGHT[0] + ny*LIGHT[1] + nz*LIGHT[2]);
                // At least one cell per axis, so a face thinner than g still emits one quad. sa
                // and sb then divide the span exactly.
                int ca = Math.max(1, Math.round(f[12] / g)), cb = Math.max(1, Math.round(f[13] / g));
                float sa = f[12] / ca, sb = f[13] / cb;
                for (int i = 0; i < ca; i++) for (int j = 0; j < cb; j++) {
                    float lvl = base;
                    float du = (i + 0.5f) / ca - 0.5f, dv = (j + 0.5f) / cb - 0.5f;
                    // Faces with fewer than 3 (or 4) cells on an axis get no edge darkening there,
                    // so small faces stay flat.
                    lvl -= 0.4f * (dv * dv) * (cb >= 3 ? 1 : 0) + 0.6f * (du * du) * (ca >= 4 ? 1 : 0);
                    // The noise is seeded only by cell, box corner and face normal, never by time,
                    // so the speckle stays fixed from frame to frame. It spans ±0.25.
                    lvl += (hh(i, j, b.x0 + b.y0 * 3f + b.z0 * 7f + f[0] * 11f + f[1] * 13f + f[2] * 17f) - 0.5f) * 0.5f + b.lift + lift;
                    // X of the cell centre along the blade.
                    float texX = (f[6] != 0) ? b.x0 + (i + 0.5f) * sa : (f[9] != 0) ? b.x0 + (j + 0.5f) * sb : f[3];
                    float s = (shape.xTip - texX) / Math.max(1f, shape.xTip - shape.xBack);
                    if (glow) {
                        // Bright at the leading edge, darker deeper through the slats, with a
                        // crest that sweeps outward from the centre line as the beat advances.
                        float across = Math.abs(((b.z0 + b.z1) * 0.5f) - half) / 14f;
                        boolean leading = b.lift > 0f;
                        float depth = (b.x1 - texX) / Math.max(0.01f, b.x1 - b.x0);
                        // The leading slat is the front 38% of its column (split in crescent), so
                        // this maps both slats onto one 0..1 depth across the whole column.
                        float through = leading ? depth * 0.38f : 0.38f + depth * 0.62f;
                        float tone = 6.0f - 3.1f * (float) Math.pow(through, 1.2) + 0.45f * across * across;
                        float wave = (float) Math.exp(-Math.pow((across - crest) / 0.26, 2.0));
                        tone += 1.9f * wave * (1f - 0.65f * through);
                        // Only 10% of the plain shading survives, and the level is capped at 7.6.
                        lvl = Math.min(7.6f, tone + (lvl - 5f) * 0.1f);
                    }
                    int rgb = sc.stop(lvl);
                    // Shifting by half centres the grid on the origin. ua then scales X, and ub
                    // scales Y and Z.
                    float ox = f[3] + f[6]*i*sa + f[9]*j*sb - half, oy = f[4] + f[7]*i*sa + f[10]*j*sb - half, oz = f[5] + f[8]*i*sa + f[11]*j*sb - half;
                    float ax = f[6]*sa, ay = f[7]*sa, az = f[8]*sa, bx = f[9]*sb, by = f[10]*sb, bz = f[11]*sb;
                    vertex(vc, m, ex, ey, ez, ox * ua, oy * ub, oz * ub, rgb, a);
                    vertex(vc, m, ex, ey, ez, (ox + bx) * ua, (oy + by) * ub, (oz + bz) * ub, rgb, a);
                    vertex(vc, m, ex, ey, ez, (ox + ax + bx) * ua, (oy + ay + by) * ub, (oz + az + bz) * ub, rgb, a);
                    vertex(vc, m, ex, ey, ez, (ox + ax) * ua, (oy + ay) * ub, (oz + az) * ub, rgb, a);
                }
            }
        }
    }

    /**
     * Paint the spinning ring: an outer band with a chasing bright arc, an inner band, and radial
     * spokes between them (more spokes for larger bodies).
     */
    public static void ring(PoseStack ps, MultiBufferSource buf, School sc,
                            float bodyL, Vec3 dir, float tilt,
                            float age, float lift, float alpha) {
        VertexConsumer vc = buf.getBuffer((alpha >= 1f) ? VfxRenderTypes.solid() : VfxRenderTypes.solidGlass());
        Matrix4f m = ps.last().pose();
        Vec3[] fr = frame(dir, tilt);
        Vec3 ex = fr[0], ey = fr[1], ez = fr[2];
        float u = bodyL / GRID, h = 0.5f, base = 6.0f;
        double spin = age * 0.45;
        // Spoke count steps with size: more than 2 blocks gives 8, more than 1.45 gives 6,
        // otherwise 4.
        int dim = bodyL > 2.0f ? 8 : bodyL > 1.45f ? 6 : 4;
        float[][] rings = {                                        // outer radius, inner, base level, chase flag
                {13.0f, 10.5f, 5.8f, 1f},
                {3.4f, 2.0f, 6.6f, 0f}};
        for (float[] rg : rings) {
            // h is reset on each ring pass.
            float ro = rg[0], ri = rg[1], base0 = rg[2]; h = 0.5f; boolean chase = rg[3] > 0f;
            int n = 48;
            for (int k = 0; k < n; k++) {
                double a0 = spin + k * Math.PI * 2 / n, a1 = spin + (k + 1) * Math.PI * 2 / n, am = (a0 + a1) * 0.5;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                float cm = (float) Math.cos(am), sm = (float) Math.sin(am);
                // Java's % can go negative once spin*9 passes k, so adding 12 and taking % again
                // keeps run in 0..11. Runs 0..2 of every 12 light up, giving four 3-segment arcs
                // on the 48-segment band. The arc steps one segment each time floor(spin * 9)
                // grows.
                int run = (((k - (int) Math.floor(spin * 9.0)) % 12) + 12) % 12;   // travelling bright arc, chase band only
                boolean bright = chase && run < 3;
                // Top, bottom, outer and inner wall of one segment, each with its normal in [12..14].
                float[][] quads = {
                        {ri*c0, h, ri*s0, ri*c1, h, ri*s1, ro*c1, h, ro*s1, ro*c0, h, ro*s0, 0, 1, 0},
                        {ri*c0, -h, ri*s0, ro*c0, -h, ro*s0, ro*c1, -h, ro*s1, ri*c1, -h, ri*s1, 0, -1, 0},
                        {ro*c0, h, ro*s0, ro*c1, h, ro*s1, ro*c1, -h, ro*s1, ro*c0, -h, ro*s0, cm, 0, sm},
                        {ri*c0, h, ri*s0, ri*c0, -h, ri*s0, ri*c1, -h, ri*s1, ri*c1, h, ri*s1, -cm, 0, -sm}};
                for (float[] q : quads) {
                    double nx = ex.x*q[12]+ey.x*q[13]+ez.x*q[14], ny = ex.y*q[12]+ey.y*q[13]+ez.y*q[14], nz = ex.z*q[12]+ey.z*q[13]+ez.z*q[14];
                    float lvl = base0 + 1.2f * (float) (nx*LIGHT[0] + ny*LIGHT[1] + nz*LIGHT[2]) + (hh(k, 3f, 7f) - 0.5f) * 0.4f + lift;
                    // The middle segment of each arc gets the top level, 8, and its neighbours get
                    // 7.4, replacing the face shading.
                    if (bright) lvl = (run == 1) ? 8f : 7.4f;
                    int rgb = sc.stop(Math.min(8f, lvl));
                    for (int v = 0; v < 4; v++) vertex(vc, m, ex, ey, ez, q[v*3]*u, q[v*3+1]*u, q[v*3+2]*u, rgb, alpha);
                }
            }
        }

        // Radial spokes from the inner band to the outer band.
        int spokes = dim;
        for (int k = 0; k < spokes; k++) {
            double a = spin + k * Math.PI * 2 / spokes;
            // The tangent is perpendicular to the radius. Spokes span 3.2..10.7, overlapping the
            // inner band (outer edge 3.4) and the outer band (inner edge 10.5) by 0.2 each.
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a), tx = -sa, tz = ca, w = 0.55f, h2 = 0.40f, r0 = 3.2f, r1 = 10.7f;
            float[][] sq = {
                    {r0*ca+tx*w, h2, r0*sa+tz*w, r1*ca+tx*w, h2, r1*sa+tz*w, r1*ca-tx*w, h2, r1*sa-tz*w, r0*ca-tx*w, h2, r0*sa-tz*w, 0, 1, 0},
                    {r0*ca-tx*w, -h2, r0*sa-tz*w, r1*ca-tx*w, -h2, r1*sa-tz*w, r1*ca+tx*w, -h2, r1*sa+tz*w, r0*ca+tx*w, -h2, r0*sa+tz*w, 0, -1, 0},
                    {r0*ca+tx*w, -h2, r0*sa+tz*w, r1*ca+tx*w, -h2, r1*sa+tz*w, r1*ca+tx*w, h2, r1*sa+tz*w, r0*ca+tx*w, h2, r0*sa+tz*w, tx, 0, tz},
                    {r0*ca-tx*w, h2, r0*sa-tz*w, r1*ca-tx*w, h2, r1*sa-tz*w, r1*ca-tx*w, -h2, r1*sa-tz*w, r0*ca-tx*w, -h2, r0*sa-tz*w, -tx, 0, -tz}};
            for (float[] q : sq) {
                double nx = ex.x*q[12]+ey.x*q[13]+ez.x*q[14], ny = ex.y*q[12]+ey.y*q[13]+ez.y*q[14], nz = ex.z*q[12]+ey.z*q[13]+ez.z*q[14];
                float lvl = base + 1.0f * (float) (nx*LIGHT[0] + ny*LIGHT[1] + nz*LIGHT[2]) + lift;
                int rgb = sc.stop(Math.min(8f, lvl));
                for (int v = 0; v < 4; v++) vertex(vc, m, ex, ey, ez, q[v*3]*u, q[v*3+1]*u, q[v*3+2]*u, rgb, alpha);
            }
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 ex, Vec3 ey, Vec3 ez,
                               float x, float y, float z, int rgb, float a) {
        float wx = (float) (ex.x*x + ey.x*y + ez.x*z), wy = (float) (ex.y*x + ey.y*y + ez.y*z), wz = (float) (ex.z*x + ey.z*y + ez.z*z);
        // Shading is baked into the colour, so UV, full-bright light and the up normal are the
        // same for every vertex.
        vc.addVertex(m, wx, wy, wz).setColor((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f, a).setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0, 1, 0);
    }

    /**
     * Paint the wake ribbon along {@code pts}, widened along {@code across} and narrowing and
     * fading towards the end. {@code frame} picks the 16-pixel-wide column of the school's
     * ribbon texture.
     */
    public static void wake(PoseStack ps, MultiBufferSource buf, School sc, List<Vec3> pts,
                            Vec3 origin, Vec3 across, float width, int frame, float a) {
        if (pts.size() < 2) return;
        VertexConsumer vc = buf.getBuffer(VfxRenderTypes.additive(tex(sc)));
        Matrix4f m = ps.last().pose();
        // A 64-px-wide texture holds 16-px columns, of which 9 px are sampled. For example, frame
        // 2 gives u 32/64..41/64.
        float u0 = frame*16/64f, u1 = (frame*16 + 9)/64f;
        int n = pts.size() - 1;
        for (int i = 0; i < n; i++) {
            Vec3 p0 = pts.get(i), p1 = pts.get(i + 1);
            // Coincident points are skipped. The step still counts towards the taper.
            if (p1.subtract(p0).lengthSqr() < 1e-8) continue;
            float f0 = (float) i/n, f1 = (float) (i + 1)/n;
            // Half-width and alpha both reach 0 at the last point; at halfway the width factor is
            // 0.5^0.6, about 0.66.
            float w0 = width * 0.5f * (float) Math.pow(1f - f0, 0.6), w1 = width * 0.5f * (float) Math.pow(1f - f1, 0.6);
            float al0 = a*0.75f*(1f - f0), al1 = a*0.75f*(1f - f1);
            float v0 = (float) i/n, v1 = (float) (i + 1)/n;
            // Positions are made relative to origin before the pose matrix applies.
            Vec3 a0 = p0.subtract(across.scale(w0)).subtract(origin), a1 = p0.add(across.scale(w0)).subtract(origin);
            Vec3 b0 = p1.subtract(across.scale(w1)).subtract(origin), b1 = p1.add(across.scale(w1)).subtract(origin);
            VfxDraw.addVertex(vc, m, (float) a0.x, (float) a0.y, (float) a0.z, u0, v0, 0xFFFFFF, al0);
            VfxDraw.addVertex(vc, m, (float) b0.x, (float) b0.y, (float) b0.z, u0, v1, 0xFFFFFF, al1);
            VfxDraw.addVertex(vc, m, (float) b1.x, (float) b1.y, (float) b1.z, u1, v1, 0xFFFFFF, al1);
            VfxDraw.addVertex(vc, m, (float) a1.x, (float) a1.y, (float) a1.z, u1, v0, 0xFFFFFF, al0);
            // The same quad with reversed winding, so the ribbon shows from both sides.
            VfxDraw.addVertex(vc, m, (float) a1.x, (float) a1.y, (float) a1.z, u1, v0, 0xFFFFFF, al0);
            VfxDraw.addVertex(vc, m, (float) b1.x, (float) b1.y, (float) b1.z, u1, v1, 0xFFFFFF, al1);
            VfxDraw.addVertex(vc, m, (float) b0.x, (float) b0.y, (float) b0.z, u0, v1, 0xFFFFFF, al1);
            VfxDraw.addVertex(vc, m, (float) a0.x, (float) a0.y, (float) a0.z, u0, v0, 0xFFFFFF, al0);
        }
    }
    private static ResourceLocation tex(School sc) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
                "textures/vfx/flight/" + sc.key() + "_ribbon.png");
    }

    /** Draws the art as a ring or a blade, depending on its spec. */
    public static void render(FlightSpec sp, Vec3 lerped, Vec3 dir, List<Vec3> hist, double step, float bodyL,
                              float breath, int frame4, PoseStack poseStack, MultiBufferSource buffer) {
        School school = sp.school();
        if (sp.isRing()) {
            // Double age makes the ring spin at 0.9 rad per unit of breath.
            ring(poseStack, buffer, school, bodyL, dir, sp.tilt(), breath * 2f, 0f, 1f);
            return;
        }
        blade(poseStack, buffer, school, sp.figure(), bodyL, dir, sp.tilt(), breath, true, 0f, 1f);
    }
}
