/*
 * Replaces the first ItemStack local stored in renderLayer of Epic Fight's patched held-item layer
 * with PiercerBlade's stack for the entity patch. The layer then draws the spectral blade.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.PiercerBlade;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Draws the piercer's spectral blade in place of the main-hand item while it shows one.
 */
@Mixin(PatchedItemInHandLayer.class)
public abstract class PiercerBladeInHandMixin {
    @ModifyVariable(method = "renderLayer", at = @At("STORE"), ordinal = 0, remap = false)
    private ItemStack bks_weapon_arts$spectralBlade(ItemStack mainHandStack, LivingEntityPatch<?> entitypatch) {
        ItemStack spectral = PiercerBlade.spectralFor(entitypatch);
        // An empty stack from spectralFor means no blade is showing, so the real stack is kept.
        return spectral.isEmpty() ? mainHandStack : spectral;
    }
}
