package com.bk.arts.vfx.effect;

/**
 * The blizzard's hitbox: a cylinder of {@link #RADIUS} standing {@link #HEIGHT} tall on
 * its floor.
 */
public final class BlizzardShape {
    /** Across, metres. */
    public static final double WIDTH = 10.0;
    /** Horizontal reach from the centre, metres. */
    public static final double RADIUS = 5.0;
    /** Height above the floor, metres. */
    public static final double HEIGHT = 3.0;

    private BlizzardShape() {}

    /**
     * Whether the box {@code [minX..maxX] × [minY..maxY] × [minZ..maxZ]} overlaps the
     * cylinder centred on {@code (cx, cz)} standing on {@code floor}.
     */
    public static boolean intersects(double cx, double floor, double cz, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        // A box that only touches the floor or the top plane does not count as overlapping.
        if (!(maxY <= floor) && !(minY >= floor + HEIGHT)) {
            // distance from the centre to the nearest point of the box footprint
            double dx = Math.max(minX - cx, Math.max(0.0, cx - maxX));
            double dz = Math.max(minZ - cz, Math.max(0.0, cz - maxZ));
            return dx * dx + dz * dz <= RADIUS * RADIUS;
        }
        return false;
    }
}
