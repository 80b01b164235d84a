package com.bk.arts.guide;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Optional bridge to Patchouli, by reflection so there is no compile dependency on it. Any failure
 * disables the bridge and the caller falls back to the plain guide.
 */
final class PatchouliGuide {
    private static Boolean available;
    private static Method getApi;
    private static Method open;    // openBookGUI
    private static Method current; // getOpenBookGui
    private static Method stub;    // isStub

    static boolean open() {
        // A null value means not yet probed. False lasts for the session, so later opens skip the
        // lookup and the warning.
        if (Boolean.FALSE.equals(available)) return false;
        if (!ModList.get().isLoaded("patchouli")) {
            available = false;
            return false;
        }
        try {
            if (available == null) {
                var loader = PatchouliGuide.class.getClassLoader();
                // Passing false loads the class without running its static initialiser.
                var api = Class.forName("vazkii.patchouli.api.PatchouliAPI", false, loader);
                getApi = api.getMethod("get");
                // Methods are taken from the declared return type so they can be invoked on
                // whatever implementation get() returns.
                var contract = getApi.getReturnType(); // the API interface; the live implementation answers its methods
                open = contract.getMethod("openBookGUI", ResourceLocation.class);
                current = contract.getMethod("getOpenBookGui");
                stub = contract.getMethod("isStub");
                available = true;
            }
            var api = getApi.invoke(null);
            // A stub API falls back without disabling the bridge, so the stub check runs again on
            // the next open.
            if (Boolean.TRUE.equals(stub.invoke(api))) return false;
            var book = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "field_guide");
            open.invoke(api, book);
            // Success counts only when the open screen reports this exact book; anything else
            // falls back to the written book.
            return book.equals(current.invoke(api));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            available = false; // logged once, then the fallback takes over
            BKWeaponArts.LOGGER.warn("Patchouli guide API unavailable; using the plain field guide", e);
            return false;
        }
    }
}
