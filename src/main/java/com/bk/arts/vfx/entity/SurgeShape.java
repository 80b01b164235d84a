package com.bk.arts.vfx.entity;

import net.minecraft.world.phys.Vec3;

/**
 * The forms a surge can travel. Each maps a fraction along the stroke, {@code f}, to a point offset
 * around the arc center, where {@code f} runs -1 (stroke start) to +1 (stroke end).
 */
public enum SurgeShape {
    /** No form - every bead sits at the center. */
    NONE {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            return Vec3.ZERO;
        }
    },

    /** An arc across the sweep whose ends bow back behind its center. */
    CRESCENT {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            // The ends sit at angle ±span. With span π/2 and radius 2, an end lies 2 along the
            // sweep and 0.8 back along the aim.
            final double a = f * span;
            return sweep.scale(Math.sin(a) * radius).add(dir.scale((Math.cos(a) - 1.0) * radius * 0.4));
        }
    },

    /** A straight cut along the sweep. */
    BLADE {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            return sweep.scale(f * radius * 1.35);
        }
    },

    /** Two crescents: a full-size outer one for the first half of the stroke, a smaller inner one for the second. */
    TWIN {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            final boolean outer = f < 0.0;
            // Remaps each half of the stroke onto -1..1: f = -1 and f = 0 give t = -1, f = -0.5
            // and f = 0.5 give t = 0. f = +1 wraps to t = -1, the start of the inner crescent.
            final double t = ((f + 1.0) % 1.0) * 2.0 - 1.0;
            final double r = outer ? radius : radius * 0.58;
            final double a = t * span;
            return sweep.scale(Math.sin(a) * r).add(dir.scale((Math.cos(a) - 1.0) * r * 0.4));
        }
    },

    /** A shaft driven forward along the aim. */
    BEAM {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            return dir.scale(((f + 1.0) * 0.5) * radius * 2.6);
        }
    },

    /** An arrowhead: the center leads and both ends trail back. */
    SPEAR {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            final double m = Math.abs(f);
            return sweep.scale(f * radius).add(dir.scale(-m * radius * 1.15));
        }
    },

    /** The whole circle of the swing at once. */
    RING {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            // f = -1 and f = +1 land on the same point at angle ±π, which closes the circle.
            final double a = f * Math.PI;
            return sweep.scale(Math.cos(a) * radius).add(perp.scale(Math.sin(a) * radius));
        }
    },

    /** A toothed ring. */
    SAW {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            // three teeth spaced a third of a turn apart, each bulging outward in its middle
            final double t = (f + 1.0) * 1.5;
            // t runs 0..3. The min keeps f = +1 in the third tooth (within = 1) instead of
            // starting a fourth. Each tooth covers 1.75 rad of its 2.09 rad slot, which leaves
            // gaps between teeth.
            final int tooth = Math.min(2, (int) t);
            final double within = t - tooth;
            final double a = tooth * 2.0 * Math.PI / 3.0 + within * 1.75;
            // The radius bulges from 0.82 × radius at a tooth's ends to the full radius at its
            // middle.
            final double r = radius * (0.82 + 0.18 * Math.sin(within * Math.PI));
            return sweep.scale(Math.cos(a) * r).add(perp.scale(Math.sin(a) * r));
        }
    },

    /** A sphere wound round by a single spiral of beads. */
    ORB {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            final double y = f;
            // At the poles (f = ±1) the ring shrinks to zero. The max guards against a slightly
            // negative root argument.
            final double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            // Across the whole stroke the angle sweeps about 75.4 rad, roughly twelve turns of the
            // spiral.
            final double a = f * 37.6991;
            return dir.scale(y * radius).add(sweep.scale(Math.cos(a) * ring * radius)).add(perp.scale(Math.sin(a) * ring * radius));
        }
    },

    /** A comet: a tight spiralling head, then a widening corkscrew of beads trailing behind. */
    COMET {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            // the first half of the stroke spirals out into the head
            if (f < 0.0) {
                final double t = f + 1.0;
                final double a = t * 29.0;
                final double r = radius * 0.42 * Math.sqrt(t);
                return sweep.scale(Math.cos(a) * r).add(perp.scale(Math.sin(a) * r));
            }

            final double a = f * 23.0;
            final double r = radius * 0.30 * f;
            return dir.scale(-f * radius * 3.4).add(sweep.scale(Math.cos(a) * r)).add(perp.scale(Math.sin(a) * r));
        }
    },

    /** A small orb with a short corkscrew tail behind it. */
    MOTE {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            // most of the stroke winds the orb; the rest trails off as the tail
            if (f < 0.45) {
                // Maps f from -1..0.45 onto t from 0..1, so the orb winds pole to pole over the
                // first 72.5% of the stroke.
                final double t = (f + 1.0) / 1.45;
                final double y = t * 2.0 - 1.0;
                final double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                final double a = f * 37.6991;
                return dir.scale(y * radius).add(sweep.scale(Math.cos(a) * ring * radius)).add(perp.scale(Math.sin(a) * ring * radius));
            }

            // t runs 0..1 over the remaining f from 0.45 to 1, drawing a tail up to 2.2 × radius
            // behind the orb.
            final double t = (f - 0.45) / 0.55;
            final double a = f * 23.0;
            final double r = radius * 0.42 * t;
            return dir.scale(-t * radius * 2.2).add(sweep.scale(Math.cos(a) * r)).add(perp.scale(Math.sin(a) * r));
        }
    },

    /** Rising columns across the width, tall in the middle and low at the ends, curling forward toward their tops. */
    WALL {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            final int strands = 13;
            final double t = (f + 1.0) * 0.5;
            // The min keeps f = +1 in column 12 instead of a 14th column. up climbs 0..1 within
            // each column.
            final double s = Math.min(strands - 0.000001, t * strands);
            final int col = (int) s;
            final double up = s - col;
            final double across = (col / (double) (strands - 1)) * 2.0 - 1.0;

            // Each column is its own height, deterministic from its index so every viewer raises the same wall.
            final double wobble = Math.sin(col * 12.9898) * 0.5;
            // The middle column (across 0) gets the full 2.1 × radius factor. The end columns get
            // about 0.69 of it (cos 1.25 ≈ 0.32). The wobble term then scales each column by
            // 0.80..1.12.
            final double height = radius * 2.1 * (0.55 + 0.45 * Math.cos(across * 1.25)) * (0.80 + 0.32 * (wobble + 0.5));

            // The columns curl forward more the higher they climb.
            final double curl = up * up * radius * 0.85;

            return sweep.scale((across + wobble * 0.06) * radius * 1.7).add(perp.scale(up * height)).add(dir.scale(curl));
        }
    },

    /** A helix climbing forward along the aim. */
    SPIRAL {
        @Override
        public Vec3 beadAt(final double f, final Vec3 sweep, final Vec3 dir, final Vec3 perp, final double radius, final double span) {
            final double t = (f + 1.0) * 0.5;
            // About three turns of the helix over the stroke, advancing 0..2.8 × radius along the
            // aim.
            final double a = t * 18.8;
            final double r = radius * 0.55;
            return dir.scale(t * radius * 2.8).add(sweep.scale(Math.cos(a) * r)).add(perp.scale(Math.sin(a) * r));
        }
    };

    /**
     * The bead's offset at fraction {@code f} along the stroke, measured from the arc center.
     */
    public abstract Vec3 beadAt(double f, Vec3 sweep, Vec3 dir, Vec3 perp, double radius, double span);

    /**
     * How far the form reaches forward of the arc center along the aim, for a given radius.
     */
    public double lead(final double radius) {
        // BEAM, SPIRAL and WALL return the furthest forward reach of their beadAt along dir.
        // Change them together. The switch has no default, so a new shape must be added here
        // before it compiles.
        return switch (this) {
            case NONE, CRESCENT, BLADE, TWIN, SPEAR, COMET -> 0.0;
            case BEAM -> radius * 2.6;
            case RING, SAW, ORB, MOTE -> radius;
            case WALL -> radius * 0.85;
            case SPIRAL -> radius * 2.8;
        };
    }

    /**
     * The approximate length of the drawn form, for a given radius and span.
     */
    public double drawnLength(final double radius, final double span) {
        return switch (this) {
            case NONE -> 0.0;
            case CRESCENT -> radius * span * 2.0;
            case BLADE -> radius * 2.7;
            case TWIN -> radius * span * 2.0 * 1.6;
            case BEAM -> radius * 2.6;
            case SPEAR -> radius * 3.1;
            case RING -> radius * 6.28;
            case SAW -> radius * 5.25;
            case ORB -> radius * 9.0;
            case COMET -> radius * 4.4;
            case MOTE -> radius * 3.0;
            case WALL -> radius * 16.0;
            case SPIRAL -> radius * 6.2;
        };
    }

    /**
     * Ordinals follow declaration order, so inserting a shape remaps stored numbers. Out-of-range
     * values fall back to CRESCENT.
     */
    public static SurgeShape byOrdinal(final int o) {
        final SurgeShape[] all = values();
        return o >= 0 && o < all.length ? all[o] : CRESCENT;
    }
}
