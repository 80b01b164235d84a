/*
 * Builds a crescent blade from thin boxes in a local frame (x forward, y through the blade's
 * thickness, z along its length) and tests where it sits or first touches a world box as it moves.
 * frame turns a travel direction and tilt into three unit axes. column sizes each box from a
 * half-circle profile and a 16-tick pulse. bounds maps every column through those axes into one
 * enclosing box, while hitFraction runs a swept separating-axis test through sweepBox and overlap;
 * nothing is stored between calls.
 */
package com.bk.arts.vfx.effect;

/**
 * Crescent blade geometry: 28 box columns laid out in a local frame that follows the travel direction, plus swept
 * box tests of those columns against world-aligned boxes.
 */
public final class CrescentGeometry {
    public record V(double x, double y, double z) {
        V add(V o) {return new V(x + o.x, y + o.y, z + o.z);}
        V sub(V o) {return new V(x - o.x, y - o.y, z - o.z);}
        V mul(double s) {return new V(x * s, y * s, z * s);}
        double dot(V o) {return x * o.x + y * o.y + z * o.z;}
        V cross(V o) {
            return new V(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
        }
        /**
         * For a zero vector, 1/0 is infinite and 0 times infinity is NaN, so every component comes
         * out NaN.
         */
        V unit() {return mul(1.0 / Math.sqrt(dot(this)));}
    }

    public record Box(double minX, double minY, double minZ,
                      double maxX, double maxY, double maxZ) {
        V center() {return new V((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);}
        V half() {return new V((maxX - minX) / 2.0, (maxY - minY) / 2.0, (maxZ - minZ) / 2.0);}
        Box union(Box o) {
            return new Box(
                    Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                    Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ)
            );
        }
    }

    private static final int COLUMNS = 28;
    /**
     * Column 13 spans z from -1 to 0 units, so columns 0 to 27 cover z from -14 to 14 and column
     * 13 holds the leading edge.
     */
    private static final int SPINE = 13;
    private static final V[] WORLD = {
            new V(1.0, 0.0, 0.0), new V(0.0, 1.0, 0.0), new V(0.0, 0.0, 1.0)
    };
    /**
     * One hitFraction segment is cut into this many pieces, and each piece uses the column sizes
     * at its own start and end age.
     */
    private static final int SUBSTEPS = 4;

    private CrescentGeometry() {}

    static V[] frame(V direction, double tilt) {
        V ex = direction.unit();
        // Near-vertical travel would make the cross product with world Y almost zero, so world Z
        // is used as the reference instead.
        V up = Math.abs(ex.y) > 0.95 ? WORLD[2] : WORLD[1];
        V ez = ex.cross(up).unit();
        V ey = ez.cross(ex);
        // Rotating ey and ez about ex by tilt keeps the axes orthonormal; direction (1, 0, 0) with
        // tilt 0 gives back the world axes unchanged.
        double c = Math.cos(tilt);
        double s = Math.sin(tilt);
        return new V[] {
                ex,
                ey.mul(c).add(ez.mul(s)),
                ey.mul(-s).add(ez.mul(c))
        };
    }

    /** Local box of one column, pulsing with age in 16-tick beats, in block units scaled by {@code bodyL}. */
    public static Box column(int index, double bodyL, double ageTicks) {
        if (index < 0 || index >= COLUMNS
                || !Double.isFinite(bodyL) || bodyL <= 0.0
                || !Double.isFinite(ageTicks)) {
            throw new IllegalArgumentException("Invalid crescent column");
        }
        // t is the column centre along the arc, v maps it to (-1, 1), and q = sqrt(1 - v^2) traces
        // a half circle, so middle columns reach furthest forward and are deepest; column 13 has q
        // ≈ 0.999, front ≈ 28.99 and back ≈ 20.99, while column 0 has q ≈ 0.265, front ≈ 14.30 and
        // back ≈ 10.71.
        float t = (index + 0.5F) / 28.0F;
        float v = 2.0F * t - 1.0F;
        float q = (float) Math.sqrt(Math.max(0.0F, 1.0F - v * v));
        float front = 9.0F + 20.0F * q;
        float back = front - (2.0F + 6.0F * q);
        float thickness = v * v < 0.30F ? 0.500F : v * v < 0.65F ? 0.360F : 0.220F;
        // phase is the position inside the 16-tick beat, so wave rises from 0 to 1 and back; x
        // scale swells by up to 7% while y and z shrink by up to 4%.
        double phase = ageTicks / 16.0 - Math.floor(ageTicks / 16.0);
        double wave = Math.sin(Math.PI * phase);
        double forward = bodyL / 32.0 * (1.0 + 0.07 * wave);
        double vertical = bodyL / 32.0 * (1.0 - 0.04 * wave);
        // Subtracting 16 centres the profile on the origin along x; at bodyL 32 and age 0, column
        // 13 runs x from about 4.99 to 12.99.
        return new Box(
                (back - 16.0F) * forward, -thickness * vertical, (index - SPINE - 1) * vertical,
                (front - 16.0F) * forward, thickness * vertical, (index - SPINE) * vertical
        );
    }

    public static double leadingEdgeOffset(double bodyL) {
        // This is the spine column's front at age 0, about 0.406 * bodyL.
        return column(SPINE, bodyL, 0.0).maxX();
    }

    public static double groundClearance(double bodyL, V direction, double tilt, V origin, double groundY) {
        // A zero-length sweep at age 0 gives how far the blade must rise for its lowest point to
        // sit 0.025 above groundY: minY 0.3 below ground gives 0.325, and an already clear blade
        // gives 0.
        return Math.max(0.0, groundY + 0.025 - bounds(bodyL, direction, tilt, origin, origin, 0.0).minY());
    }

