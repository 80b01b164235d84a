/*
 * Scales a damage amount by a bonus. It prefers `DamageBonuses.apply` from an optional class,
 * looked up once when this class loads, and otherwise uses a local formula. If a bridged call
 * fails with anything other than a VM error or `ThreadDeath`, the handle is cleared and a warning
 * logged, and every later call uses the formula.
 */
package com.bk.arts.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** Cached optional bridge to the leveling addon's damage bonus API. */
public final class DamageBonusLink {
    private DamageBonusLink() { }

    /**
     * Volatile so the null written after a failure is seen by calls on other threads.
     */
    private static volatile MethodHandle bridge = probe();

    private static MethodHandle probe() {
        try {
            Class<?> api = Class.forName("com.bklevels.api.DamageBonuses", false,
                    DamageBonusLink.class.getClassLoader());
            return MethodHandles.publicLookup().findStatic(api, "apply", MethodType.methodType(
                    float.class, Object.class, float.class, int.class, double.class));
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException ignored) {
            return null;
        } catch (LinkageError ignored) {
            return null;
        }
    }

    /** Applies the bonus through the addon when present, otherwise by the local category formula. */
    public static float apply(Object event, float current, int category, double bonus) {
        MethodHandle call = bridge;
        if (call != null) {
            try {
                // `invokeExact` requires the exact (Object, float, int, double) to float shape;
                // the cast to float keeps the call site matching the looked-up type.
                return (float) call.invokeExact(event, current, category, bonus);
            } catch (Throwable failure) {
                if (failure instanceof VirtualMachineError fatal) throw fatal;
                if (failure instanceof ThreadDeath stop) throw stop;
                bridge = null;
                System.getLogger(DamageBonusLink.class.getName())
                        .log(System.Logger.Level.WARNING,
                                "Leveling bonus API unavailable; using native damage behavior: " + failure);
            }
        }
        // For category 3 the bonus is clamped to 0..0.95 and reduces damage: a bonus of 0.3 gives
        // factor 0.7, and a bonus of 2 gives 0.05. For other categories, 0.5 gives 1.5 and -2
        // gives 0.
        double factor = category == 3
                ? 1.0 - Math.max(0.0, Math.min(0.95, bonus))
                : Math.max(0.0, 1.0 + bonus);
        // A NaN or infinite bonus leaves `current` unchanged; otherwise the result is kept within
        // 0..`Float.MAX_VALUE`.
        return Double.isFinite(bonus)
                ? (float) Math.min(Float.MAX_VALUE, Math.max(0.0, current * factor))
                : current;
    }
}
