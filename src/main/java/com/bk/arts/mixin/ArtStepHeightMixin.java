/*
 * While ArtStepHeight reports a living entity as active, replaces the result of maxUpStep with
 * ArtStepPolicy.height applied to the computed value, passing 0.0 and true. Inactive entities keep
 * the unmodified step height.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtStepHeight;
import com.bk.arts.art.ArtStepPolicy;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ArtStepHeightMixin {
    @Inject(method = "maxUpStep", at = @At("RETURN"), cancellable = true)
    private void bk$weaponArtStep(CallbackInfoReturnable<Float> cir) {
        if (ArtStepHeight.active((LivingEntity) (Object) this)) {
            cir.setReturnValue(ArtStepPolicy.height(cir.getReturnValueF(), 0.0, true));
        }
    }
}
