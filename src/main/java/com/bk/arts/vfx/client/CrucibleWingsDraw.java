/*
 * Renders a pixel-art wing pair as world-space quads. A cell table is read once from a bundled
 * JSON resource into a static array. Each frame, render checks the followed actor's Epic Fight
 * animation and derives a fade and a fold angle from elapsed animation time. It then places every
 * cell on both sides of the actor's chest joint. Points are expressed relative to the rendering
 * entity's interpolated position.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.VfxEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws the Crucible Wings as a lattice of coloured cells (loaded from crucible_wings.json),
 *  mirrored on both sides of the followed actor's chest joint while the wings attack animation
 *  plays. The wings unfold over the start of the animation and then sway gently. */
public final class CrucibleWingsDraw {

    /**
     * Each row is {column, row, packed RGB}, read during class initialisation, so a missing or
     * malformed resource makes the class fail to initialise.
     */
    private static final int[][] CELLS = load();

    private static int[][] load() {
        try (InputStream in = CrucibleWingsDraw.class.getResourceAsStream(
            "/assets/bks_weapon_arts/crucible_wings.json")) {
            JsonArray data = JsonParser.parseReader(new InputStreamReader(
                Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("cells");
            // Only the first three values of each cell are read; a shorter entry throws.
            int[][] out = new int[data.size()][3];
            for (int i = 0; i < out.length; i++) {
                for (int j = 0; j < 3; j++) {
                    out[i][j] = data.get(i).getAsJsonArray().get(j).getAsInt();
                }
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void render(VfxEntity entity, PoseStack pose, MultiBufferSource buffer, float partialTicks) {
        LivingEntity actor = entity.followedActor() instanceof LivingEntity living ? living : null;
        if (actor == null) {
            return;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(actor, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) {
            return;
        }
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            return;
        }
        StaticAnimation animation = (StaticAnimation)player.getRealAnimation().get();
        // Matched by path suffix, so the registry namespace is not checked.
        if (!animation.getRegistryName().getPath().endsWith("biped_weapon_skill_crucible_wings_attack1")) {
            return;
        }
        // Fade in from 0.15 of elapsed animation time, fade out ending at 2.95.
        float tt = player.getPrevElapsedTime()
            + (player.getElapsedTime() - player.getPrevElapsedTime()) * partialTicks;
        // Trace: tt = 0.25 gives 0.5. From tt = 0.35 to 2.7 both ramps are at least 1, so alpha is
        // 1. At tt = 2.85 it is 0.4. Before 0.15 or after 2.95 it is at most 0, so nothing is
        // drawn.
        float keys = Math.max(0f, Math.min(1f, Math.min((tt - 0.15f) / 0.2f, (2.95f - tt) / 0.25f)));
        if (keys <= 0f) {
            return;
        }
        Armature arm = patch.getArmature();
        Pose clientPose = patch.getClientAnimator().getPose(partialTicks);
        // The model matrix turned 180° about Y is combined with the chest joint's animated bind
        // transform. Cell coordinates in chest space therefore map to offsets from the actor's
        // position.
        OpenMatrix4f base = new OpenMatrix4f().rotateDeg(180f, Vec3f.Y_AXIS)
            .mulBack(patch.getModelMatrix(partialTicks));
        OpenMatrix4f chest = arm.getBoundTransformFor(clientPose, arm.searchJointByName("Chest")).mulFront(base);

        Vec3 shift = new Vec3(
            actor.xo + (actor.getX() - actor.xo) * partialTicks,
            actor.yo + (actor.getY() - actor.yo) * partialTicks,
            actor.zo + (actor.getZ() - actor.zo) * partialTicks);
        // Despite its name, this is the rendering entity's interpolated position. Subtracting it
        // makes vertex positions relative to that entity.
        Vec3 cam = new Vec3(entity.xo + (entity.getX() - entity.xo) * partialTicks,
            entity.yo + (entity.getY() - entity.yo) * partialTicks,
            entity.zo + (entity.getZ() - entity.zo) * partialTicks);

        VertexConsumer c = buffer.getBuffer(VfxRenderTypes.solidGlass());
        Matrix4f pose4 = pose.last().pose();
        pose.last().normal();
        // fold: unfolds over the first half second, then a gentle sway
        double toFull = Math.min(1.0, Math.max(0.0, (tt - 0.15) / 0.5));
        // Trace: at tt = 0.15 the fold term is 0.55 rad. By tt = 0.65 it reaches 0, leaving only a
        // ±0.06 rad sway.
        double fold = 0.55 * (1.0 - toFull) + 0.06 * Math.sin(tt * 4f);

        // The same cell list is drawn twice; negating x for one side mirrors the wing and reverses
        // its quad winding.
        for (int side : new int[] {-1, 1}) {
            for (int[] cell : CELLS) {
                int rgb = cell[2];
                // one quad per 0.05×0.05 cell, transformed by the chest joint into world points
                for (int[] q : new int[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}}) {
                    // The fold rotates each wing about its inner edge: horizontal span shrinks by
                    // cos(fold) and depth grows by sin(fold). 0.18 keeps the inner edge off the
                    // chest centre line.
                    double x = side * (0.18 + (cell[0] + q[0]) * 0.05 * Math.cos(fold));
                    // The row is flipped against 18 so row 0 is highest: its top edge sits at 0.20
                    // + 18 × 0.05 = 1.1.
                    double y = 0.20 + (18 - cell[1] - q[1]) * 0.05;
                    double z = 0.23 + (cell[0] + q[0]) * 0.05 * Math.sin(fold);
                    Vec3 w = OpenMatrix4f.transform(chest, new Vec3(x, y, z)).add(shift).subtract(cam);
                    // Every vertex is full-bright with a fixed +Z normal; alpha carries the keys
                    // fade.
                    c.addVertex(pose4, (float)w.x, (float)w.y, (float)w.z)
                        .setColor(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, keys)
                        .setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                        .setNormal(0f, 0f, 1f);
                }
            }
        }
    }
}
