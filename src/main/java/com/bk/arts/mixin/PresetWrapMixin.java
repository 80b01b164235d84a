/*
 * Once Epic Fight has registered its default weapon types, passes the private static PRESETS map
 * to ArtPresetHooks.wrapAll. Because the hook runs at RETURN, the default presets are already in
 * the map when it is handed over.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtPresetHooks;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener;

@Mixin(value = WeaponTypeReloadListener.class, remap = false, priority = 2500)
public abstract class PresetWrapMixin {
    /**
     * The shadow exposes the listener's private static map. The hook receives this map object
     * itself, not a snapshot of its entries.
     */
    @Shadow @Final private static Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> PRESETS;

    @Inject(method = "registerDefaultWeaponTypes", at = @At("RETURN"), remap = false, require = 0)
    private static void bk$wrapLast(CallbackInfo ci) {
        ArtPresetHooks.wrapAll(PRESETS);
    }
}