    /** Conservative AABB covering the blade from {@code from} to {@code to} over one tick of age. */
    public static Box bounds(double bodyL, V direction, double tilt, V from, V to, double ageTicks) {
        V[] axes = frame(direction, tilt);
        Box result = null;
        for (int col = 0; col < COLUMNS; col++) {
            // Ages t and t+1 cover the pulse over the tick, and the two endpoint boxes cover the
            // straight move because the frame stays fixed along it.
            Box local = column(col, bodyL, ageTicks).union(column(col, bodyL, ageTicks + 1.0));
            Box a = worldBounds(local, axes, from);
            Box b = worldBounds(local, axes, to);
            result = result == null ? a.union(b) : result.union(a).union(b);
        }
        return result;
    }

    /**
     * Earliest fraction of the {@code from}-to-{@code to} segment at which the blade touches {@code target}, or
     * positive infinity if it never does.
     */
    public static double hitFraction(
            double bodyL, V direction, double tilt, V from, V to, double ageTicks, Box target
    ) {
        V[] axes = frame(direction, tilt);
        V delta = to.sub(from);
        double first = Double.POSITIVE_INFINITY;
        for (int step = 0; step < SUBSTEPS; step++) {
            double a = step / (double) SUBSTEPS;
            double b = (step + 1) / (double) SUBSTEPS;
            // A later piece starts after a contact already found, so it cannot give an earlier
            // one.
            if (a > first) {
                break;
            }
            for (int col = 0; col < COLUMNS; col++) {
                Box local = column(col, bodyL, ageTicks + a).union(column(col, bodyL, ageTicks + b));
                double contact = sweepBox(local, axes, from.add(delta.mul(a)), delta.mul(b - a), target);
                if (Double.isFinite(contact)) {
                    // Local contact time maps onto the whole segment: 0.5 inside the piece [0.5,
                    // 0.75] gives 0.625.
                    first = Math.min(first, a + contact * (b - a));
                }
            }
        }
        return first;
    }

    private static V world(V local, V[] axes) {
        return axes[0].mul(local.x).add(axes[1].mul(local.y)).add(axes[2].mul(local.z));
    }

    private static Box worldBounds(Box local, V[] axes, V origin) {
        V c = world(local.center(), axes).add(origin);
        V h = local.half();
        // Summing the absolute axis components times the half-extents gives the tightest world box
        // around the rotated box.
        double x = Math.abs(axes[0].x) * h.x + Math.abs(axes[1].x) * h.y + Math.abs(axes[2].x) * h.z;
        double y = Math.abs(axes[0].y) * h.x + Math.abs(axes[1].y) * h.y + Math.abs(axes[2].y) * h.z;
        double z = Math.abs(axes[0].z) * h.x + Math.abs(axes[1].z) * h.y + Math.abs(axes[2].z) * h.z;
        return new Box(c.x - x, c.y - y, c.z - z, c.x + x, c.y + y, c.z + z);
    }

    private static double sweepBox(Box local, V[] axes, V origin, V motion, Box target) {
        // The target is static and only the column moves, by motion; offset is column centre minus
        // target centre.
        V offset = world(local.center(), axes).add(origin).sub(target.center());
        V h = local.half();
        V t = target.half();
        // Every axis narrows this shared [entry, exit] interval, which starts as the whole piece.
        double[] time = {0.0, 1.0};
        // There are fifteen candidate axes: three target faces, three column faces and their nine
        // cross products. Any axis that stays separated rules out contact.
        for (V axis : WORLD) {
            if (!overlap(axis, axes, h, t, offset, motion, time)) {
                return Double.POSITIVE_INFINITY;
            }
        }
        for (V axis : axes) {
            if (!overlap(axis, axes, h, t, offset, motion, time)) {
                return Double.POSITIVE_INFINITY;
            }
        }
        for (V a : axes) {
            for (V b : WORLD) {
                if (!overlap(a.cross(b), axes, h, t, offset, motion, time)) {
                    return Double.POSITIVE_INFINITY;
                }
            }
        }
        // The entry time is 0 when the boxes already overlap at the start.
        return time[0];
    }

    private static boolean overlap(
            V axis, V[] axes, V h, V t, V offset, V motion, double[] time
    ) {
        // Parallel edges give a near-zero cross product, which adds no limit. Axes are not
        // normalised, but radius, distance and velocity scale alike, so the times are unchanged.
        if (axis.dot(axis) < 1.0e-16) {
            return true;
        }
        double radius = Math.abs(axis.dot(axes[0])) * h.x
                + Math.abs(axis.dot(axes[1])) * h.y
                + Math.abs(axis.dot(axes[2])) * h.z
                + Math.abs(axis.x) * t.x
                + Math.abs(axis.y) * t.y
                + Math.abs(axis.z) * t.z;
        double distance = offset.dot(axis);
        double velocity = motion.dot(axis);
        // With no motion along the axis the gap never changes, so the test leaves the interval
        // alone.
        if (Math.abs(velocity) < 1.0e-12) {
            return Math.abs(distance) <= radius + 1.0e-9;
        }
        // These are the times when the projected gap equals ±radius: radius 2, distance 5 and
        // velocity -4 give 1.75 and 0.75, which narrows time to [0.75, 1].
        double lo = (-radius - distance) / velocity;
        double hi = (radius - distance) / velocity;
        time[0] = Math.max(time[0], Math.min(lo, hi));
        time[1] = Math.min(time[1], Math.max(lo, hi));
        return time[0] <= time[1] + 1.0e-9;
    }
}
