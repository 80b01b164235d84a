package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SurgeBody;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.MarbleDraw;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the shared surge kernel: a core cube, and around it an animated skin chosen by the
 * entity's body.
 */
public class SurgeRenderer extends EntityRenderer<SurgeEntity> {

    /**
     * Resolves a name to textures/vfx/<name>.png in this mod's namespace.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "bks_weapon_arts", "textures/vfx/" + name + ".png");
    }

    private static final ResourceLocation CORE = tex("body_core");
    private static final ResourceLocation FLAME = tex("body_flame");
    private static final ResourceLocation IMPLODE = tex("body_implode");

    /** Frames in each surge body's texture strip. */
    private static final int SHELL_FRAMES = 8;

    /** The skin outgrows the core so the core shows through it rather than under it. */
    private static final float SHELL_SCALE = 1.32F;

    public SurgeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(SurgeEntity entity) {
        return CORE;
    }

    @Override
    public void render(SurgeEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int lightLevel) {
        SurgeBody body = entity.body();
        // A body of NONE draws nothing.
        if (body == SurgeBody.NONE) return;

        // A marbled body is drawn by its own routine.
        if (body == SurgeBody.MARBLE) {
            // This returns before the size check and without pushing the pose, so the marble
            // routine handles both itself.
            MarbleDraw.render(entity, partialTick, pose, buffers);
            return;
        }

        float size = entity.bodySize(partialTick);
        if (size <= 0.01F) return; // too small to be seen

        float age = entity.ageWith(partialTick);
        int rgb = entity.tint();

        pose.pushPose();

        // Point the body down its direction of travel.
        Vec3 motion = entity.getDeltaMovement();
        // A squared speed at or below 1.0e-6 keeps the unrotated frame instead of taking a heading
        // from near-zero motion.
        if (motion.lengthSqr() > 1.0e-6) {
            double flat = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            pose.mulPose(Axis.YP.rotationDegrees(
                    (float) (Math.atan2(motion.z, motion.x) * 180.0 / Math.PI)));
            // Pitch comes from the vertical part of the motion against its horizontal length.
            pose.mulPose(Axis.ZP.rotationDegrees(
                    (float) (Math.atan2(motion.y, flat) * 180.0 / Math.PI)));
        }
        // The tumble turns with age on two axes at different rates, 13 and 9 degrees per unit.
        pose.mulPose(Axis.XP.rotationDegrees(age * 13.0F));
        pose.mulPose(Axis.YP.rotationDegrees(age * 9.0F));

        // A dark body's core is drawn translucent; any other is drawn additive.
        boolean dark = body.isDark();
        VertexConsumer core = buffers.getBuffer(
                dark ? VfxRenderTypes.translucent(CORE)
                        : VfxRenderTypes.additive(CORE));

        float core_bright = dark ? 0.95F : 1.0F;
        // The core samples the whole texture, with V running from 0 to 1.
        VfxDraw.cube(pose, core, size, rgb, core_bright, 0.0F, 1.0F);

        // A solid body has no skin around its core.
        if (body != SurgeBody.SOLID) {
            ResourceLocation sheet = body == SurgeBody.COLLAPSING ? IMPLODE : FLAME;
            // The sheet is a vertical strip flipped through over time; the extra spin applies
            // to the outer skin only.
            float flip = (age * 0.16F) % 1.0F;
            float[] span = VfxDraw.frameWindow(flip, SHELL_FRAMES);
            pose.mulPose(Axis.ZP.rotationDegrees(-age * 17.0F));
            // The skin is additive whatever blending the core used.
            VfxDraw.cube(pose, buffers.getBuffer(VfxRenderTypes.additive(sheet)),
                    size * SHELL_SCALE, rgb, 1.0F, span[0], span[1]);
        }
        pose.popPose();
    }
}
