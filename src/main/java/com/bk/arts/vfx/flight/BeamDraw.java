package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.client.VfxRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A chunky glass rod drawn camera-relative between two world points of a beam, so a beam carries
 * no entity of its own. School-tinted cells, a bright band sweeping along the rod, glow halos along
 * its length and an emitter halo at its origin.
 */
@OnlyIn(Dist.CLIENT)
public final class BeamDraw {
    private BeamDraw() {}

    private static final float[] LIGHT = MarbleDraw.LIGHT;

    public static void render(Flight.Beam beam, float partial, PoseStack poseStack,
            MultiBufferSource buffer, Vec3 cam, long gameTime) {
        Vec3 axis = beam.to.subtract(beam.from);
        double full = axis.length();
        if (full < 0.05) return;                              // degenerate — nothing to draw
        float grow = beam.grow(partial);
        float alpha = beam.alpha(partial);
        if (alpha <= 0.01f) return;
        double L = full * grow;
        Vec3 dir = axis.normalize();
        School school = beam.sp.school();
        // Animation frame 0..7, cycling once per 8 ticks.
        int frame = (int) (gameTime % 8);

        Vec3 ex = dir;
        // Swap the helper vector when the beam is near vertical so the cross product never
        // collapses to zero.
        Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez = ex.cross(up).normalize();
        Vec3 ey = ez.cross(ex);

        // The rod itself, built from the beam origin in the solid glass render type.
        poseStack.pushPose();
        poseStack.translate(beam.from.x - cam.x, beam.from.y - cam.y, beam.from.z - cam.z);
        rod(poseStack, buffer.getBuffer(VfxRenderTypes.solidGlass()), school, ex, ey, ez,
                (float) L, beam.width, frame, alpha);
        poseStack.popPose();

        // Glow halos ALONG the length, nudged toward the camera and pulsing in size.
        Vector3f lv = Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector();
        // The halos are pulled toward the camera so the rod doesn't hide them.
        Vec3 toward = new Vec3(-lv.x, -lv.y, -lv.z).scale(0.45);
        float t = gameTime + partial;
        // No length halos are drawn when L ≤ 0.3.
        for (double x = 0.3; x < L; x += 0.75) {
            // Halo frame steps every 2 ticks, offset by position along the beam.
            Vec3 at = beam.from.add(dir.scale(x)).add(toward);
            // gameTime / 2 is integer division on a long.
            int f4 = (int) ((gameTime / 2 + Math.floor(x * 2)) % 4);
            float size = (float) (beam.width * 2.8 * (0.9 + 0.2 * Math.sin(x * 2.1 + t * 0.4)));
            haloAt(poseStack, buffer, school, at.subtract(cam), size, f4, alpha);
        }
        // Larger emitter halo at the beam origin.
        haloAt(poseStack, buffer, school, beam.from.add(toward.scale(0.45))
                .subtract(cam), 2.2f, (int) ((gameTime / 2) % 4), alpha);
    }

    /** One camera-aimed {@link MarbleDraw#halo} translated to a camera-relative point. */
    private static void haloAt(PoseStack poseStack, MultiBufferSource buffer, School school,
            Vec3 rel, float size, int frame, float alpha) {
        poseStack.pushPose();
        poseStack.translate(rel.x, rel.y, rel.z);
        MarbleDraw.halo(poseStack, buffer, school, Vec3.ZERO, size, frame, alpha);
        poseStack.popPose();
    }

