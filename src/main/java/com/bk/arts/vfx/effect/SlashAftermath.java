/*
 * Builds the geometry of short-lived slash effects and hands it to callbacks: emit sends flat
 * coloured quads with per-corner alpha and a unit normal to a QuadSink, and emitParticles sends
 * particle spawns to a ParticleSink. Each Kind fixes how many arcs exist, when each is born and
 * how long the effect lasts. Every arc is a partial ring, swept over 262.53 degrees and tilted by
 * its own Frame, and DESTINED_DEATH adds eight orbit trails after its nine cuts. Output depends
 * only on the arguments, so the same kind, tick and scale always yield the same quads and
 * particles. Coordinates are offsets from the effect centre, rotated and multiplied by the capped
 * model scale.
 */
package com.bk.arts.vfx.effect;

import java.util.Objects;

/**
 * Procedural quads and particles for the aftermath of slash effects.
 */
public final class SlashAftermath {
    /**
     * Degrees-to-radians factor; every angle in this class is written in degrees and converted at
     * the point of use.
     */
    private static final double RAD = Math.PI / 180D;
    /**
     * Base ring radius before growth; cuts multiply it by 0.9 to 3.2 over their life, so a
     * WATERFOWL cut ends at about 3.14 units at scale 1.
     */
    private static final double MODEL_RADIUS = 1.30946D;
    /**
     * Angular span of one cut in degrees; a sweep position u in 0..1 maps to (u - 0.5) * 262.53 +
     * phase, so the cut is centred on its rotating phase.
     */
    private static final double MODEL_SWEEP = 262.53D;
    /**
     * Angular steps per rim; each step yields up to six depth zones times two faces, so at most
     * 432 quads per rim.
     */
    private static final int ARC_SEGMENTS = 36;
    /**
     * Orbit trail steps over six ticks of emission time, so each segment covers one sixteenth of a
     * tick.
     */
    private static final int TRAIL_SEGMENTS = 96;

    private SlashAftermath() {
    }

    /**
     * Selects arc count, lifetime, timing, radii and colours throughout the class.
     */
    public enum Kind {
        WATERFOWL, WATERFOWL_FINISHER, WATERFOWL_WISPS, DESTINED_DEATH
    }

    /**
     * AIR_* kinds come from the three WATERFOWL kinds, DEATH_* kinds only from DESTINED_DEATH.
     */
    public enum ParticleKind {
        AIR_STREAK, AIR_WISP, AIR_MOTE, DEATH_EMBER, DEATH_WISP
    }

    @FunctionalInterface
    public interface QuadSink {
        /**
         * color is a 24-bit 0xRRGGBB value with no alpha byte; a0..a3 are the alphas of corners
         * one to four, clamped to 0..1; the normal has unit length and follows the corner order.
         */
        void quad(int color, float a0, float a1, float a2, float a3, double nx, double ny, double nz,
                  double x0, double y0, double z0, double x1, double y1, double z1,
                  double x2, double y2, double z2, double x3, double y3, double z3);
    }

    @FunctionalInterface
    public interface ParticleSink {
        /**
         * entropy is a deterministic integer unique per cut, tick and piece, so the sink can seed
         * its own variation and repeat it on the next run.
         */
        void particle(ParticleKind kind, int entropy, double x, double y, double z, double vx, double vy, double vz);
    }

    /**
     * DESTINED_DEATH counts 17 arcs: nine model cuts (indices 0-8) and eight orbit trails (indices
     * 9-16). A null kind throws NullPointerException.
     */
    public static int arcCount(Kind kind) {
        return switch (Objects.requireNonNull(kind, "kind")) {
            case WATERFOWL -> 4;
            case WATERFOWL_FINISHER -> 8;
            case WATERFOWL_WISPS -> 12;
            case DESTINED_DEATH -> 17;
        };
    }

    /**
     * Ticks until the last arc has faded, rounded up. WATERFOWL: last cut born at 3 * 2/3 = 2 plus
     * a 16-tick rim gives 18; WISPS: born at 2/3 plus 40 gives 40.67, so 41; DESTINED_DEATH: the
     * last trail starts at 14 and lasts 22, giving 36.
     */
    public static int lifetime(Kind kind) {
        return switch (Objects.requireNonNull(kind, "kind")) {
            case WATERFOWL, WATERFOWL_FINISHER -> 18;
            case WATERFOWL_WISPS -> 41;
            case DESTINED_DEATH -> 36;
        };
    }

    /**
     * Unscaled radius per kind that exceeds its largest ring at scale 1: DESTINED_DEATH cuts reach
     * 1.30946 * 3.2, about 4.19, FINISHER about 3.93, the others about 3.14. The value does not
     * include modelScale.
     */
    public static double boundsRadius(Kind kind) {
        return Objects.requireNonNull(kind, "kind") == Kind.DESTINED_DEATH ? 4.6D
                : (kind == Kind.WATERFOWL_FINISHER ? 4D : 3.2D);
    }

    /**
     * Draws every arc of the kind, with the budget set to the full arc count.
     */
    public static void emit(Kind kind, double ageTicks, double modelScale, QuadSink sink) {
        emit(kind, ageTicks, modelScale, arcCount(kind), sink);
    }

