/*
 * Forwards Death status build-up to an optional `StatusBuildup.add` by reflection. The method and
 * the `DEATH` enum constant are resolved on the first server-side call with a positive finite
 * amount. After a lookup or invocation failure the handles are cleared and a warning logged, and
 * later calls do nothing.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

/**
 * Optional dependency on the ER status addon. The weapon art keeps its own
 * Death visual and direct damage even when the addon or its build-up API is
 * absent.
 */
public final class DeathBuildupLink {
    private DeathBuildupLink() { }

    /**
     * Set at the start of `probe`, so the lookup runs at most once.
     */
    private static boolean checked;
    private static Method add;
    private static Object death;

    private static void probe() {
        if (checked) return;
        checked = true;
        try {
            ClassLoader loader = DeathBuildupLink.class.getClassLoader();
            Class<?> type = Class.forName("com.er.status.StatusType", false, loader);
            Class<?> api = Class.forName("com.er.status.StatusBuildup", false, loader);
            add = api.getMethod("add", LivingEntity.class, LivingEntity.class, type,
                    float.class, boolean.class);
            // `Enum.valueOf` throws `IllegalArgumentException` when no `DEATH` constant exists;
            // the catch below handles that case.
            death = Enum.valueOf(type.asSubclass(Enum.class), "DEATH");
        } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError unavailable) {
            add = null;
            death = null;
            BKWeaponArts.LOGGER.warn("ER Death buildup API unavailable; Death visual/health remain, status omitted",
                    unavailable);
        }
    }

    /** Adds Death build-up through ER's ordinary status system. */
    public static void add(LivingEntity target, LivingEntity caster, float amount) {
        // NaN, infinite, zero and negative amounts are rejected before any reflection happens.
        if (target == null || target.level().isClientSide || !Float.isFinite(amount)
                || amount <= 0.0f) return;
        probe();
        if (add == null) return;
        try {
            add.invoke(null, target, caster, death, amount, false);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            add = null;
            death = null;
            BKWeaponArts.LOGGER.warn("ER Death buildup bridge disabled after API failure",
                    unavailable);
        }
    }
}
