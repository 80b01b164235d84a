/*
 * Recolours Epic Fight trail particles. At construction, trails whose owner has a TrailOverrides
 * colour get that RGB and an alpha of 0.25 for their whole life. Each render saves the current
 * colour and alpha at HEAD. It then tints the trail gold while the owner plays the crucible wings
 * attack and scales alpha by the VisualTrailProfiles factor. Both values are restored at RETURN,
 * so the per-frame changes last for that frame only.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.client.TrailOverrides;
import com.bk.arts.client.VisualTrailProfiles;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = AbstractTrailParticle.class, priority = 1500)
public abstract class ArtTrailColorMixin extends TextureSheetParticle {
    @Shadow(remap = false) @Final protected EntityPatch<?> owner;

    /**
     * These four fields hold the colour and alpha as they were before this frame's adjustments.
     * They are written at render HEAD and read back at RETURN.
     */
    @Unique
    private float bks_weapon_arts$baseTrailAlpha;

    @Unique
    private float bks_weapon_arts$baseR;
    @Unique
    private float bks_weapon_arts$baseG;
    @Unique
    private float bks_weapon_arts$baseB;

    private ArtTrailColorMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Inject(method = "<init>", at = @At("TAIL"), remap = false, require = 0)
    private void bks_weapon_arts$tintArtTrail(CallbackInfo ci) {
        if (this.owner == null) return;
        float[] rgb = TrailOverrides.colorFor(this.owner);
        if (rgb == null) return;
        this.setColor(rgb[0], rgb[1], rgb[2]);
        // Tinted trails start at a fixed alpha of 0.25, whatever the constructor set.
        this.alpha = 0.25F;
    }

    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void bks_weapon_arts$visualLead(VertexConsumer consumer, Camera camera, float partialTick, CallbackInfo ci) {
        // Without this snapshot and the restore, the factor would compound every frame. For
        // example, a factor of 0.5 would take alpha from 0.25 to 0.125, then to 0.0625, and so on.
        this.bks_weapon_arts$baseTrailAlpha = this.alpha;
        this.bks_weapon_arts$baseR = this.rCol;
        this.bks_weapon_arts$baseG = this.gCol;
        this.bks_weapon_arts$baseB = this.bCol;
        if (this.owner instanceof LivingEntityPatch<?> patch) {
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            AnimationManager.AnimationAccessor<? extends StaticAnimation> wings = RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1");
            // The name lookup runs every frame. The accessors are compared through get(), so the
            // test is whether the resolved animation object is the wings attack. The tint is
            // skipped if the name is unregistered, the player is missing or ended, or the real
            // animation is null.
            if (wings != null && player != null && !player.isEnd()
                    && player.getRealAnimation() != null && player.getRealAnimation().get() == wings.get()) {
                this.setColor(1.0F, 0.85490197F, 0.43137255F);
            }
        }
        // This scaling also applies to trails with no living owner, since it sits outside the
        // instanceof check.
        this.alpha *= VisualTrailProfiles.factor(this.owner, partialTick);
    }

    @Inject(method = "render", at = @At("RETURN"), require = 0)
    private void bks_weapon_arts$restoreAlpha(VertexConsumer consumer, Camera camera, float partialTick, CallbackInfo ci) {
        this.alpha = this.bks_weapon_arts$baseTrailAlpha;
        this.setColor(this.bks_weapon_arts$baseR, this.bks_weapon_arts$baseG, this.bks_weapon_arts$baseB);
    }
}