    /**
     * @param arcBudget maximum number of arcs drawn, picked evenly across all arcs of the kind.
     */
    public static void emit(Kind kind, double ageTicks, double modelScale, int arcBudget, QuadSink sink) {
        // arcCount runs first, so a null kind fails before the sink is checked.
        int total = arcCount(kind);
        Objects.requireNonNull(sink, "sink");
        // Invalid or out-of-life input draws nothing instead of throwing; ageTicks equal to the
        // lifetime is already excluded.
        if (!Double.isFinite(ageTicks) || !Double.isFinite(modelScale) || modelScale <= 0D
                || ageTicks < 0D || ageTicks >= lifetime(kind) || arcBudget <= 0) {
            return;
        }
        // Scale is capped at 2, so geometry never exceeds twice boundsRadius.
        modelScale = Math.min(modelScale, 2D);
        int count = Math.min(total, arcBudget);
        for (int selected = 0; selected < count; selected++) {
            // Spreads the budget evenly over all arcs: total 17 with budget 5 gives round(s * 16 /
            // 4) = 0, 4, 8, 12, 16. A single arc takes index 0, which also avoids dividing by
            // count - 1 = 0.
            int index = count == 1 ? 0
                    : (int) Math.round(selected * (total - 1D) / (count - 1));
            // DESTINED_DEATH cuts are born at 4 + index * 4/3 ticks (cut 8 at about 14.67), and
            // trail k = index - 9 starts at 2k ticks.
            if (kind == Kind.DESTINED_DEATH) {
                if (index < 9) {
                    modelCut(kind, index, ageTicks - 4D - index * (4D / 3D), modelScale, sink);
                } else {
                    orbitTrail(index - 9, ageTicks - (index - 9D) * 2D, modelScale, sink);
                }
                continue;
            }
            // Birth staggering: WATERFOWL cuts are 2/3 tick apart, FINISHER cuts share births in
            // pairs through integer division (indices 6 and 7 both at 2), and WISPS fire in two
            // groups of six at 0 and 2/3.
            double birth = switch (kind) {
                case WATERFOWL -> index * (2D / 3D);
                case WATERFOWL_FINISHER -> (index / 2) * (2D / 3D);
                case WATERFOWL_WISPS -> (index / 6) * (2D / 3D);
                // Unreachable, because DESTINED_DEATH continues above.
                default -> throw new AssertionError(kind);
            };
            modelCut(kind, index, ageTicks - birth, modelScale, sink);
        }
    }

