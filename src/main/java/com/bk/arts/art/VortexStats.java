package com.bk.arts.art;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Charge-based damage and stance values for the Vortex blades and rings. */
public final class VortexStats {
    private VortexStats() {}

    /** Charge stored on the caster (1..3), valid for 50 ticks; 1 otherwise. */
    public static int rings(LivingEntity caster) {
        if (caster == null) return 1;
        CompoundTag tag = caster.getPersistentData();
        // A missing stamp reads as 0, which makes age the full game time. A stamp in the future
        // gives a negative age. Both fall back to 1. An age of exactly 50 is still valid.
        long age = caster.level().getGameTime() - tag.getLong("epicfight_poise:vortex_at");
        if (age < 0L || age > 50L) return 1;
        return Math.max(1, Math.min(3, tag.getInt("epicfight_poise:vortex_rings")));
    }

    /** Damage multiplier per blade, rising with the stored charge. */
    public static float bladeHealth(LivingEntity caster) {
        return bladeHealth(rings(caster));
    }

    public static float bladeHealth(int rings) {
        // Rings 1, 2, 3 give 1.54, 1.57, 1.60.
        return 1.54f + 0.03f * (clamp(rings) - 1);
    }

    /** Stance damage per blade, rising with the stored charge. */
    public static double bladeStance(LivingEntity caster) {
        return bladeStance(rings(caster));
    }

    public static double bladeStance(int rings) {
        // Rings 1, 2, 3 give 2.0, 4.0, 6.0.
        return 2.0 + 2.0 * (clamp(rings) - 1);
    }

    /** Per-ring damage multiplier when a burst emits one ring per charge. */
    public static float ringHealth(int rings, int ring) {
        return switch (clamp(rings)) {
            case 1 -> 0.77f;
            case 2 -> 0.715f;
            // At charge 3, rings 0 and 1 get 0.66 and ring 2 gets 0.77. Per-charge totals are
            // 0.77, 1.43 and 2.09, the same totals burstHealth uses.
            default -> ring >= 2 ? 0.77f : 0.66f;
        };
    }

    /** Stance damage per emitted ring. */
    public static double ringStance(int rings) {
        return 1.5 + 0.25 * (clamp(rings) - 1);
    }

    /**
     * When the emitted count differs from the charge, the charge total is split evenly. Charge 3
     * with 2 rings gives 2.09 / 2 = 1.045 each. A count of 0 or less counts as 1.
     */
    public static float burstHealth(int rings, int ring, int actual) {
        int charge = clamp(rings);
        actual = Math.max(1, actual);
        if (actual == charge) return ringHealth(charge, ring);
        float total = charge == 1 ? 0.77f
                : charge == 2 ? 1.43f
                : 2.09f;
        return total / actual;
    }

    public static double burstStance(int rings, int actual) {
        // The total is charge × ringStance, split across the emitted rings. Charge 3 is 3 × 2.0 =
        // 6.0, so 3.0 each over 2 rings.
        return clamp(rings) * ringStance(rings) / Math.max(1, actual);
    }

    private static int clamp(int rings) {
        return Math.max(1, Math.min(3, rings));
    }
}
