// Stand-in for Minecraft: Mth, the game's math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

    private Mth() {
    }

    /**
     * Uses exact Math.sin and Math.cos here, while Minecraft reads a 65536-entry lookup table, so
     * results can differ slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    /** lerp with the delta clamped to [0, 1]. */
    public static float clampedLerp(float start, float end, float delta) {
        if (delta < 0.0F) return start;
        return delta > 1.0F ? end : lerp(delta, start, end);
    }
}