    /** Emits the particles shed by every cut at the given tick. */
    public static void emitParticles(Kind kind, int ageTicks, double modelScale, ParticleSink sink) {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(sink, "sink");
        // Works on whole ticks, unlike emit, so emission cadence can use the modulo tests below.
        if (ageTicks < 0 || ageTicks >= lifetime(kind) || !Double.isFinite(modelScale)
                || modelScale <= 0D) {
            return;
        }
        modelScale = Math.min(modelScale, 2D);
        boolean death = kind == Kind.DESTINED_DEATH;
        boolean wisps = kind == Kind.WATERFOWL_WISPS;
        // Only the nine DESTINED_DEATH model cuts shed rim particles here; its orbit trails get
        // their own loop after this one.
        int cuts = death ? 9 : arcCount(kind);
        for (int index = 0; index < cuts; index++) {
            // Birth times must match emit so particles appear on cuts that are actually drawn.
            double birth = death ? 4D + index * (4D / 3D) : switch (kind) {
                case WATERFOWL -> index * (2D / 3D);
                case WATERFOWL_FINISHER -> (index / 2) * (2D / 3D);
                case WATERFOWL_WISPS -> (index / 6) * (2D / 3D);
                default -> throw new AssertionError(kind);
            };
            double age = ageTicks - birth;
            // A cut sheds only from age 0.5 to 7.5 (20 for WISPS) and only every second tick
            // (sixth for WISPS), offset by index: WATERFOWL cut 0 sheds on even ticks, cut 1 on
            // odd ticks.
            if (age < .5D || age > (wisps ? 20D : 7.5D)
                    || (ageTicks + index) % (wisps ? 6 : 2) != 0) {
                continue;
            }
            // Radius, frame and phase repeat modelCut's formulas, so spawn points lie on the drawn
            // rim.
            double endScale = death ? 3.2D : (kind == Kind.WATERFOWL_FINISHER ? 3D : 2.4D);
            double currentRadius = MODEL_RADIUS * mix(death ? 1.2D : .9D,
                    endScale, strongEase(age / 12D));
            double frameLimit = death ? 67.5D : 33.75D;
            Frame frame = new Frame(SAMPLE[index % SAMPLE.length] * frameLimit,
                    index * 137.507764D,
                    SAMPLE[(index + 4) % SAMPLE.length] * frameLimit, modelScale);
            double localPhase = 4.5D * Math.min(age, wisps ? 20D : 16D);
            // Same leading-edge position as the rim's visible head in angularMask, so pieces start
            // just behind the bright front.
            double emitted = .12D + age * (wisps ? .028D : .13D);
            // Lifetimes are at most 41 ticks, so ageTicks * 8 + i stays below 1024 and values
            // never overlap between cuts.
            int entropy = index * 1024 + ageTicks * 8;
            // Pieces per shedding: two for DESTINED_DEATH, one for WISPS, up to three for the
            // other air kinds.
            int count = death ? 2 : (wisps ? 1 : 3);
            for (int i = 0; i < count; i++) {
                // The third air piece only appears between ages 2 and 4.
                if (!death && !wisps && i == 2 && (age <= 2D || age > 4D)) {
                    continue;
                }
                // Each later piece trails the head by another 0.018 of the sweep; pieces near
                // either end of the sweep are dropped.
                double emittedAt = emitted - .025D - i * .018D;
                if (emittedAt <= .02D || emittedAt >= .99D) {
                    continue;
                }
                // Same u-to-angle mapping as maskedEdge, so the piece sits at sweep position
                // emittedAt.
                double azimuth = ((emittedAt - .5D) * MODEL_SWEEP + localPhase) * RAD;
                // Later pieces sit slightly inside the rim, 0.8 percent per piece.
                double radiusAt = currentRadius * (1D - i * .008D);
                double tangentSpeed = wisps ? .018D : (i == 0 ? .06D : .025D);
                double radialSpeed = wisps ? .002D : .006D;
                // Frame.point also multiplies by the model scale, so positions scale with the
                // effect.
                double[] position = frame.point(radiusAt * Math.cos(azimuth), 0D,
                        radiusAt * Math.sin(azimuth));
                // Velocity is a radial push plus a push along increasing angle, rotated by the
                // same frame and likewise multiplied by the model scale.
                double[] velocity = frame.point(
                        radialSpeed * Math.cos(azimuth) - tangentSpeed * Math.sin(azimuth), 0D,
                        radialSpeed * Math.sin(azimuth) + tangentSpeed * Math.cos(azimuth));
                // Piece 0 is the streak or ember; later pieces are wisps, and the third air piece
                // is a mote.
                particle(death ? (i == 0 ? ParticleKind.DEATH_EMBER : ParticleKind.DEATH_WISP)
                        : (wisps ? ParticleKind.AIR_WISP
                        : (i == 0 ? ParticleKind.AIR_STREAK : (i == 1 ? ParticleKind.AIR_WISP : ParticleKind.AIR_MOTE))),
                        entropy + i, position, velocity, sink);
            }
        }
        if (!death) {
            return;
        }
        // Trail k starts at tick 2k and sheds at ages 1 to 6, on even ticks only.
        for (int index = 0; index < 8; index++) {
            double age = ageTicks - index * 2D;
            if (age < 1D || age > 6D || ageTicks % 2 != 0) {
                continue;
            }
            // Radius and frame repeat orbitTrail so these spawns ride the trail head.
            double radius = 3.8125D + .3125D * SAMPLE[index];
            Frame frame = new Frame(0D, index * 45D, 180D + 180D * SAMPLE[(index + 3) % SAMPLE.length], modelScale);
            for (int i = 0; i < 2; i++) {
                // Same angle as featheredTrail at u = age, the trail head; the second piece lags
                // by 0.1 tick, or 7.2 degrees.
                double azimuth = (-90D - 72D * (age - i * .1D)) * RAD;
                // Negative tangent speed points along decreasing angle, the direction the trail
                // head travels.
                double tangentSpeed = i == 0 ? -.06D : -.025D;
                double[] position = frame.point(radius * Math.cos(azimuth), 0D,
                        radius * Math.sin(azimuth));
                double[] velocity = frame.point(.006D * Math.cos(azimuth) - tangentSpeed * Math.sin(azimuth), 0D,
                        .006D * Math.sin(azimuth) + tangentSpeed * Math.cos(azimuth));
                particle(i == 0 ? ParticleKind.DEATH_EMBER : ParticleKind.DEATH_WISP,
                        (index + 9) * 1024 + ageTicks * 8 + i, position, velocity, sink);
            }
        }
    }

    private static void particle(ParticleKind kind, int entropy, double[] p, double[] v, ParticleSink sink) {
        sink.particle(kind, entropy, p[0], p[1], p[2], v[0], v[1], v[2]);
    }

