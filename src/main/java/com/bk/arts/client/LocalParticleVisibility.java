/*
 * Computes an opacity multiplier between 0.25 and 1 for a particle, lowering it when the particle
 * sits near the lines from a third-person camera to the local player's body. The camera-based
 * factor reuses one shared View and prepares it again only when the eye, partial tick, player id,
 * tick count or pose changes, so the particles of one frame share the setup. The package-level
 * overload builds a fresh View from raw coordinates.
 */
package com.bk.arts.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/// Fades particles that sit between a third-person camera and the local
/// player's body, tested along three rays from the eye to the lower, middle
/// and upper body. First-person views and other camera entities keep full
/// opacity.
public final class LocalParticleVisibility {
    /**
     * Shared mutable state with no locking, updated and read together in factor.
     */
    private static final View FRAME = new View();
    private static Vec3 cachedEye;
    private static Pose cachedPose;
    private static int cachedPlayerId;
    private static int cachedTick;
    private static float cachedPartialTick;

    private LocalParticleVisibility() {
    }

    public static float factor(Camera camera, float partialTick, double x, double y, double z,
            float particleHalfWidth) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || camera.getEntity() != player || client.options.getCameraType().isFirstPerson()) {
            return 1.0F;
        }
        Vec3 eye = camera.getPosition();
        Pose pose = player.getPose();
        // The eye is compared by reference, so a different Vec3 instance triggers a new prepare
        // even when its coordinates are equal.
        if (eye != cachedEye || partialTick != cachedPartialTick || player.getId() != cachedPlayerId
                || player.tickCount != cachedTick || pose != cachedPose) {
            Vec3 body = player.getPosition(partialTick);
            FRAME.prepare(eye.x, eye.y, eye.z, body.x, body.y, body.z,
                    player.getBbWidth(), player.getBbHeight());
            cachedEye = eye;
            cachedPartialTick = partialTick;
            cachedPlayerId = player.getId();
            cachedTick = player.tickCount;
            cachedPose = pose;
        }
        return FRAME.factor(x, y, z, particleHalfWidth);
    }

    static float factor(double eyeX, double eyeY, double eyeZ, double bodyX, double bodyY,
            double bodyZ, double bodyWidth, double bodyHeight, double x, double y, double z,
            double particleHalfWidth) {
        // Uses its own View, so FRAME and the cached fields are left untouched.
        View view = new View();
        view.prepare(eyeX, eyeY, eyeZ, bodyX, bodyY, bodyZ, bodyWidth, bodyHeight);
        return view.factor(x, y, z, particleHalfWidth);
    }

    /// Reusable per-frame visibility field. Particle queries are independent and
    /// therefore allocation-free after preparation on the render thread.
    static final class View {
        /**
         * cx to cz hold the eye position; ax to az hold the vector from the eye to the body at 55%
         * of its height.
         */
        private double cx;
        private double cy;
        private double cz;
        private double ax;
        private double ay;
        private double az;
        private double bodyDistance;
        private double bodyRadius;
        private final double[] rayY = new double[3];
        private final double[] rayLength = new double[3];

        void prepare(double eyeX, double eyeY, double eyeZ, double bodyX, double bodyY, double bodyZ,
                double bodyWidth, double bodyHeight) {
            cx = eyeX;
            cy = eyeY;
            cz = eyeZ;
            ax = bodyX - eyeX;
            ay = bodyY + bodyHeight * 0.55 - eyeY;
            az = bodyZ - eyeZ;
            bodyDistance = Math.sqrt(ax * ax + ay * ay + az * az);
            // For example, a width of 0.6 gives 0.33; narrow bodies are floored at 0.15.
            bodyRadius = Math.max(0.15, bodyWidth * 0.55);
            for (int i = 0; i < 3; i++) {
                // For i = 0, 1 and 2 the rays aim at 0.2, 0.55 and 0.9 of the height; a height of
                // 1.8 gives 0.36, 0.99 and 1.62 above the feet.
                double targetY = bodyY + bodyHeight * (0.2 + i * 0.35);
                double rowY = targetY - eyeY;
                rayY[i] = rowY;
                rayLength[i] = Math.sqrt(ax * ax + rowY * rowY + az * az);
            }
        }

        float factor(double x, double y, double z, double particleHalfWidth) {
            // When the camera is within half a block of the body centre, nothing fades.
            if (bodyDistance < 0.5) {
                return 1.0F;
            }
            double px = x - cx;
            double py = y - cy;
            double pz = z - cz;
            // This is the projection of the particle onto the eye-to-body direction; anything
            // behind the camera or beyond the body centre stays fully opaque.
            double bodyT = (px * ax + py * ay + pz * az) / bodyDistance;
            if (bodyT <= 0.0 || bodyT >= bodyDistance) {
                return 1.0F;
            }
            // Coverage ramps up over the first 0.15 past the eye and down over the last 0.25
            // before the body. For example, with a distance of 4 and bodyT of 0.075, this is
            // smooth(0.5) × 1 = 0.5.
            double bodyCoverage = smooth(bodyT / 0.15) * smooth((bodyDistance - bodyT) / 0.25);
            double contactRadius = Math.min(0.75, Math.max(0.0, particleHalfWidth));
            double independentVisibility = 1.0;
            for (int i = 0; i < 3; i++) {
                double length = rayLength[i];
                double dy = rayY[i];
                if (length < 0.5) {
                    continue;
                }
                double segmentT = (px * ax + py * dy + pz * az) / length;
                if (segmentT <= 0.0 || segmentT >= length) {
                    continue;
                }
                double t = segmentT / length;
                double dx = px - ax * t;
                double rowDy = py - dy * t;
                double dz = pz - az * t;
                double distance = Math.sqrt(dx * dx + rowDy * rowDy + dz * dz);
                // The radius widens from the particle's contact radius at the eye to bodyRadius
                // plus that at the target, which tests a cone rather than a thin line.
                double radius = bodyRadius * t + contactRadius;
                // Coverage is 1 inside the radius and fades to 0 over the next 0.25. A gap of
                // 0.125 gives 1 − smooth(0.5) = 0.5, so with full bodyCoverage the visibility is
                // 0.625.
                double coverage = 1.0 - smooth((distance - radius) / 0.25);
                // The ray that hides the particle most decides the result, and the 0.75 weight
                // keeps the floor at 0.25.
                independentVisibility = Math.min(independentVisibility, 1.0 - 0.75 * coverage * bodyCoverage);
            }
            return (float) independentVisibility;
        }
    }

    /**
     * Smoothstep on the clamped value, 3t² − 2t³; for example, 0.25 gives 0.15625 and 0.5 gives
     * 0.5.
     */
    private static double smooth(double value) {
        double t = Math.max(0.0, Math.min(1.0, value));
        return t * t * (3.0 - 2.0 * t);
    }
}
