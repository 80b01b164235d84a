/*
 * Maps explosion footprint levels 1 to 3 to fixed diameters.
 */
package com.bk.arts.vfx.effect;

/** The three explosion footprints, by level. */
public enum ExplosionSize {
    LEVEL_1(1, 5.0F),
    LEVEL_2(2, 7.0F),
    LEVEL_3(3, 9.0F);

    private final int level;
    private final float diameter;

    ExplosionSize(int level, float diameter) {
        this.level = level;
        this.diameter = diameter;
    }

    public int level() { return level; }

    public float diameter() { return diameter; }

    /**
     * Half the diameter, so LEVEL_2's 7.0 gives 3.5.
     */
    public double radius() { return diameter * 0.5D; }

    /**
     * Only 1, 2 and 3 resolve and any other level throws, the same 1 to 3 range EffectStageConfig
     * enforces.
     */
    public static ExplosionSize fromLevel(int level) {
        return switch (level) {
            case 1 -> LEVEL_1;
            case 2 -> LEVEL_2;
            case 3 -> LEVEL_3;
            default -> throw new IllegalArgumentException("Explosion size level must be 1, 2 or 3: " + level);
        };
    }
}