    private static void modelCut(Kind kind, int index, double age, double modelScale, QuadSink sink) {
        boolean death = kind == Kind.DESTINED_DEATH;
        boolean wisps = kind == Kind.WATERFOWL_WISPS;
        boolean finish = kind == Kind.WATERFOWL_FINISHER;
        double rimLife = wisps ? 40D : 16D;
        // A cut draws nothing before its birth or after its rim life of 16 ticks (40 for WISPS).
        if (age < 0D || age >= rimLife) {
            return;
        }
        double startScale = death ? 1.2D : .9D;
        double endScale = death ? 3.2D : (finish ? 3D : 2.4D);
        // Radius eases from 0.9 (1.2 for DESTINED_DEATH) times the base to its end scale by age 12
        // and holds there: a WATERFOWL cut starts near 1.18 and ends near 3.14.
        double currentRadius = MODEL_RADIUS * mix(startScale, endScale, strongEase(age / 12D));
        double frameLimit = death ? 67.5D : 33.75D;
        // Successive cuts are turned by about 137.5 degrees of yaw, so even neighbouring indices
        // face different directions.
        double yaw = index * 137.507764D;
        // The cut rotates 4.5 degrees per tick and stops after 16 ticks (20 for WISPS).
        double localPhase = 4.5D * Math.min(age, wisps ? 20D : 16D);
        // Pitch and roll come from the SAMPLE table scaled to plus or minus 33.75 degrees (67.5
        // for DESTINED_DEATH); the +4 offset keeps pitch and roll from sharing a value.
        Frame frame = new Frame(SAMPLE[index % SAMPLE.length] * frameLimit, yaw,
                SAMPLE[(index + 4) % SAMPLE.length] * frameLimit, modelScale);
        // maskedEdge and inwardFilament write into frame.a to frame.d; without this call those
        // fields are null and the first point write throws NullPointerException.
        frame.prepareQuad();

        // Half height grows from 0.9 to 1.8 units (1.2 to 2.4) over two ticks, then falls to 0 at
        // rim end, times 0.07.
        double halfHeight = modelThickness(age, rimLife, death ? 1.2D : .9D,
                death ? 2.4D : 1.8D, 0D) * .07D;
        int color = death ? 0xFF3038 : 0xFFFFFF;
        // Multipliers above 1 brighten the band; each corner alpha is clamped to 1 later in quad.
        double redAlpha = (death ? 2D : (wisps ? .9D : (finish ? 2.2D : 1.9D))) * afterHold(age, rimLife);
        maskedEdge(kind, age, currentRadius, halfHeight, localPhase, frame, color, redAlpha, sink);

        // Fibres live 12 ticks except for WISPS (40), so on most kinds they vanish before the rim.
        double fibreLife = wisps ? 40D : 12D;
        if (age < fibreLife) {
            double fibreHeight = modelThickness(age, fibreLife, death ? 2.4D : 1.8D,
                    death ? 7.2D : 5.4D, 0D) * .025D;
            double fibreAlpha = (death ? .92D : (wisps ? .6D : (finish ? .86D : .8D)))
                    * afterHold(age, fibreLife);
            int strands = death ? 6 : 5;
            for (int i = 0; i < strands; i++) {
                // DESTINED_DEATH alternates red and near-black strands, red at i = 1 and 4; air
                // kinds alternate two pale tints.
                int strandColor = death ? ((i % 3 == 1) ? 0xE92B37 : 0x090309)
                        : ((i % 2 == 0) ? 0xF0F7FF : 0xB3C8DA);
                inwardFilament(kind, age, index, i, currentRadius, fibreHeight,
                        localPhase, frame, strandColor, fibreAlpha, sink);
            }
        }
    }

    private static void maskedEdge(Kind kind, double age, double radius, double halfHeight,
                                  double localPhase, Frame frame, int color, double alpha, QuadSink sink) {
        // A fully faded rim is skipped before any trigonometry.
        if (alpha < .0001D) {
            return;
        }
        // Widens DESTINED_DEATH bands: depth 0.06 * 15 * 2.2 gives radialDepth -0.98, against 0.1
        // for other kinds.
        double taper = kind == Kind.DESTINED_DEATH ? 2.2D : 1D;
        double[] a = frame.a, b = frame.b, c = frame.c, d = frame.d;
        for (int i = 0; i < ARC_SEGMENTS; i++) {
            double u0 = i / (double) ARC_SEGMENTS;
            double u1 = (i + 1D) / (double) ARC_SEGMENTS;
            // Both ends of a segment are masked so alpha varies smoothly along the sweep.
            double mask0 = angularMask(kind, age, u0, 0D, 1D) * endFeather(u0);
            double mask1 = angularMask(kind, age, u1, 0D, 1D) * endFeather(u1);
            if (Math.max(mask0, mask1) * alpha < .0001D) continue;
            double theta0 = ((u0 - .5D) * MODEL_SWEEP + localPhase) * RAD;
            double theta1 = ((u1 - .5D) * MODEL_SWEEP + localPhase) * RAD;
            double ct0 = Math.cos(theta0), st0 = Math.sin(theta0);
            double ct1 = Math.cos(theta1), st1 = Math.sin(theta1);
            // One band per pair of adjacent depth steps, six in total; radialDepth 1 is the outer
            // rim edge.
            for (int zone = 0; zone < EDGE_DEPTH.length - 1; zone++) {
                double depthA = EDGE_DEPTH[zone], depthB = EDGE_DEPTH[zone + 1];
                double normalA = EDGE_RADIAL[zone], normalB = EDGE_RADIAL[zone + 1];
                // Faces -1 and +1 mirror the band above and below the ring plane, meeting at the
                // rim where y is 0.
                for (int face = -1; face <= 1; face += 2) {
                    modelPoint(radius, 42D / 45D, halfHeight, frame, ct0, st0,
                            1D - depthB * 15D * taper, face, a);
                    modelPoint(radius, 42D / 45D, halfHeight, frame, ct1, st1,
                            1D - depthB * 15D * taper, face, b);
                    modelPoint(radius, 42D / 45D, halfHeight, frame, ct1, st1,
                            1D - depthA * 15D * taper, face, c);
                    modelPoint(radius, 42D / 45D, halfHeight, frame, ct0, st0,
                            1D - depthA * 15D * taper, face, d);
                    // Corners a and b lie at the deeper step and take its falloff; the extra 0.5
                    // halves each face because two faces overlap.
                    quad(color, alpha * mask0 * normalB * .5D, alpha * mask1 * normalB * .5D,
                            alpha * mask1 * normalA * .5D, alpha * mask0 * normalA * .5D, a, b, c, d, sink);
                }
            }
        }
    }

