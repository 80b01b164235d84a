package com.bk.arts.vfx.effect;

/**
 * The tuning of one themed {@link TravellingWave}: how fast its rows advance, how its spike
 * ranks erupt, how its vents smoke, which {@link WaveTrail} it wears and which
 * {@link WaveSounds} style it sounds.
 *
 * @param standoff     blocks ahead of the origin where the first row opens
 * @param length       rows before the wave dies
 * @param width        full width of a row, blocks
 * @param rowsPerTick  rows opened per tick (fractions carry over)
 * @param rowStep      blocks between rows
 * @param spikeDelay   ticks between a row opening and its spikes erupting
 * @param soundStyle   the {@link WaveSounds} style, 1 to 9
 * @param travelEvery  only every Nth row sounds
 * @param smokeTicks   ticks a row's vent keeps puffing; 0 for none
 * @param rankOffsets  each spike rank's distance from the centre line, in half-widths
 * @param rankLeans    each rank's outward lean, degrees
 * @param surges       whether the ranks are needles with a surge column every fourth row
 */
public record WaveVariant(double standoff, int length, double width, WaveTrail trail,
                          double rowsPerTick, double rowStep, int spikeDelay, int soundStyle, int travelEvery,
                          int smokeTicks, int openingPuffs, int puffsPerTick, double spawnHeight, double riseSpeed,
                          boolean surges, int nearRise, int farRise, int spikeHold, int spikeSink,
                          double[] rankOffsets, float[] rankLeans, float sizeBase, float sizeSpread,
                          float skewRange, int stoneChips, float surgeScale) {

    private static final double[] TWO_RANKS = {0.45, 0.95};
    private static final double[] THREE_RANKS = {0.3, 0.7, 1.05};
    private static final float[] LEAN_TWO = {8F, 20F};
    private static final float[] LEAN_THREE = {4F, 12F, 24F};
    private static final float[] NEEDLE_LEANS = {3F, 9F, 16F};

    /**
     * The variant for a wave id: 3 the plain stone wave, 11 cinders, 12 rime, 13 the void,
     * 14 gales, 15 the deep, 16 crystal. Unknown ids get the plain wave.
     */
    public static WaveVariant of(int id) {
        return switch (id) {
            // Embers and fire-trail smoke over a deepslate crawl.
            case 11 -> new WaveVariant(0.5, 18, 3.2, WaveTrail.FIRE, 1.0, 1.0, 2, 4, 2,
                    7, 5, 2, 0.25, 0.06, false, 3, 5, 6, 6,
                    THREE_RANKS, LEAN_THREE, 0.9F, 0.8F, 8F, 2, 1.0F);
            // Ice needles and frost surges.
            case 12 -> new WaveVariant(0.5, 16, 3.0, WaveTrail.FROST, 0.9, 1.0, 2, 7, 2,
                    5, 4, 1, 0.2, 0.03, true, 2, 4, 8, 7,
                    THREE_RANKS, NEEDLE_LEANS, 1.1F, 0.6F, 4F, 1, 0.9F);
            // Obsidian needles with void surges.
            case 13 -> new WaveVariant(0.5, 16, 3.0, WaveTrail.ENDER, 0.8, 1.0, 3, 1, 2,
                    6, 4, 1, 0.2, 0.04, true, 3, 6, 7, 8,
                    THREE_RANKS, NEEDLE_LEANS, 1.0F, 0.7F, 4F, 1, 1.0F);
            // A fast, light wave: cloud puffs and white ash.
            case 14 -> new WaveVariant(0.5, 20, 3.4, WaveTrail.WIND, 1.3, 1.1, 1, 2, 3,
                    4, 3, 1, 0.3, 0.08, false, 2, 3, 4, 5,
                    TWO_RANKS, LEAN_TWO, 0.7F, 0.5F, 10F, 1, 0.8F);
            // Slow sculk ridges under a sonic charge.
            case 15 -> new WaveVariant(0.5, 15, 3.2, WaveTrail.SCULK, 0.75, 1.0, 3, 5, 2,
                    8, 5, 2, 0.15, 0.02, false, 4, 6, 8, 8,
                    THREE_RANKS, LEAN_THREE, 1.0F, 0.9F, 8F, 2, 1.0F);
            // Amethyst needles with glint surges.
            case 16 -> new WaveVariant(0.5, 16, 3.0, WaveTrail.CRYSTAL, 0.9, 1.0, 2, 9, 2,
                    5, 4, 1, 0.25, 0.04, true, 2, 5, 7, 7,
                    THREE_RANKS, NEEDLE_LEANS, 1.0F, 0.7F, 4F, 1, 0.95F);
            // The plain stone wave: deepslate ridges and dust.
            default -> new WaveVariant(0.5, 16, 3.0, WaveTrail.WIND, 1.0, 1.0, 2, 3, 2,
                    4, 3, 1, 0.2, 0.03, false, 3, 5, 6, 6,
                    TWO_RANKS, LEAN_TWO, 0.9F, 0.7F, 8F, 3, 1.0F);
        };
    }
}