    /** Build the rod from grid quads on its four long faces, shaded per cell. */
    private static void rod(PoseStack poseStack, VertexConsumer c, School school, Vec3 ex, Vec3 ey, Vec3 ez,
            float L, float width, int frame, float alpha) {
        // One grid unit is 1/64 of the rod length, so x runs 0..64 from origin to tip. For
        // example, L = 8 gives u = 0.125.
        float u = L / 64f;                               // world length of one grid unit
        // The length is floored at 0.5 so a short rod doesn't get a huge grid width, and the width
        // is at least one unit. For example, width 0.25 and L 8 give bw = 2.
        float bw = Math.max(1f, width * 64f / Math.max(0.5f, L));     // rod width in grid units
        float y0 = 32 - bw / 2f, y1 = 32 + bw / 2f;
        int gy = Math.max(1, Math.round(0.0625f / u));   // grid units per 1/16 block
        int ca = 8;                                                   // cells along the length
        int cb = Math.max(1, Math.round(bw / gy));
        // Frame 0 gives 1 (origin end), and frame 7 gives 0.125 (near the tip).
        float beamBand = 1f - (frame % 8) / 8f;          // band moves origin->tip over the cycle

        Matrix4f pose = poseStack.last().pose();
        // Each row holds a normal in (ex, ey, ez), a start corner in grid units, a step along the
        // length and a step across the width.
        float[][] faces = {
                {0, 1, 0, 0, y1, y0, 1, 0, 0, 0, 0, 1},   // top
                {0, -1, 0, 0, y0, y0, 1, 0, 0, 0, 0, 1},  // bottom
                {0, 0, 1, 0, y0, y1, 1, 0, 0, 0, 1, 0},   // +z side
                {0, 0, -1, 0, y0, y0, 1, 0, 0, 0, 1, 0}}; // -z side
        for (float[] f : faces) {
            double nx = ex.x * f[0] + ey.x * f[1] + ez.x * f[2];
            double ny = ex.y * f[0] + ey.y * f[1] + ez.y * f[2];
            double nz = ex.z * f[0] + ey.z * f[1] + ez.z * f[2];
            float base = 3.6f + 2.2f * (float) (nx * LIGHT[0] + ny * LIGHT[1] + nz * LIGHT[2]);
            for (int i = 0; i < ca; i++) for (int j = 0; j < cb; j++) {
                float lvl = base;
                // Darken toward the edges across the width, and slightly along the length.
                float du = (i + 0.5f) / ca - 0.5f;
                float dv = (j + 0.5f) / cb - 0.5f;
                lvl -= 3.4f * (dv * dv) * (cb >= 3 ? 1 : 0) + 0.6f * (du * du) * (ca >= 4 ? 1 : 0);
                lvl += 2.2f;
                float texX = (i + 0.5f) * 64f / ca;           // cell centre along the length
                // Bright band sweeping along the rod with the frame.
                float s = (64f - texX) / 64f;
                // Cell centres sit 0.125 apart in s, so at most one cell per face falls inside the
                // 0.09 band. At frame 0 the nearest cell is 0.0625 away, which gives band ≈ 0.31.
                float band = Math.max(0f, 1f - Math.abs(s - beamBand) / 0.09f);
                lvl += 1.6f + 4.0f * band;
                // Random cells flash to full brightness.
                if (MarbleDraw.hh(i, j * 3 + frame, 5f) > (frame % 4 < 2 ? 0.78f : 0.88f)) lvl = 8f;
                int rgb = school.stop(lvl);
                float ax = f[6] * 64f / ca, ay = f[7] * 64f / ca, az = f[8] * 64f / ca;
                float bx = f[9] * bw / cb, by = f[10] * bw / cb, bz = f[11] * bw / cb;
                float ox = f[3] + f[6] * i * 64f / ca + f[9] * j * bw / cb;
                float oy = f[4] + f[7] * i * 64f / ca + f[10] * j * bw / cb;
                float oz = f[5] + f[8] * i * 64f / ca + f[11] * j * bw / cb;
                vertex(c, pose, ex, ey, ez, ox, oy, oz, u, rgb, alpha);
                vertex(c, pose, ex, ey, ez, ox + bx, oy + by, oz + bz, u, rgb, alpha);
                vertex(c, pose, ex, ey, ez, ox + ax + bx, oy + ay + by, oz + az + bz, u, rgb, alpha);
                vertex(c, pose, ex, ey, ez, ox + ax, oy + ay, oz + az, u, rgb, alpha);
            }
        }
    }

    private static void vertex(VertexConsumer c, Matrix4f pose, Vec3 ex, Vec3 ey, Vec3 ez,
            float gx, float gy, float gz, float u, int rgb, float alpha) {
        // Grid y and z are centred on 32, so the rod's axis lies on the line from the beam origin
        // toward its tip.
        float x = gx * u, y = (gy - 32) * u, z = (gz - 32) * u;
        MarbleDraw.solidVertex(c, pose, ex, ey, ez, x, y, z, rgb, alpha);
    }
}
