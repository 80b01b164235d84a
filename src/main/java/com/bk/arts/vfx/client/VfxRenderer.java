package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws every {@link VfxStyle} of the cosmetic entity. The Crucible Wings and the slash
 * aftermaths have their own drawers; every other style is flat-coloured geometry built around the
 * entity: turned to its yaw, tilted by its roll, spun by its spin, sized by its eased radius and
 * extent, blended from its colour to its end colour and faded over its lifetime.
 *
 * <p>Dark colours are alpha-blended so they darken; the rest are added as light.
 */
public class VfxRenderer extends EntityRenderer<VfxEntity> {

    private static final double TAU = Math.PI * 2.0;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    public VfxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(VfxEntity entity) {
        return VfxRenderTypes.WHITE;
    }

    @Override
    public void render(VfxEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        VfxStyle style = entity.getStyle();
        if (style == VfxStyle.CRUCIBLE_WINGS) {
            CrucibleWingsDraw.render(entity, pose, buffer, partialTick);
            return;
        }
        if (style.aftermath()) {
            SlashAftermathDraw.render(entity, pose, buffer, partialTick);
            return;
        }
        float t = entity.getProgress(partialTick);
        int rgb = blend(entity.getColor(), entity.getColorTo(), t);
        boolean dark = style == VfxStyle.CORE_DARK || luma(rgb) < 0.2F;
        VertexConsumer c = buffer.getBuffer(dark ? VfxRenderTypes.translucent(VfxRenderTypes.WHITE)
                : VfxRenderTypes.additive(VfxRenderTypes.WHITE));

        pose.pushPose();
        // Local +z is the heading (yaw 0 faces +z), the roll tilts about it, the spin turns in-plane.
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getYaw()));
        pose.mulPose(Axis.ZP.rotationDegrees(entity.getRoll()));
        pose.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(entity.getSpin() * entity.getAge(partialTick))));
        Matrix4f m = pose.last().pose();

        double r = Math.max(0.01, entity.getRadius(partialTick));
        double ext = entity.getExtent();
        int seed = entity.getId() * 7919;
        // Most shapes flare in over the first eighth of their life, then fade out.
        float a = Math.min(1F, t * 8F) * (1F - t);
        float ring = (float) Math.pow(1F - t, 1.5);
        switch (style) {
            case SHOCKWAVE -> {
                double w = Math.max(0.1, ext);
                band(c, m, Math.max(0, r - w), r, 0.06, rgb, 0F, ring, 48, 0, seed);
                band(c, m, r, r + w * 0.15, 0.06, rgb, ring, 0F, 48, 0, seed);
            }
            case SHOCKWAVE_ROUGH -> band(c, m, Math.max(0, r - Math.max(0.1, ext)), r, 0.08, rgb, 0F, ring, 40, 0.18, seed);
            case RUNE_CIRCLE, RUNE_CIRCLE_ALT, SIGIL_ORDER -> runes(c, m, style, r, rgb, a);
            case CRACKS, CRACKS_DENSE -> cracks(c, m, style == VfxStyle.CRACKS_DENSE ? 13 : 7, r, rgb, a, seed);
            case VORTEX -> vortex(c, m, r, rgb, a);
            case DOME -> sphere(c, m, r, Math.max(0.1, ext), true, rgb, ring * 0.5F);
            case SPHERE -> sphere(c, m, r, 1.0, false, rgb, ring * 0.45F);
            case PILLAR -> {
                wall(c, m, r, 0, ext, rgb, a * 0.7F, 0F);
                wall(c, m, r * 0.45, 0, ext * 0.8, rgb, a, 0F);
            }
            case SHAFT -> {
                wall(c, m, r, 0, ext, rgb, a * 0.8F, a * 0.15F);
                wall(c, m, r * 0.4, 0, ext, rgb, a, a * 0.3F);
            }
            case FLASH -> {
                float f = (1F - t) * (1F - t);
                fan(c, m, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 1, 0), r, rgb, f);
                fan(c, m, Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(0, 0, 1), r, rgb, f);
                fan(c, m, Vec3.ZERO, new Vec3(0, 1, 0), new Vec3(0, 0, 1), r, rgb, f);
                // The ground below lights up too.
                if (ext > 0) fan(c, m, new Vec3(0, 0.05 - ext, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), r * 0.8, rgb, f * 0.5F);
            }
            case CORE -> {
                sphere(c, m, r, 1.0, false, rgb, a);
                sphere(c, m, r * 1.4, 1.0, false, rgb, a * 0.3F);
            }
            case CORE_DARK -> sphere(c, m, r, 1.0, false, rgb, a);
            case RAYS -> rays(c, m, entity.getFrom(), r, Math.max(0.02, ext), rgb, a, seed);
            case ARC -> arc(c, m, r, ext, rgb, a, seed + entity.tickCount);
            case FROST -> frost(c, m, r, rgb, a);
            case HALO -> halo(c, m, r, Math.max(0.05, ext * 0.3), rgb, ring);
            case SLASH -> slash(c, m, r, Math.max(0.05, ext), t, rgb, ring);
            default -> {
            }
        }
        pose.popPose();
    }

    // --- the styles ---------------------------------------------------------------------------

    /** Rune circles: two rings and a star polygon; the sigil adds a hexagram and a small ring. */
    private static void runes(VertexConsumer c, Matrix4f m, VfxStyle style, double r, int rgb, float a) {
        band(c, m, r - 0.08, r, 0.04, rgb, a, a, 48, 0, 0);
        band(c, m, r * 0.8 - 0.06, r * 0.8, 0.04, rgb, a, a, 40, 0, 0);
        int n = style == VfxStyle.RUNE_CIRCLE_ALT ? 8 : style == VfxStyle.SIGIL_ORDER ? 3 : 5;
        int step = style == VfxStyle.SIGIL_ORDER ? 1 : 2;
        for (int turn = 0; turn < (style == VfxStyle.SIGIL_ORDER ? 2 : 1); turn++) {
            double off = turn * Math.PI / n;
            for (int i = 0; i < n; i++) {
                flat(c, m, at(r * 0.8, off + TAU * i / n, 0.05), at(r * 0.8, off + TAU * (i + step) / n, 0.05), 0.04, rgb, a, a);
            }
        }
        if (style == VfxStyle.SIGIL_ORDER) band(c, m, r * 0.35 - 0.05, r * 0.35, 0.04, rgb, a, a, 24, 0, 0);
    }

    /** Jagged cracks running out from the centre, thinning and dimming toward their tips. */
    private static void cracks(VertexConsumer c, Matrix4f m, int n, double r, int rgb, float a, int seed) {
        for (int k = 0; k < n; k++) {
            double ang = (k + noise(seed + k)) * TAU / n;
            double reach = r * (0.6 + 0.4 * noise(seed + k * 7 + 3));
            Vec3 prev = new Vec3(0, 0.04, 0);
            for (int s = 1; s <= 6; s++) {
                double f = s / 6.0;
                ang += (noise(seed + k * 13 + s) - 0.5) * 0.6;
                Vec3 next = at(reach * f, ang, 0.04);
                flat(c, m, prev, next, 0.1 * (1.1 - f), rgb, a * (float) (1.1 - f * 0.5), a * (float) (1.0 - f * 0.6));
                prev = next;
            }
        }
    }

    /** Three spiral arms, brightest midway out. */
    private static void vortex(VertexConsumer c, Matrix4f m, double r, int rgb, float a) {
        for (int arm = 0; arm < 3; arm++) {
            Vec3 prev = new Vec3(0, 0.05, 0);
            for (int s = 1; s <= 14; s++) {
                double f = s / 14.0;
                Vec3 next = at(r * f, arm * TAU / 3 + f * 4.2, 0.05);
                float a0 = a * (float) Math.sin(Math.PI * (s - 1) / 14.0), a1 = a * (float) Math.sin(Math.PI * f);
                flat(c, m, prev, next, 0.06 + 0.12 * r * f / Math.max(1.0, r), rgb, a0, a1);
                prev = next;
            }
        }
    }

    /** Rays out from {@code r0} to {@code r1} in fixed scattered directions. */
    private static void rays(VertexConsumer c, Matrix4f m, double r0, double r1, double w, int rgb, float a, int seed) {
        for (int i = 0; i < 14; i++) {
            double y = noise(seed + i * 3) * 1.6 - 0.6;
            double ang = noise(seed + i * 3 + 1) * TAU;
            double s = Math.sqrt(Math.max(0, 1 - y * y));
            Vec3 d = new Vec3(Math.cos(ang) * s, y, Math.sin(ang) * s);
            double from = Math.min(r0, r1 * 0.5);
            line(c, m, d.scale(from), d.scale(r1 * (0.7 + 0.3 * noise(seed + i * 3 + 2))), w, rgb, a, 0F);
        }
    }

    /** An electric arc across the heading, re-jagged every tick. */
    private static void arc(VertexConsumer c, Matrix4f m, double r, double height, int rgb, float a, int seed) {
        Vec3 prev = new Vec3(-r, 0, 0);
        for (int s = 1; s <= 10; s++) {
            double f = s / 10.0;
            double lift = s == 10 ? 0 : Math.sin(Math.PI * f) * height * (0.4 + 0.6 * noise(seed * 31 + s));
            Vec3 next = new Vec3(-r + 2 * r * f, lift, (noise(seed * 17 + s) - 0.5) * 0.4 * r);
            line(c, m, prev, next, 0.05, rgb, a, a);
            prev = next;
        }
    }

    /** Six frost branches with twigs, flat on the ground. */
    private static void frost(VertexConsumer c, Matrix4f m, double r, int rgb, float a) {
        for (int k = 0; k < 6; k++) {
            double ang = k * TAU / 6;
            flat(c, m, new Vec3(0, 0.04, 0), at(r, ang, 0.04), 0.07, rgb, a, a * 0.3F);
            for (int side = -1; side <= 1; side += 2) {
                Vec3 root = at(r * 0.5, ang, 0.04);
                flat(c, m, root, root.add(at(r * 0.3, ang + side * 0.6, 0)), 0.05, rgb, a * 0.8F, 0F);
            }
        }
    }

    /** A ring standing across the heading. */
    private static void halo(VertexConsumer c, Matrix4f m, double r, double w, int rgb, float a) {
        for (int i = 0; i < 40; i++) {
            double a0 = TAU * i / 40, a1 = TAU * (i + 1) / 40;
            quad(c, m, upright(r - w, a0), upright(r - w, a1), upright(r, a1), upright(r, a0), rgb, 0F, a);
            quad(c, m, upright(r, a0), upright(r, a1), upright(r + w * 0.5, a1), upright(r + w * 0.5, a0), rgb, a, 0F);
        }
    }

    /** A crescent sweeping across the heading in its first quarter, tapered at both ends. */
    private static void slash(VertexConsumer c, Matrix4f m, double r, double w, float t, int rgb, float a) {
        double span = Math.toRadians(100);
        double reveal = Math.min(1.0, t * 4.0);
        int n = 24;
        for (int i = 0; i < n; i++) {
            double f0 = (double) i / n, f1 = (double) (i + 1) / n;
            if (f0 > reveal) break;
            double a0 = -span + 2 * span * f0, a1 = -span + 2 * span * Math.min(f1, reveal);
            double w0 = w * Math.sin(Math.PI * f0), w1 = w * Math.sin(Math.PI * Math.min(f1, reveal));
            quad(c, m, fore(r - w0, a0), fore(r - w1, a1), fore(r, a1), fore(r, a0), rgb, a * 0.2F, a);
        }
    }

    // --- geometry ---------------------------------------------------------------------------

    /** A point on the ground plane. */
    private static Vec3 at(double r, double ang, double y) {
        return new Vec3(Math.cos(ang) * r, y, Math.sin(ang) * r);
    }

    /** A point on the upright plane across the heading. */
    private static Vec3 upright(double r, double ang) {
        return new Vec3(Math.cos(ang) * r, Math.sin(ang) * r, 0);
    }

    /** A point on the ground plane around the heading, angle 0 straight ahead. */
    private static Vec3 fore(double r, double ang) {
        return new Vec3(Math.sin(ang) * r, 0, Math.cos(ang) * r);
    }

    /** A flat ring band, its outer edge optionally jagged. */
    private static void band(VertexConsumer c, Matrix4f m, double rIn, double rOut, double y, int rgb,
                             float aIn, float aOut, int segs, double jag, int seed) {
        for (int i = 0; i < segs; i++) {
            double a0 = TAU * i / segs, a1 = TAU * (i + 1) / segs;
            double o0 = rOut * (1 + jag * (noise(seed + i) * 2 - 1));
            double o1 = rOut * (1 + jag * (noise(seed + (i + 1) % segs) * 2 - 1));
            quad(c, m, at(rIn, a0, y), at(rIn, a1, y), at(o1, a1, y), at(o0, a0, y), rgb, aIn, aOut);
        }
    }

    /** The side of a cylinder. */
    private static void wall(VertexConsumer c, Matrix4f m, double r, double y0, double y1, int rgb, float a0, float a1) {
        for (int i = 0; i < 16; i++) {
            double s0 = TAU * i / 16, s1 = TAU * (i + 1) / 16;
            quad(c, m, at(r, s0, y0), at(r, s1, y0), at(r, s1, y1), at(r, s0, y1), rgb, a0, a1);
        }
    }

    /** A sphere, or its upper half, with its height scaled by {@code squash}. */
    private static void sphere(VertexConsumer c, Matrix4f m, double r, double squash, boolean half, int rgb, float a) {
        int lat = 8, lon = 16;
        for (int j = half ? lat / 2 : 0; j < lat; j++) {
            double p0 = Math.PI * j / lat - Math.PI / 2, p1 = Math.PI * (j + 1) / lat - Math.PI / 2;
            for (int i = 0; i < lon; i++) {
                double s0 = TAU * i / lon, s1 = TAU * (i + 1) / lon;
                quad(c, m, globe(r, squash, p0, s0), globe(r, squash, p0, s1), globe(r, squash, p1, s1),
                        globe(r, squash, p1, s0), rgb, a, a);
            }
        }
    }

    private static Vec3 globe(double r, double squash, double lat, double lon) {
        return new Vec3(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r * squash, Math.cos(lat) * Math.sin(lon) * r);
    }

    /** A disc in the plane of {@code u, v}, bright at its centre and clear at its rim. */
    private static void fan(VertexConsumer c, Matrix4f m, Vec3 o, Vec3 u, Vec3 v, double r, int rgb, float a) {
        for (int i = 0; i < 16; i++) {
            double s0 = TAU * i / 16, s1 = TAU * (i + 1) / 16;
            Vec3 p0 = o.add(u.scale(Math.cos(s0) * r)).add(v.scale(Math.sin(s0) * r));
            Vec3 p1 = o.add(u.scale(Math.cos(s1) * r)).add(v.scale(Math.sin(s1) * r));
            quad(c, m, o, o, p1, p0, rgb, a, 0F);
        }
    }

    /** A strip lying on the ground from p to q. */
    private static void flat(VertexConsumer c, Matrix4f m, Vec3 p, Vec3 q, double w, int rgb, float ap, float aq) {
        Vec3 d = q.subtract(p);
        if (d.lengthSqr() < 1.0e-8) return;
        Vec3 side = d.cross(UP).normalize().scale(w * 0.5);
        quad(c, m, p.subtract(side), p.add(side), q.add(side), q.subtract(side), rgb, ap, aq);
    }

    /** A line from p to q drawn as two crossed strips, so it shows from every side. */
    private static void line(VertexConsumer c, Matrix4f m, Vec3 p, Vec3 q, double w, int rgb, float ap, float aq) {
        Vec3 d = q.subtract(p);
        if (d.lengthSqr() < 1.0e-8) return;
        Vec3 n = d.normalize();
        Vec3 s1 = n.cross(Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : UP).normalize().scale(w * 0.5);
        Vec3 s2 = n.cross(s1).normalize().scale(w * 0.5);
        for (Vec3 s : new Vec3[]{s1, s2}) {
            quad(c, m, p.subtract(s), p.add(s), q.add(s), q.subtract(s), rgb, ap, aq);
        }
    }

    /** A quad with both windings; corners 0 and 1 take {@code a01}, corners 2 and 3 take {@code a23}. */
    private static void quad(VertexConsumer c, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int rgb, float a01, float a23) {
        vertex(c, m, p0, rgb, a01);
        vertex(c, m, p1, rgb, a01);
        vertex(c, m, p2, rgb, a23);
        vertex(c, m, p3, rgb, a23);
        vertex(c, m, p3, rgb, a23);
        vertex(c, m, p2, rgb, a23);
        vertex(c, m, p1, rgb, a01);
        vertex(c, m, p0, rgb, a01);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vec3 p, int rgb, float a) {
        VfxDraw.addVertex(c, m, (float) p.x, (float) p.y, (float) p.z, 0.5F, 0.5F, rgb, a);
    }

    // --- colour and noise ---------------------------------------------------------------------

    private static int blend(int from, int to, float t) {
        if (from == to) return from;
        int r = (int) (((from >> 16) & 255) + (((to >> 16) & 255) - ((from >> 16) & 255)) * t);
        int g = (int) (((from >> 8) & 255) + (((to >> 8) & 255) - ((from >> 8) & 255)) * t);
        int b = (int) ((from & 255) + ((to & 255) - (from & 255)) * t);
        return r << 16 | g << 8 | b;
    }

    private static float luma(int rgb) {
        return (0.3F * ((rgb >> 16) & 255) + 0.59F * ((rgb >> 8) & 255) + 0.11F * (rgb & 255)) / 255F;
    }

    /** A fixed pseudo-random value in [0, 1) for an integer. */
    private static double noise(int i) {
        int h = i * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h & 0xFFFF) / 65536.0;
    }
}