    private static void inwardFilament(Kind kind, double age, int index, int fibre, double radius,
                                double fibreHeight, double localPhase, Frame frame, int color,
                                double alpha, QuadSink sink) {
        boolean death = kind == Kind.DESTINED_DEATH;
        boolean wisps = kind == Kind.WATERFOWL_WISPS;
        // Same head position as angularMask, so strands grow from the rim's visible front.
        double head = .12D + age * (wisps ? .028D : .13D);
        // Later fibres trail slightly longer, by 2.5 percent of the base per fibre.
        double tailLength = (wisps ? .24D : (death ? .26D : .31D)) * (1.02D + fibre * .025D);
        // Maximum inward reach grows linearly with fibre index, from one to five (six) times the
        // base.
        double depthLimit = (death ? .031D : .025D) * (fibre + 1D);
        // Width cycles over three sizes by fibre % 3.
        double width = (.0075D + (fibre % 3) * .0015D) * (death ? 1.25D : 1D);
        int casingSegments = 72;
        double[] a = frame.a, b = frame.b, c = frame.c, d = frame.d;
        for (int i = 0; i < casingSegments; i++) {
            double u0 = i / (double) casingSegments;
            double u1 = (i + 1D) / (double) casingSegments;
            // t is the distance behind the head as a fraction of the tail: 0 at the head, 1 at the
            // tail end; segments outside 0..1 get zero alpha.
            double t0 = (head - u0) / tailLength;
            double t1 = (head - u1) / tailLength;
            double alpha0 = alpha * strandMask(t0, u0, index, fibre) * endFeather(u0);
            double alpha1 = alpha * strandMask(t1, u1, index, fibre) * endFeather(u1);
            if (Math.max(alpha0, alpha1) < .0001D) continue;
            double theta0 = ((u0 - .5D) * MODEL_SWEEP + localPhase) * RAD;
            double theta1 = ((u1 - .5D) * MODEL_SWEEP + localPhase) * RAD;
            double ct0 = Math.cos(theta0), st0 = Math.sin(theta0);
            double ct1 = Math.cos(theta1), st1 = Math.sin(theta1);
            double depth0 = strandDepth(depthLimit, t0, u0, index, fibre);
            double depth1 = strandDepth(depthLimit, t1, u1, index, fibre);
            double w0 = width * strandTaper(t0);
            double w1 = width * strandTaper(t1);
            for (int face = -1; face <= 1; face += 2) {
                // Edges -1 and +1 give two strips either side of the strand centre line; the max
                // with 0 keeps the outer edge from passing the rim.
                for (int edge = -1; edge <= 1; edge += 2) {
                    modelPoint(radius, 1D / 3D, fibreHeight, frame, ct0, st0,
                            1D - Math.max(0D, depth0 + edge * w0) * 1.5D, face, a);
                    modelPoint(radius, 1D / 3D, fibreHeight, frame, ct1, st1,
                            1D - Math.max(0D, depth1 + edge * w1) * 1.5D, face, b);
                    modelPoint(radius, 1D / 3D, fibreHeight, frame, ct1, st1,
                            1D - depth1 * 1.5D, face, c);
                    modelPoint(radius, 1D / 3D, fibreHeight, frame, ct0, st0,
                            1D - depth0 * 1.5D, face, d);
                    // Outer edge is transparent, the strand centre carries the alpha.
                    quad(color, 0D, 0D, alpha1 * .5D, alpha0 * .5D, a, b, c, d, sink);
                }
            }
        }
    }

    private static double strandDepth(double limit, double t, double u, int index, int fibre) {
        t = clamp(t);
        // Depth reveal rises from 0 at the head to the full limit at the tail end.
        double reveal = Math.pow(t, .82D);
        // Small ripple along the strand, strongest mid-length.
        double cross = (.0035D + fibre * .0007D) * Math.sin(Math.PI * t)
                * (Math.sin(u * 28D + index * .8D + fibre * 1.9D)
                + .3D * Math.sin(u * 67D + fibre * 2.3D));
        // The ripple can push depth below zero, so the result is clamped to 0.
        return Math.max(0D, limit * reveal + cross);
    }

    private static double strandTaper(double t) {
        // Zero at both ends and 1 at t = 0.5, so strands pinch shut at head and tail.
        if (t <= 0D || t >= 1D) return 0D;
        return Math.pow(Math.sin(Math.PI * t), .65D);
    }

    private static double strandMask(double t, double u, int index, int fibre) {
        if (t <= 0D || t >= 1D) return 0D;
        // Ramps in over the first 7.5 percent of the strand, then fades toward the tail; variation
        // keeps alpha between 0.56 and 1 of that.
        double rootLighting = smooth(clamp(t / .075D));
        double tipFade = Math.pow(1D - t, .48D);
        double variation = .56D + .44D * smooth(clamp(.5D + .5D * Math.sin(u * 51D
                + index * 1.3D + fibre * 2.1D)));
        return rootLighting * tipFade * variation;
    }

    /**
     * At WATERFOWL age 2 the head is 0.12 + 0.26 = 0.38 and the tail is 0.31, so only u in (0.07,
     * 0.38) is lit. maskedEdge passes phase 0 and lengthScale 1.
     */
    private static double angularMask(Kind kind, double age, double u, double phase, double lengthScale) {
        boolean wisps = kind == Kind.WATERFOWL_WISPS;
        double head = .12D + age * (wisps ? .028D : .13D) + phase;
        double tailLength = (wisps ? .24D : (kind == Kind.DESTINED_DEATH ? .26D : .31D)) * lengthScale;
        double d = head - u;
        if (d <= 0D || d >= tailLength) return 0D;
        // Rises over the first 0.025 of sweep behind the head, then falls to zero at the tail end.
        double leading = smooth(clamp(d / .025D));
        double trailing = Math.pow(1D - d / tailLength, .85D);
        return leading * trailing;
    }

