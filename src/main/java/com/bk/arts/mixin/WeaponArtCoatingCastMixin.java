/*
 * Hooks Epic Fight's server-side skill cast request so weapon art coatings can act on both sides
 * of it. Before the cast runs, WeaponArtCoatings.beforeCast records an attempt for this container.
 * After it returns, afterCast receives that attempt, the player and whether the cast was accepted.
 */
package com.bk.arts.mixin;

import com.bk.arts.compat.WeaponArtCoatings;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mixin(SkillContainer.class)
public abstract class WeaponArtCoatingCastMixin {
    /**
     * Per-container slot that carries the attempt from the HEAD hook to the RETURN hook of the
     * same call.
     */
    @Unique
    private WeaponArtCoatings.CastAttempt bk$coatingAttempt;

    @Inject(method = "requestCasting", at = @At("HEAD"), remap = false)
    private void bk$beforeArtCast(ServerPlayerPatch patch, CompoundTag arguments, CallbackInfoReturnable<Boolean> cir) {
        this.bk$coatingAttempt = WeaponArtCoatings.beforeCast((SkillContainer) (Object) this, patch);
    }

    @Inject(method = "requestCasting", at = @At("RETURN"), remap = false)
    private void bk$afterArtCast(ServerPlayerPatch patch, CompoundTag arguments, CallbackInfoReturnable<Boolean> cir) {
        WeaponArtCoatings.CastAttempt attempt = this.bk$coatingAttempt;
        // Cleared before afterCast runs, so a stale attempt cannot carry over into a later
        // requestCasting, even if afterCast throws.
        this.bk$coatingAttempt = null;
        WeaponArtCoatings.afterCast(attempt, patch, cir.getReturnValueZ());
    }
}
