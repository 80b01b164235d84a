/*
 * Maps a VfxEntity's aftermath style to a SlashAftermath kind, caps how many arcs
 * SlashAftermath.emit produces, and writes each emitted quad into the solid-glass buffer under the
 * entity's yaw and roll. Tinting, intensity scaling and normal transformation happen per quad in
 * the callback, so emit only supplies local geometry, base colours and alphas.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.effect.SlashAftermath;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.flight.Flight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the slash aftermath arcs produced by {@link SlashAftermath}. The arc budget scales with the
 *  entity's extent and is halved when {@link Flight#halved} is set; non-DESTINED_DEATH kinds are
 *  tinted with the entity colour. */
public final class SlashAftermathDraw {

    private SlashAftermathDraw() {
    }

    /**
     * Only the two waterfowl styles are mapped explicitly; every other style falls back to
     * DESTINED_DEATH.
     */
    static SlashAftermath.Kind kind(VfxEntity entity) {
        return switch (entity.getStyle()) {
            case WATERFOWL_AFTERMATH -> SlashAftermath.Kind.WATERFOWL;
            case WATERFOWL_FINISHER -> SlashAftermath.Kind.WATERFOWL_FINISHER;
            default -> SlashAftermath.Kind.DESTINED_DEATH;
        };
    }

    public static void render(VfxEntity entity, PoseStack pose, MultiBufferSource buffer, float partialTick) {
        if (!entity.getStyle().aftermath()) {
            return;
        }
        SlashAftermath.Kind kind = kind(entity);
        // Rounded extent clamped to between 1 and arcCount(kind). For example, extent 3.6 with an
        // arc count of 5 keeps 4, and extent 0.2 still keeps 1.
        int keep = Math.max(1, Math.min(SlashAftermath.arcCount(kind), Math.round(entity.getExtent())));
        if (Flight.halved.getAsBoolean()) {
            // Halving rounds up: 4 becomes 2, 5 becomes 3, and 1 stays 1.
            keep = Math.max(1, (keep + 1) / 2);
        }

        pose.pushPose();
        // Roll is applied inside the yaw-rotated frame; the push/pop pair keeps both rotations
        // from reaching later draws.
        pose.mulPose(Axis.YP.rotationDegrees(entity.getYaw()));
        pose.mulPose(Axis.ZP.rotationDegrees(entity.getRoll()));
        Matrix4f matrix = pose.last().pose();
        Matrix3f normals = pose.last().normal();
        VertexConsumer c = buffer.getBuffer(VfxRenderTypes.solidGlass());
        // Clamped so intensity can only dim the emitted alphas, never amplify them.
        float intensity = Math.max(0f, Math.min(1f, entity.getIntensity()));

        SlashAftermath.emit(kind, entity.getAge(partialTick), entity.getFrom(), keep,
            (rgb, a0, a1, a2, a3, nx, ny, nz, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3) -> {
                if (kind != SlashAftermath.Kind.DESTINED_DEATH) {
                    int mod = entity.getColor();
                    // Channel-wise multiply with integer truncation. For example, base 0xFF8040
                    // with colour 0x80FF80 gives 0x808020, since 64 × 128 / 255 = 32.
                    rgb = ((rgb >> 16 & 255) * (mod >> 16 & 255) / 255) << 16
                        | ((rgb >> 8 & 255) * (mod >> 8 & 255) / 255) << 8
                        | (rgb & 255) * (mod & 255) / 255;
                }
                vertex(c, matrix, normals, x0, y0, z0, nx, ny, nz, rgb, a0 * intensity);
                vertex(c, matrix, normals, x1, y1, z1, nx, ny, nz, rgb, a1 * intensity);
                vertex(c, matrix, normals, x2, y2, z2, nx, ny, nz, rgb, a2 * intensity);
                vertex(c, matrix, normals, x3, y3, z3, nx, ny, nz, rgb, a3 * intensity);
            });

        pose.popPose();
    }

    private static void vertex(VertexConsumer c, Matrix4f matrix, Matrix3f normals,
                               double x, double y, double z, double nx, double ny, double nz,
                               int rgb, float alpha) {
        // The normal is multiplied by the pose's normal matrix, so it turns with the yaw and roll
        // applied to the positions.
        c.addVertex(matrix, (float) x, (float) y, (float) z)
            .setColor(((rgb >> 16) & 255) / 255F, ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F, alpha)
            .setUv(0.5F, 0.5F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(
                (float) (normals.m00() * nx + normals.m10() * ny + normals.m20() * nz),
                (float) (normals.m01() * nx + normals.m11() * ny + normals.m21() * nz),
                (float) (normals.m02() * nx + normals.m12() * ny + normals.m22() * nz));
    }
}