    private static void modelPoint(double radius, double innerRatio, double halfHeight, Frame frame,
                                   double ct, double st, double radialDepth, int side, double[] out) {
        // radialDepth 1 gives the full radius at y = 0; radialDepth 0 gives radius * innerRatio at
        // plus or minus halfHeight, making a wedge-shaped cross-section.
        double r = radius * mix(innerRatio, 1D, radialDepth);
        double y = side * halfHeight * (1D - radialDepth);
        frame.point(r * ct, y, r * st, out);
    }

    private static void orbitTrail(int index, double age, double modelScale, QuadSink sink) {
        // Ends are exclusive: nothing is drawn at age 0 or from age 22.
        if (age <= 0D || age >= 22D) {
            return;
        }
        // Trail radius varies per index between about 3.52 and 4.11.
        double radius = 3.8125D + .3125D * SAMPLE[index];
        Frame frame = new Frame(0D, index * 45D, 180D + 180D * SAMPLE[(index + 3) % SAMPLE.length], modelScale);
        frame.prepareQuad();
        // Reused for every segment; trailWidths overwrites all three slots each call.
        double[] width0 = new double[3], width1 = new double[3];
        for (int i = 0; i < TRAIL_SEGMENTS; i++) {
            // u is emission time in ticks; segments are clipped at the current age, so at age 1.5
            // only the first 24 of 96 segments are drawn.
            double u0 = i * 6D / TRAIL_SEGMENTS;
            double u1 = Math.min(age, (i + 1D) * 6D / TRAIL_SEGMENTS);
            if (u1 <= u0) {
                break;
            }
            double mid = (u0 + u1) * .5D;
            double midAge = age - mid;
            trailWidths(u0, index, width0);
            trailWidths(u1, index, width1);

            // Deep red band: a Gaussian in time since emission, width 1.65 ticks, fading over its
            // last six ticks of twelve, darkening as midAge reaches 12.
            double deepAlpha0 = 1.6D * Math.exp(-Math.pow((age - u0) / 1.65D, 2D)) * tailFade(age - u0, 12D);
            double deepAlpha1 = 1.6D * Math.exp(-Math.pow((age - u1) / 1.65D, 2D)) * tailFade(age - u1, 12D);
            featheredTrail(frame, radius, u0, u1, 0D, 0D, width0[1] * 1.8D,
                    width1[1] * 1.8D, blend(0xFF4040, 0xFF2020, clamp(midAge / 12D)),
                    deepAlpha0, deepAlpha1, sink);

            // Hot band: narrower, 0.6 ticks, fading within two ticks, and shifted 0.05 outward.
            double hotAlpha0 = 1.4D * Math.exp(-Math.pow((age - u0) / .6D, 2D)) * tailFade(age - u0, 2D);
            double hotAlpha1 = 1.4D * Math.exp(-Math.pow((age - u1) / .6D, 2D)) * tailFade(age - u1, 2D);
            featheredTrail(frame, radius, u0, u1, .05D, .05D, width0[2] * 1.1D,
                    width1[2] * 1.1D, 0xFFE6A3, hotAlpha0, hotAlpha1, sink);

            // Four strands ride inside the trail, pulled inward by orbitStrandCenter; fibre 1 is
            // red, the rest near-black.
            for (int fibre = 0; fibre < 4; fibre++) {
                double tailAge0 = age - u0, tailAge1 = age - u1;
                double lag0 = orbitStrandCenter(width0[0], u0, tailAge0, index, fibre);
                double lag1 = orbitStrandCenter(width1[0], u1, tailAge1, index, fibre);
                double baseHalf0 = width0[0] * (.13D + fibre * .02D) * strandTaper(tailAge0 / 5D);
                double baseHalf1 = width1[0] * (.13D + fibre * .02D) * strandTaper(tailAge1 / 5D);
                double v0 = blackMask(u0, tailAge0, index, fibre);
                double v1 = blackMask(u1, tailAge1, index, fibre);
                featheredTrail(frame, radius, u0, u1, lag0, lag1, baseHalf0, baseHalf1,
                        fibre == 1 ? 0xD72436 : 0x080208, v0, v1, sink);
            }
        }
    }

    private static void trailWidths(double emitted, int index, double[] out) {
        // out[0] is strand width: 0.1875 at emission, 0.75 at u = 1.34 and 0.1875 again at 6,
        // halved, with a 10 percent ripple.
        double depth = three(emitted, 1.34D, 6D, .1875D, .75D, .1875D)
                * .5D * (1D + .1D * Math.sin(emitted * 17D + index * 2.1D));
        // Red half-width rises from about 0.034 to 0.094 at u = 1.34, then falls to about 0.023 by
        // u = 6.
        double red = .5D * (emitted <= 1.34D
                ? mix(.06875D, .1875D, cubicEase(emitted / 1.34D, .71D, 0D, .985D, .37D))
                : mix(.1875D, .046875D, strongEase((emitted - 1.34D) / 4.66D)));
        // Orange half-width peaks at 0.04 at u = 1.34 and is zero at both ends.
        double orange = .5D * (emitted <= 1.34D
                ? mix(0D, .08D, emitted / 1.34D)
                : mix(.08D, 0D, moderateEase((emitted - 1.34D) / 4.66D)));
        out[0] = depth;
        out[1] = red;
        out[2] = orange;
    }

