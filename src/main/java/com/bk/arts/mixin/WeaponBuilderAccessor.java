package com.bk.arts.mixin;

import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Exposes the style provider a weapon preset's builder holds, so the stance style can wrap it.
 */
@Mixin(WeaponCapability.Builder.class)
public interface WeaponBuilderAccessor {
    @Accessor(value = "styleProvider", remap = false)
    Function<LivingEntityPatch<?>, Style> bks_weapon_arts$styleProvider();
}
