package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.client.VfxDraw;
import com.bk.arts.vfx.client.VfxRenderTypes;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side drawing of the flight projectile (see {@link com.bk.arts.vfx.entity.SurgeEntity} and
 * {@link FlightSpec}):
 *
 * <ul>
 *   <li><b>The shapes</b> — a cube, an orb, a spindle and a gem, assembled from boxes authored at a
 *       16-unit = 1-block scale and drawn solid.</li>
 *   <li><b>The glow</b> — a camera-facing halo sprite cycling its 4 frames.</li>
 *   <li><b>The trail</b> — a camera-facing ribbon along the recorded path.</li>
 *   <li><b>The after-image</b> — {@link #ghost} keeps the path after the shot is gone, and
 *       {@link #onRenderLevel} draws it as a fading ribbon.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class MarbleDraw {
    private MarbleDraw() {
    }

    /** Shared lighting direction (normalised). */
    static final float[] LIGHT = light(0.30f, 1.0f, 0.40f);

    private static float[] light(float x, float y, float z) {
        // The inputs are never all zero here, so n is non-zero.
        float n = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[]{x / n, y / n, z / n};
    }

    private static ResourceLocation tex(School school, String what) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
                "textures/vfx/flight/" + school.key() + "_" + what + ".png");
    }

    /** Deterministic per-cell hash in [0,1). */
    static float hh(float i, float j, float k) {
        // The fractional part of a scaled sine gives a value in [0,1) that is the same for the
        // same inputs.
        double v = Math.sin(i * 12.9898 + j * 78.233 + k * 37.719) * 43758.5453;
        return (float) (v - Math.floor(v));
    }

    // --------------------------------------------------------------- the entity renderer

    public static void render(SurgeEntity entity, float partialTick, PoseStack p, MultiBufferSource buffers) {
        FlightSpec sp = entity.flightSpec();
        School school = sp.school();
        float bodyL = entity.bodySize(partialTick);      // blocks
        float age = entity.ageWith(partialTick);
        // Halving age makes figure's 8-frame pulse span 16 ticks.
        float breath = age / 2.0f;
        // Each glow frame lasts 2 ticks, so the four frames cycle every 8 ticks.
        int frame4 = (int) (age / 2) % 4;                 // the glow sprite's 4 frames

        Vec3 motion = entity.getDeltaMovement();
        // With no motion, +x stands in for the direction so that the axes built from it stay
        // defined.
        Vec3 dir = motion.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : motion.normalize();
        Vec3 c = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        List<Vec3> hist = entity.flightHist();

        // A blade shot is drawn entirely by BladeDraw, with no halo, satellites or umbra from
        // here.
        if (sp.isBlade()) {
            BladeDraw.render(sp, c, dir, hist, motion.length(), bodyL, breath, frame4, p, buffers);
            return;
        }

        // The path ribbon: from the current position back through the recorded history.
        if (hist.size() >= 1 && sp.ribbon() > 0) {
            List<Vec3> rp = new ArrayList<>(hist.size() + 1);
            rp.add(c);
            rp.addAll(hist);
            ribbon(p, buffers, school, rp, c, sp.rw(), frame4, 1.0f);
        }

        // The halo: one additive glow sprite around the body.
        halo(p, buffers, school, Vec3.ZERO, 1.1f * bodyL, frame4, 1.0f);

        // The figure itself, rolled and squashed by the entity's sx.
        float rollNow = age * entity.flightRoll() + sp.tilt() + entity.swayPhase() * (float) Math.PI;
        figure(p, buffers.getBuffer(VfxRenderTypes.solid()), school, sp.figure(),
                bodyL, entity.flightSx(), rollNow, dir, breath, 0.0f, 1.0f);

        // Satellites: small marbles orbiting the travel axis, each with its own narrower ribbon.
        int sats = entity.satelliteCount();
        if (sats > 0) {
            // For near-vertical travel the world-up reference is swapped for +z, so the cross
            // product does not collapse to zero.
            Vec3 up0 = Math.abs(dir.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = dir.cross(up0).normalize();
            Vec3 ey = ez.cross(dir).normalize();
            float satL = entity.satelliteSize();
            double rad = entity.satelliteRadius();
            for (int s = 0; s < sats; s++) {
                // Satellites are spaced evenly; three of them start at 0, 2.09 and 4.19 rad.
                double a = age * entity.satelliteSpin() + s * (2 * Math.PI) / sats;
                Vec3 off = ey.scale(Math.sin(a) * rad).add(ez.scale(Math.cos(a) * rad));
                // The ribbon threads the recorded history through the orbit angle each step had.
                if (hist.size() >= 1 && sp.ribbon() > 0) {
                    List<Vec3> rp = new ArrayList<>(hist.size() + 1);
                    rp.add(c.add(off));
                    for (int i = 0; i < hist.size(); i++) {
                        // History step i is taken as i + 1 ticks before now, so the satellite's
                        // ribbon passes through the orbit angle it had at that tick, not the
                        // current one.
                        double ai = (age - 1.0f - i) * entity.satelliteSpin() + s * (2 * Math.PI) / sats;   // one tick per step back
                        Vec3 offI = ey.scale(Math.sin(ai) * rad).add(ez.scale(Math.cos(ai) * rad));
                        rp.add(hist.get(i).add(offI));
                    }
                    // Each satellite's ribbon is narrower, and its sprite frame is offset by its
                    // index so the satellites do not animate in step.
                    ribbon(p, buffers, school, rp, c, sp.rw() * 0.45f, (frame4 + s) % 4, 1.0f);
                }
                // Push and pop keep each satellite's translation from carrying into the next one.
                p.pushPose();
                p.translate(off.x, off.y, off.z);
                halo(p, buffers, school, Vec3.ZERO, 1.1f * satL, (frame4 + s) % 4, 0.9f);
                figure(p, buffers.getBuffer(VfxRenderTypes.solid()), school, FlightSpec.Figure.MARBLE,
                        satL, 1.0f, 0.0f, dir, breath + s * 2.0f, 0.0f, 1.0f);
                p.popPose();
            }
        }

        // The umbra: translucent copies of the figure hanging in the trail, darker, smaller and
        // fainter the further back they lag.
        if (school.art == School.Art.DARK && hist.size() > 3) {
            // The umbra copies use i2 = 2, 4, 6, 8. At i2 = 8 the copy is 0.44 of the body size,
            // at alpha 0.6 × 0.2 = 0.12, with a ramp lift of −4.9.
            for (int i2 = 2; i2 < Math.min(hist.size(), 9); i2 += 2) {
                Vec3 off = hist.get(i2).subtract(c);
                p.pushPose();
                p.translate(off.x, off.y, off.z);
                // These copies have alpha below 1, so they need the translucent buffer.
                figure(p, buffers.getBuffer(VfxRenderTypes.solidGlass()), school, sp.figure(),
                        bodyL * (1.0f - 0.07f * i2), entity.flightSx(), rollNow, dir, breath,
                        -2.5f - 0.3f * i2, 0.60f * (1.0f - i2 / 10.0f));
                p.popPose();
            }
        }
    }

    // ------------------------------------------------------------------ the shapes

    /** Boxes as [min[x,y,z], max[x,y,z]], 16 units = 1 block. */
    private static final float[][][] CUBE = {
            {{5f, 5f, 5f}, {11f, 11f, 11f}},
    };
    /**
     * Box x runs along travel, so high x is the tip. Every shape's x-extent lies in 1..15.
     */
    private static final float[][][] ORB = {
            {{13f, 7f, 7f}, {14.5f, 9f, 9f}},
            {{11f, 6f, 6f}, {13f, 10f, 10f}},
            {{5f, 5f, 5f}, {11f, 11f, 11f}},
            {{3f, 6f, 6f}, {5f, 10f, 10f}},
            {{1.5f, 7f, 7f}, {3f, 9f, 9f}},
    };
    private static final float[][][] SPINDLE = {
            {{1.5f, 7f, 7f}, {3f, 9f, 9f}},
            {{3f, 6f, 6f}, {10f, 10f, 10f}},
            {{10f, 7f, 7f}, {13f, 9f, 9f}},
            {{13f, 7.5f, 7.5f}, {15f, 8.5f, 8.5f}},
    };
    private static final float[][][] GEM = {
            {{13f, 7.5f, 7.5f}, {15f, 8.5f, 8.5f}},
            {{11f, 6.5f, 6.5f}, {13f, 9.5f, 9.5f}},
            {{5f, 5.5f, 5.5f}, {11f, 10.5f, 10.5f}},
            {{3f, 6.5f, 6.5f}, {5f, 9.5f, 9.5f}},
            {{1f, 7.5f, 7.5f}, {3f, 8.5f, 8.5f}},
    };

    private static float[][][] boxesOf(FlightSpec.Figure f) {
        return switch (f) {
            case ORB -> ORB;
            case SPINDLE -> SPINDLE;
            case GEM -> GEM;
            // Any other figure, MARBLE among them, uses the single cube.
            default -> CUBE;
        };
    }

    /** Marble-sized solid shape, no lift, no fade. */
    public static void marble(PoseStack p, VertexConsumer out, School school, float bodyL,
                              Vec3 dir, float frame) {
        figure(p, out, school, FlightSpec.Figure.MARBLE, bodyL, 1.0f, 0.0f, dir, frame, 0.0f, 1.0f);
    }

    /**
     * Draw one solid figure. {@code bodyL} is its length in blocks, {@code sx} squashes it along
     * travel, {@code roll} twists it around its axis, and {@code lift} offsets the ramp index.
     * {@code alpha} multiplies every vertex; pass a &lt;1 {@code alpha} only with a translucent
     * {@code out}.
     */
    public static void figure(PoseStack p, VertexConsumer out, School school, FlightSpec.Figure f,
                              float bodyL, float sx, float roll, Vec3 dir, float frame, float lift, float alpha) {
        float[][][] boxes = boxesOf(f);

        // 16 box units make bodyL blocks, so at bodyL 1 one unit is 1/16 block.
        float u = bodyL / 16.0f;              // box units to blocks
        float half = 8.0f;                    // box centre, in box units
        // Cell size, in box units, that comes out at about 1/16 block in the world (along the
        // axis after the sx squash, and across it).
        int g = Math.max(1, Math.round((1.0f / 16.0f) / (u * sx)));
        int gy = Math.max(1, Math.round((1.0f / 16.0f) / u));

        // Local axes for the current travel direction.
        Vec3 ex = dir;
        Vec3 up0 = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez0 = ex.cross(up0).normalize();
        Vec3 ey0 = ez0.cross(ex);
        // Some schools keep spinning around the travel axis as the frame advances.
        boolean spin = school == School.FIRE || school == School.BASALT
                || school == School.GRAVITY;
        // Spinning schools turn 0.35 rad further per frame. The two lines below rotate ey0/ez0 by
        // rl about the travel axis and keep them perpendicular.
        double rl = roll + (spin ? frame * 0.35 : 0);
        Vec3 ey = ey0.scale(Math.cos(rl)).add(ez0.scale(Math.sin(rl)));
        Vec3 ez = ez0.scale(Math.cos(rl)).add(ey0.scale(-Math.sin(rl)));
        // Fraction of the body, from the tip, that is drawn at full brightness; pulses over 8 frames.
        float front = 0.12f + 0.36f * (0.5f - 0.5f * (float) Math.cos(2 * Math.PI * frame / 8.0));

        // The body's x-range, used to measure each cell's distance from the tip.
        float xTip = -1e9f, xBack = 1e9f;
        for (float[][] b : boxes) { xTip = Math.max(xTip, b[1][0]); xBack = Math.min(xBack, b[0][0]); }
        Matrix4f pose = p.last().pose();
        int seedBase = 0;
        for (float[][] b : boxes) {
            float x0 = b[0][0], y0 = b[0][1], z0 = b[0][2];
            float x1 = b[1][0], y1 = b[1][1], z1 = b[1][2];
            // Faces: outward normal (unit), origin corner, the two span directions, the two span lengths.
            float[][] faces = {
                    {0, 1, 0, x0, y1, z0, 1, 0, 0, 0, 0, 1, x1 - x0, z1 - z0}, // up
                    {0, -1, 0, x0, y0, z0, 1, 0, 0, 0, 0, 1, x1 - x0, z1 - z0}, // down
                    {0, 0, 1, x0, y0, z1, 1, 0, 0, 0, 1, 0, x1 - x0, y1 - y0}, // front
                    {0, 0, -1, x0, y0, z0, 1, 0, 0, 0, 1, 0, x1 - x0, y1 - y0}, // back
                    {1, 0, 0, x1, y0, z0, 0, 1, 0, 0, 0, 1, y1 - y0, z1 - z0}, // +x
                    {-1, 0, 0, x0, y0, z0, 0, 1, 0, 0, 0, 1, y1 - y0, z1 - z0}, // -x
            };
            for (float[] fc : faces) {
                // The face's base level from its world-space normal against the light.
                double nx = ex.x * fc[0] + ey.x * fc[1] + ez.x * fc[2];
                double ny = ex.y * fc[0] + ey.y * fc[1] + ez.y * fc[2];
                double nz = ex.z * fc[0] + ey.z * fc[1] + ez.z * fc[2];
                // LIGHT and the rotated normal are both unit length, so base lies in 1.4..5.8.
                float base = 3.6f + 2.2f * (float) (nx * LIGHT[0] + ny * LIGHT[1] + nz * LIGHT[2]);
                float na = fc[12], nb = fc[13];
                // Only the first span can run along x (fc[6] != 0), so only it uses the
                // squash-aware g. The second span is always y or z and uses gy. For example, the
                // 6-unit CUBE side at bodyL 0.5 and sx 1 splits into 3 cells.
                int ca = Math.max(1, Math.round(na / (fc[6] != 0 ? g : gy)));
                int cb = Math.max(1, Math.round(nb / gy));
                for (int i = 0; i < ca; i++) {
                    for (int j = 0; j < cb; j++) {
                        float lvl = base;
                        // Darken towards the face's edges, only along a direction with enough cells.
                        float du = (i + 0.5f) / ca - 0.5f;
                        float dv = (j + 0.5f) / cb - 0.5f;
                        // An edge cell with cb = 3 has dv = ±1/3, so it loses 2.2/9 ≈ 0.24. Faces
                        // with fewer cells in that direction stay flat.
                        lvl -= 2.2f * dv * dv * (cb >= 3 ? 1 : 0)
                                + 0.6f * du * du * (ca >= 4 ? 1 : 0);
                        // Per-cell grain.
                        lvl += (hh(i, j, x0 + 3 * y0 + 7 * z0 + 11 * fc[0] + 13 * fc[1] + 17 * fc[2]) - 0.5f)
                                * 0.9f;
                        // Full brightness near the tip, fading to the base level further back.
                        float texX = fc[6] != 0 ? (x0 + (i + 0.5f) * na / ca) : fc[3];
                        // s is the cell's fraction of the body length measured back from the tip,
                        // and max(1, …) guards a zero-length body. For CUBE, xTip 11 and xBack 5
                        // give a span of 6, so a cell at texX 10 has s ≈ 0.17.
                        float s = (xTip - texX) / Math.max(1f, xTip - xBack);
                        // The front cells are forced to level 8, which discards the face shading,
                        // edge darkening and grain.
                        if (s < front)
                            lvl = 8.0f;
                        else
                            lvl += 3.2f * Math.max(0, 1.0f - (s - front) / 0.42f);
                        int rgb = school.stop(lvl + lift);

                        // Corners are emitted as origin, +b, +a+b, +a, a consistent winding for
                        // every face.
                        float ax = fc[6] * (na / ca), ay = fc[7] * (na / ca), az = fc[8] * (na / ca);
                        float bx = fc[9] * (nb / cb), by = fc[10] * (nb / cb), bz = fc[11] * (nb / cb);
                        float ox = fc[3] + fc[6] * i * na / ca + fc[9] * j * nb / cb;
                        float oy = fc[4] + fc[7] * i * na / ca + fc[10] * j * nb / cb;
                        float oz = fc[5] + fc[8] * i * na / ca + fc[11] * j * nb / cb;
                        gridVertex(out, pose, ex, ey, ez, ox, oy, oz, half, u, sx, rgb, alpha);
                        gridVertex(out, pose, ex, ey, ez, ox + bx, oy + by, oz + bz, half, u, sx, rgb, alpha);
                        gridVertex(out, pose, ex, ey, ez, ox + ax + bx, oy + ay + by, oz + az + bz, half, u, sx, rgb, alpha);
                        gridVertex(out, pose, ex, ey, ez, ox + ax, oy + ay, oz + az, half, u, sx, rgb, alpha);
                    }
                }
                seedBase += 7;
            }
        }
    }

    private static void gridVertex(VertexConsumer out, Matrix4f pose, Vec3 ex, Vec3 ey, Vec3 ez,
                                   float gx, float gy, float gz, float half, float u, float sx, int rgb,
                                   float alpha) {
        // Box units are centred on 8, so the box centre lands on the pose origin. sx scales only
        // the travel axis.
        solidVertex(out, pose, ex, ey, ez, (gx - half) * u * sx, (gy - half) * u, (gz - half) * u, rgb, alpha);
    }

    /**
     * One flat-coloured, full-bright vertex in the local axes, with a fixed upward normal.
     */
    static void solidVertex(VertexConsumer out, Matrix4f pose, Vec3 ex, Vec3 ey, Vec3 ez,
                            float x, float y, float z, int rgb, float alpha) {
        float wx = (float) (ex.x * x + ey.x * y + ez.x * z);
        float wy = (float) (ex.y * x + ey.y * y + ez.y * z);
        float wz = (float) (ex.z * x + ey.z * y + ez.z * z);
        // Every vertex is full-bright with a fixed normal, so all shading comes from the ramp
        // colour chosen per cell.
        out.addVertex(pose, wx, wy, wz)
                .setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0f, 1.0f, 0.0f);
    }

    // --------------------------------------------------------------- the glow sprite

    public static void starGlow(PoseStack p, MultiBufferSource buffers, School school,
                                float size, Vec3 dir, int frame) {
        VertexConsumer out = buffers.getBuffer(VfxRenderTypes.glow(tex(school, "halo")));
        Matrix4f pose = p.last().pose();
        Vec3 ex = dir.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : dir.normalize();
        Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez = ex.cross(up).normalize();
        Vec3 ey = ez.cross(ex);
        float h = size * 0.5f;
        // The halo texture stacks its 4 frames vertically; frame 2 maps to v 0.5..0.75. The frame
        // must be in 0..3.
        float v0 = frame / 4f, v1 = (frame + 1) / 4f;
        // Three orthogonal quads at 0.9 alpha.
        Vec3[][] planes = {{ex, ey}, {ex, ez}, {ey, ez}};
        for (Vec3[] pl : planes) {
            Vec3 a = pl[0].scale(h), b = pl[1].scale(h);
            Vec3 c0 = a.scale(-1).add(b.scale(-1));
            Vec3 c1 = a.scale(-1).add(b);
            Vec3 c2 = a.add(b);
            Vec3 c3 = a.add(b.scale(-1));
            VfxDraw.addVertex(out, pose, (float) c0.x, (float) c0.y, (float) c0.z, 0, v1, 0xFFFFFF, 0.9f);
            VfxDraw.addVertex(out, pose, (float) c1.x, (float) c1.y, (float) c1.z, 0, v0, 0xFFFFFF, 0.9f);
            VfxDraw.addVertex(out, pose, (float) c2.x, (float) c2.y, (float) c2.z, 1, v0, 0xFFFFFF, 0.9f);
            VfxDraw.addVertex(out, pose, (float) c3.x, (float) c3.y, (float) c3.z, 1, v1, 0xFFFFFF, 0.9f);
        }
    }

    // ------------------------------------------------------------------------ the star

    /**
     * Draw the star: a core box plus six arms along ±x/±y/±z (the +x arm, along the travel
     * direction, longer), each arm two boxes that narrow and darken towards the tip.
     */
    public static void star(PoseStack p, VertexConsumer out, School school, float bodyL,
                            Vec3 dir, float frame) {
        Vec3 ex = dir.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : dir.normalize();
        Vec3 up0 = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez = ex.cross(up0).normalize();
        Vec3 ey = ez.cross(ex);
        Matrix4f pose = p.last().pose();

        // Breathe: the arms reach out and back over 8 frames.
        float breath = 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * frame / 8.0);
        float core = bodyL * 0.20f;
        float arm = bodyL * (0.58f + 0.14f * breath);
        float t = bodyL * 0.085f; // the arms' cross-section half-width
        // The core: a cube around the centre.
        box(out, pose, ex, ey, ez, -core, core, -core, core, -core, core, school, 8.0f);
        // The six arms: two segments each, the outer one thinner and darker.
        float[][] arms = {
                {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int k = 0; k < arms.length; k++) {
            float[] av = arms[k];
            // Only k = 0, the +x arm along travel, is 1.45 times longer.
            float len = arm * (k == 0 ? 1.45f : 1.0f);
            for (int s = 0; s < 2; s++) {
                // Each arm is split at its midpoint. At bodyL 1 with breath 0, core is 0.2 and +x
                // len is 0.841, so the segments are 0.2..0.52 and 0.52..0.841.
                float r0 = core + (len - core) * (s / 2f);
                float r1 = core + (len - core) * ((s + 1) / 2f);
                float w = t * (s == 0 ? 1.0f : 0.5f);
                // min/max keeps each box's min below its max on the negative arms.
                float x0 = av[0] != 0 ? Math.min(av[0] * r0, av[0] * r1) : -w;
                float x1 = av[0] != 0 ? Math.max(av[0] * r0, av[0] * r1) : w;
                float y0 = av[1] != 0 ? Math.min(av[1] * r0, av[1] * r1) : -w;
                float y1 = av[1] != 0 ? Math.max(av[1] * r0, av[1] * r1) : w;
                float z0 = av[2] != 0 ? Math.min(av[2] * r0, av[2] * r1) : -w;
                float z1 = av[2] != 0 ? Math.max(av[2] * r0, av[2] * r1) : w;
                box(out, pose, ex, ey, ez, x0, x1, y0, y1, z0, z1, school, 7.2f - s * 1.0f);
            }
        }
    }

    /** One box: six flat faces; top brighter, bottom darker, sides at {@code lvl}. */
    private static void box(VertexConsumer out, Matrix4f pose, Vec3 ex, Vec3 ey, Vec3 ez,
                            float x0, float x1, float y0, float y1, float z0, float z1,
                            School school, float lvl) {
        // The top is clamped at 8 and the underside at 0, so the brightest and darkest boxes stay
        // on the ramp ends.
        int top = school.stop(Math.min(8.0f, lvl + 0.5f));
        int side = school.stop(lvl);
        int under = school.stop(Math.max(0.0f, lvl - 0.9f));
        quad(out, pose, ex, ey, ez, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, top);     // +y
        quad(out, pose, ex, ey, ez, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, under);  // -y
        quad(out, pose, ex, ey, ez, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, side);   // +z
        quad(out, pose, ex, ey, ez, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, side);   // -z
        quad(out, pose, ex, ey, ez, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, side);   // +x
        quad(out, pose, ex, ey, ez, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, side);   // -x
    }

    private static void quad(VertexConsumer out, Matrix4f pose, Vec3 ex, Vec3 ey, Vec3 ez,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3, int rgb) {
        solidVertex(out, pose, ex, ey, ez, x0, y0, z0, rgb, 1.0f);
        solidVertex(out, pose, ex, ey, ez, x1, y1, z1, rgb, 1.0f);
        solidVertex(out, pose, ex, ey, ez, x2, y2, z2, rgb, 1.0f);
        solidVertex(out, pose, ex, ey, ez, x3, y3, z3, rgb, 1.0f);
    }

    /** A camera-facing additive sprite around the body, showing one of its 4 frames. */
    public static void halo(PoseStack p, MultiBufferSource buffers, School school,
                            Vec3 at, float size, int frame, float alpha) {
        if (school == School.DEATH) return; // the death school draws no halo
        VertexConsumer out = buffers.getBuffer(VfxRenderTypes.glow(tex(school, "halo")));
        Matrix4f pose = p.last().pose();
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Spanning the quad with the camera's left and up vectors keeps it facing the viewer.
        Vector3f left = cam.getLeftVector();
        Vector3f up = cam.getUpVector();
        float h = size * 0.5f;
        float v0 = frame / 4f, v1 = (frame + 1) / 4f;
        float x = (float) at.x, y = (float) at.y, z = (float) at.z;
        VfxDraw.addVertex(out, pose, x + (left.x - up.x) * h, y + (left.y - up.y) * h, z + (left.z - up.z) * h, 1, v1, 0xFFFFFF, alpha);
        VfxDraw.addVertex(out, pose, x + (left.x + up.x) * h, y + (left.y + up.y) * h, z + (left.z + up.z) * h, 1, v0, 0xFFFFFF, alpha);
        VfxDraw.addVertex(out, pose, x + (-left.x + up.x) * h, y + (-left.y + up.y) * h, z + (-left.z + up.z) * h, 0, v0, 0xFFFFFF, alpha);
        VfxDraw.addVertex(out, pose, x + (-left.x - up.x) * h, y + (-left.y - up.y) * h, z + (-left.z - up.z) * h, 0, v1, 0xFFFFFF, alpha);
    }

    /**
     * An additive ribbon along a path, facing the camera. Vertices are emitted RELATIVE to
     * {@code origin}; {@code alpha} scales the strip. {@code frame} picks one of 4 columns of the
     * ribbon texture.
     */
    public static void ribbon(PoseStack p, MultiBufferSource buffers, School school,
                              List<Vec3> pts, Vec3 origin, float width, int frame, float alpha) {
        if (school == School.DEATH) return; // the death school draws no ribbon either
        // At least two points are needed to make a segment.
        if (pts.size() < 2) return;
        VertexConsumer out = buffers.getBuffer(VfxRenderTypes.glow(tex(school, "ribbon")));
        Matrix4f pose = p.last().pose();
        Vec3 camPos = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Each frame is a 16-pixel column of a 64-wide texture, of which 9 pixels are used. Frame
        // 1 maps to u 0.25..0.39.
        float u0 = (frame * 16) / 64f;
        float u1 = (frame * 16 + 9) / 64f;
        float hw = width * 0.5f;
        int n = pts.size() - 1;
        Vector3f left = Minecraft.getInstance().gameRenderer.getMainCamera().getLeftVector();
        Vec3 camLeft0 = new Vec3(left.x(), left.y(), left.z());
        // Side vector per point, from the averaged tangent across the view direction; falls back
        // to the camera's left when the path points at the camera, and keeps a consistent sign
        // from point to point so the strip does not twist.
        Vec3[] sides = new Vec3[pts.size()];
        Vec3 prevSide = null;
        for (int i = 0; i <= n; i++) {
            Vec3 t = Vec3.ZERO;
            if (i > 0) t = t.add(pts.get(i).subtract(pts.get(i - 1)));
            if (i < n) t = t.add(pts.get(i + 1).subtract(pts.get(i)));
            Vec3 side;
            if (t.lengthSqr() < 1.0E-10) {
                side = prevSide != null ? prevSide : camLeft0;
            } else {
                t = t.normalize();
                Vec3 view = pts.get(i).subtract(camPos);
                side = t.cross(view);
                // t is unit length, so |t × view| = |view|·sin θ. Below 0.15 (θ under about 8.6°)
                // the path points nearly at the camera. In that case the camera's left is
                // projected onto the plane across t instead.
                if (side.length() < view.length() * 0.15) {
                    Vec3 l = camLeft0.subtract(t.scale(camLeft0.dot(t)));
                    side = l.lengthSqr() < 1.0E-8 ? (prevSide != null ? prevSide : camLeft0) : l.normalize();
                } else {
                    side = side.normalize();
                }
                // Flipping keeps each side within 90° of the previous one, so the strip cannot
                // fold over between points.
                if (prevSide != null && side.dot(prevSide) < 0) side = side.scale(-1);
            }
            sides[i] = side;
            prevSide = side;
        }
        for (int i = 0; i < n; i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            // A zero-length segment is skipped, but v still spans 0..1 over the whole path. With n
            // = 4, segment 1 covers v 0.25..0.5.
            if (b.subtract(a).lengthSqr() < 1.0E-8) continue;
            Vec3 sa = sides[i].scale(hw);
            Vec3 sb = sides[i + 1].scale(hw);
            float va = i / (float) n;
            float vb = (i + 1) / (float) n;
            // Vertices are made relative to origin: the entity's position when the pose is already
            // at the entity, or the camera position in the level pass.
            Vec3 a0 = a.subtract(sa).subtract(origin);
            Vec3 a1 = a.add(sa).subtract(origin);
            Vec3 b0 = b.subtract(sb).subtract(origin);
            Vec3 b1 = b.add(sb).subtract(origin);
            VfxDraw.addVertex(out, pose, (float) a0.x, (float) a0.y, (float) a0.z, u0, va, 0xFFFFFF, alpha);
            VfxDraw.addVertex(out, pose, (float) b0.x, (float) b0.y, (float) b0.z, u0, vb, 0xFFFFFF, alpha);
            VfxDraw.addVertex(out, pose, (float) b1.x, (float) b1.y, (float) b1.z, u1, vb, 0xFFFFFF, alpha);
            VfxDraw.addVertex(out, pose, (float) a1.x, (float) a1.y, (float) a1.z, u1, va, 0xFFFFFF, alpha);
        }
    }

    // ------------------------------------------------------------- the after-images

    private static final class Ghost {
        final School school;
        final List<Vec3> pts;
        final float width;
        final int fadeTicks;
        final Vec3 across;
        int age;
        Ghost(School school, List<Vec3> pts, float width, int fadeTicks, Vec3 across) {
            this.school = school; this.pts = pts; this.width = width; this.fadeTicks = fadeTicks;
            this.across = across;
        }
    }

    /**
     * Added to by ghost, trimmed by tickGhosts and iterated in onRenderLevel. Adding during that
     * loop would break the iteration.
     */
    private static final List<Ghost> GHOSTS = new ArrayList<>();

    /**
     * Keep a flight's path as an after-image: {@code burstAt} followed by {@code hist}. It fades
     * out over a number of ticks scaled by {@link FlightSpec#afterOf}.
     */
    public static void ghost(FlightSpec sp, List<Vec3> hist, Vec3 burstAt) {
        if (!FlightFx.ensureLevel()) return;
        if (hist.isEmpty() || sp.ribbon() <= 0) return;
        List<Vec3> pts = new ArrayList<>(hist.size() + 1);
        pts.add(burstAt);
        pts.addAll(hist);
        // A blade ghost carries the stroke plane's cross direction from the first recorded step.
        Vec3 across = null;
        if (sp.isBlade() && hist.size() >= 2) {
            // The stroke direction is hist[0] − hist[1], so at least two recorded points are
            // required; otherwise the ghost is a camera ribbon.
            Vec3[] fr = BladeDraw.frame(hist.get(0).subtract(hist.get(1)), sp.tilt());
            across = fr[2];
        }
        // Fade length is 16 ticks times afterOf, never under 4. An afterOf of 0.2 gives round(3.2)
        // = 3, which becomes 4.
        GHOSTS.add(new Ghost(sp.school(), pts, sp.rw(), Math.max(4, Math.round(16.0f * sp.afterOf())), across));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This pass draws only in the AFTER_PARTICLES stage, so each ghost is drawn once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, any kept paths are dropped so they cannot reappear in the next
        // world.
        if (mc.level == null) { GHOSTS.clear(); return; }
        List<Flight.Beam> beams = FlightFx.beams();
        if (GHOSTS.isEmpty() && beams.isEmpty()) return;
        PoseStack p = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        int frame4 = (int) (mc.level.getGameTime() / 2) % 4;
        // Beams are drawn here as well.
        for (Flight.Beam b : beams) {
            BeamDraw.render(b, event.getPartialTick().getGameTimeDeltaPartialTick(true),
                    p, buffers, cam, mc.level.getGameTime());
        }
        for (Ghost g : GHOSTS) {
            // Alpha falls linearly to 0 at fadeTicks. At age 8, partial tick 0.5 and fadeTicks 16,
            // it is 1 − 8.5/16 ≈ 0.47.
            float a = 1.0f - Math.min(1.0f, (g.age + event.getPartialTick()
                    .getGameTimeDeltaPartialTick(true)) / g.fadeTicks);
            // Ghosts with a stroke plane are drawn as a blade wake, the rest as a camera ribbon.
            if (g.across != null) BladeDraw.wake(p, buffers, g.school, g.pts, cam, g.across, g.width, frame4, a);
            else ribbon(p, buffers, g.school, g.pts, cam, g.width, frame4, a);
        }
        // This flushes the glow quads queued in this pass, so they draw in this stage.
        buffers.endBatch();
    }

    static void clearGhosts() {
        GHOSTS.clear();
    }

    public static void tickGhosts() {
        Iterator<Ghost> it = GHOSTS.iterator();
        while (it.hasNext()) {
            Ghost g = it.next();
            // Pre-increment means a ghost is dropped on the tick its age reaches fadeTicks, the
            // same point at which its alpha hits 0.
            if (++g.age >= g.fadeTicks) it.remove();
        }
    }
}