    private static double blackMask(double emitted, double age, int index, int fibre) {
        // Continuity keeps the strand between 24 and 100 percent, so it looks broken without
        // vanishing.
        double continuity = .24D + .76D * smooth(clamp(.5D + .5D * Math.sin(emitted * 13.1D
                + index * 2.1D + fibre * 1.7D)));
        // Fades in over 0.18 ticks, decays exponentially over 1.65 ticks, and is cut to zero by
        // age 5.
        return (fibre == 1 ? .82D : 1.1D) * continuity * smooth(clamp(age / .18D))
                * Math.exp(-age / 1.65D) * tailFade(age, 5D);
    }

    private static double orbitStrandCenter(double half, double emitted, double age, int index, int fibre) {
        double until = smooth(clamp(age / 1.8D));
        double curve = .07D * Math.sin(emitted * 17D + index + fibre * 1.8D)
                + .025D * Math.sin(emitted * 39D + fibre * 2.1D);
        // Always zero or negative, placing strands inside the trail radius; later fibres sit
        // further in, and the pull builds over 1.8 ticks.
        return -half * until * (.20D + .32D * fibre + curve);
    }

    private static void featheredTrail(Frame frame, double radius, double u0, double u1,
                                double rim0, double rim1, double halfInside0, double halfInside1,
                                int color, double alpha0, double alpha1, QuadSink sink) {
        // Skips segments with no width or no visible alpha.
        if (Math.max(halfInside0, halfInside1) < .0000001D || Math.max(alpha0, alpha1) < .0001D) return;
        // Starts at -90 degrees and turns 72 degrees per tick of emission, so six ticks cover 432
        // degrees, more than a full turn.
        double theta0 = (-90D - 72D * u0) * RAD;
        double theta1 = (-90D - 72D * u1) * RAD;
        double ct0 = Math.cos(theta0), st0 = Math.sin(theta0);
        double ct1 = Math.cos(theta1), st1 = Math.sin(theta1);
        double[] a = frame.a, b = frame.b, c = frame.c, d = frame.d;
        // Each side is a strip from the centre line at radius + rim out to plus or minus
        // halfInside.
        for (int side = -1; side <= 1; side += 2) {
            double ra = radius + rim0 + side * halfInside0;
            double rb = radius + rim1 + side * halfInside1;
            frame.point(ra * ct0, 0D, ra * st0, a);
            frame.point(rb * ct1, 0D, rb * st1, b);
            frame.point((radius + rim1) * ct1, 0D, (radius + rim1) * st1, c);
            frame.point((radius + rim0) * ct0, 0D, (radius + rim0) * st0, d);
            // Each side fades from the centre line out to a transparent edge.
            quad(color, 0D, 0D, alpha1, alpha0, a, b, c, d, sink);
        }
    }

    private static void quad(int color, double alpha, double[] a, double[] b, double[] c, double[] d, QuadSink s) {
        quad(color, alpha, alpha, alpha, alpha, a, b, c, d, s);
    }

    private static void quad(int color, double a0, double a1, double a2, double a3,
                      double[] a, double[] b, double[] c, double[] d, QuadSink s) {
        // Normal is (b - a) x (d - a), which follows the corner winding a, b, c, d.
        double ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        double vx = d[0] - a[0], vy = d[1] - a[1], vz = d[2] - a[2];
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < .000000000001D) {
            // Degenerate edge pair: derive the normal from the diagonal instead.
            vx = c[0] - a[0];
            vy = c[1] - a[1];
            vz = c[2] - a[2];
            nx = uy * vz - uz * vy;
            ny = uz * vx - ux * vz;
            nz = ux * vy - uy * vx;
            length = Math.sqrt(nx * nx + ny * ny + nz * nz);
            // If the diagonal is also degenerate, for example when a and b coincide, the quad is
            // dropped.
            if (length < .000000000001D) return;
        }
        // Alpha is clamped to 0..1 only here, so callers may pass values above 1 or below 0.
        s.quad(color, (float) clamp(a0), (float) clamp(a1), (float) clamp(a2), (float) clamp(a3),
                nx / length, ny / length, nz / length,
                a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2], d[0], d[1], d[2]);
    }

    /**
     * Rotates and scales points from a cut's or trail's local ring plane, where x and z span the
     * ring and y is its thickness.
     */
    private static final class Frame {
        private final double sx, cx, sy, cy, sz, cz, scale;
        /**
         * Scratch corners shared by every quad built in this frame; quad passes their contents as
         * separate doubles, so overwriting them for the next quad leaves earlier ones unaffected.
         */
        private double[] a;
        private double[] b;
        private double[] c;
        private double[] d;

        void prepareQuad() {
            a = new double[3];
            b = new double[3];
            c = new double[3];
            d = new double[3];
        }

        /**
         * Angles are in degrees; their sines and cosines are computed once and reused for every
         * point.
         */
        Frame(double pitch, double yaw, double roll, double scale) {
            sx = Math.sin(pitch * RAD);
            cx = Math.cos(pitch * RAD);
            sy = Math.sin(yaw * RAD);
            cy = Math.cos(yaw * RAD);
            sz = Math.sin(roll * RAD);
            cz = Math.cos(roll * RAD);
            this.scale = scale;
        }

        /**
         * Allocating form used for particles, which keep their position and velocity arrays.
         */
        double[] point(double x, double y, double z) {
            double[] out = new double[3];
            point(x, y, z, out);
            return out;
        }

        /**
         * Applies pitch about x, then roll about z, then yaw about y, then the scale; there is no
         * translation.
         */
        void point(double x, double y, double z, double[] out) {
            double y0 = y * cx - z * sx;
            double z0 = y * sx + z * cx;
            double x0 = x * cz - y0 * sz;
            double y1 = x * sz + y0 * cz;
            out[0] = (x0 * cy + z0 * sy) * scale;
            out[1] = y1 * scale;
            out[2] = (-x0 * sy + z0 * cy) * scale;
        }
    }

    // Depth steps of the bright edge bands.
    private static final double[] EDGE_DEPTH = {0D, .008D, .016D, .024D, .032D, .044D, .06D};
    /**
     * EDGE_DEPTH is declared earlier, and static initializers run in textual order, so edgeRadial
     * reads a filled array; moving it below would throw NullPointerException.
     */
    private static final double[] EDGE_RADIAL = edgeRadial();

    /**
     * Falloff by step: 1, 1, about 0.78, 0.37, 0.105 and 0.006, then 0 for the last step.
     */
    private static double[] edgeRadial() {
        double[] values = new double[EDGE_DEPTH.length];
        for (int i = 0; i < values.length - 1; i++) {
            // Gaussian falloff with depth; the innermost step stays 0.
            values[i] = Math.exp(-Math.pow(Math.max(0D, EDGE_DEPTH[i] - .008D) / .016D, 2D));
        }
        return values;
    }

    /**
     * Fixed values in -0.94..0.96 used as repeatable per-index offsets; indices wrap with %
     * SAMPLE.length.
     */
    private static final double[] SAMPLE = {
            -.72D, .31D, .88D, -.18D, .53D, -.94D, .07D, .67D, -.43D, .96D, -.59D, .22D
    };

    /**
     * Full until age 2, then linear to 0 at life: with life 16, age 9 gives 0.5.
     */
    private static double afterHold(double age, double life) {
        return 1D - clamp((age - 2D) / (life - 2D));
    }

    /**
     * Fades the first and last twelfth of the sweep, so cuts have soft ends.
     */
    private static double endFeather(double u) {
        return Math.min(1D, Math.min(u, 1D - u) * 12D);
    }

    /**
     * Linear fade over the last min(6, life) ticks: life 12 holds full to age 6; life 2 fades
     * across its whole span.
     */
    private static double tailFade(double age, double life) {
        return clamp((life - age) / Math.min(6D, life));
    }

    /**
     * Piecewise linear: a to b over 0..peak, then b to c over peak..end.
     */
    private static double three(double age, double peak, double end, double a, double b, double c) {
        return age <= peak ? mix(a, b, clamp(age / peak)) : mix(b, c, clamp((age - peak) / (end - peak)));
    }

    private static double modelThickness(double age, double end, double a, double b, double c) {
        // Rises over the first two ticks, then eases back down until the end.
        if (age <= 2D) {
            return mix(a, b, clamp(age / 2D));
        }
        double p = clamp((age - 2D) / (end - 2D));
        // Blends the two eases, about 44 percent moderate and 56 percent strong.
        final double moderateWeight = .5640474465529248D;
        return mix(b, c, mix(moderateEase(p), strongEase(p), moderateWeight));
    }

    private static double strongEase(double x) {
        return cubicEase(x, .015D, .675D, .33D, 1D);
    }

    private static double moderateEase(double x) {
        return cubicEase(x, .135D, .135D, .525D, 1D);
    }

    /**
     * Cubic Bezier easing from (0,0) to (1,1): 24 bisection steps find t where x(t) equals the
     * input, to within about 2^-25, then y(t) is returned. Inputs are clamped, and 0 and 1 return
     * exactly.
     */
    private static double cubicEase(double input, double x1, double y1, double x2, double y2) {
        input = clamp(input);
        if (input == 0D || input == 1D) return input;
        double low = 0D, high = 1D;
        for (int i = 0; i < 24; i++) {
            double t = (low + high) * .5D;
            double inverse = 1D - t;
            double x = 3D * inverse * inverse * t * x1 + 3D * inverse * t * t * x2 + t * t * t;
            if (x < input) low = t; else high = t;
        }
        double t = (low + high) * .5D;
        double inverse = 1D - t;
        return 3D * inverse * inverse * t * y1 + 3D * inverse * t * t * y2 + t * t * t;
    }

    private static double mix(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double clamp(double v) {
        return Math.max(0D, Math.min(1D, v));
    }

    /**
     * Smoothstep for v in 0..1: 0 and 1 map to themselves, 0.5 stays 0.5.
     */
    private static double smooth(double v) {
        return v * v * (3D - 2D * v);
    }

    /**
     * Interpolates each channel of two 0xRRGGBB colours; any alpha byte is dropped.
     * blend(0xFF4040, 0xFF2020, 0.5) gives 0xFF3030.
     */
    private static int blend(int a, int b, double t) {
        int r = (int) Math.round(mix((a >> 16) & 255, (b >> 16) & 255, t));
        int g = (int) Math.round(mix((a >> 8) & 255, (b >> 8) & 255, t));
        int bl = (int) Math.round(mix(a & 255, b & 255, t));
        return (r << 16) | (g << 8) | bl;
    }
}
