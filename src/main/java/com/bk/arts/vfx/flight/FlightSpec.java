/*
 * An immutable record that carries every parameter of one cast. The static factories fill the
 * knobs not passed in with fixed defaults, and each with* method copies all components and changes
 * only its own group. write and read send the components over a buffer in one fixed order, with
 * the three enums as byte ordinals, and read maps an out-of-range ordinal to MID, MARBLE or GLINT.
 * burstScale and afterOf derive scaling from the stored L, tier and after.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.network.FriendlyByteBuf;

/** A full description of one cast: school, tier, figure, lengths and the burst / pool / ribbon
 * knobs, writable to and readable from a buffer. */
public record FlightSpec(School school, Tier tier, float L, float bodyL, float rw, int ribbon, float trail,
                         int burst, int rays, float smokeMul, float pool, float pillar, float after, int afterburn,
                         int shatter,
                         Figure figure, float tilt, float roll, float sx, boolean streak, boolean fxFire, float size) {

  public enum Tier {
    SMALL(0.50f, 0.75f, false),
    MID(1.00f, 1.00f, false),
    LARGE(1.50f, 1.35f, true),
    HUGE(2.20f, 1.80f, true);

    public final float n, s;
    public final boolean big;

    Tier(float n, float s, boolean big) {
      this.n = n;
      this.s = s;
      this.big = big;
    }

    /**
     * An out-of-range index, such as -1 from a signed byte or 4, gives MID rather than throwing,
     * so a corrupt byte still decodes.
     */
    public static Tier byOrdinal(int i) {
      Tier[] v = values();
      return i < 0 || i >= v.length ? MID : v[i];
    }
  }

  /** The shapes a cast can take, each with its curve amount. */
  public enum Figure {
    MARBLE(0f),
    CRESCENT(1f),
    ARC_BIG(0.7f),
    ARC_HUGE(0.5f),
    ARC_COLOSSAL(0.35f),
    ARC_TITAN(0.28f),
    ARC_HORIZON(0.18f),
    RING(1f),
    ORB(0f),
    SPINDLE(0f),
    GEM(0f);

    public final float curve;
    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final Figure[] VALUES = values();

    Figure(float curve) {
      this.curve = curve;
    }

    /**
     * Out-of-range indices fall back to MARBLE.
     */
    public static Figure byOrdinal(int i) {
      return i < 0 || i >= VALUES.length ? MARBLE : VALUES[i];
    }

    /**
     * These four are exactly the figures with curve 0, and isBlade is the negation of this test.
     */
    public boolean isBoxes() {
      return this == MARBLE || this == ORB || this == SPINDLE || this == GEM;
    }
  }

  // ---- factories: length, width, ribbon, trail, burst, rays ----

  public static FlightSpec glint(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
    return of(School.GLINT, t, L, rw, ribbon, trail, burst, rays);
  }

  public static FlightSpec fire(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
    return of(School.FIRE, t, L, rw, ribbon, trail, burst, rays);
  }

  public static FlightSpec holy(Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
    return of(School.HOLY, t, L, rw, ribbon, trail, burst, rays);
  }

  /**
   * bodyL is derived as rw * 2.9, so rw 0.5 gives bodyL 1.45; the rest default to smokeMul 1,
   * pool, pillar and afterburn 0, shatter 0, MARBLE, tilt and roll 0, sx 1, no streak, no fxFire
   * and size 1.
   */
  public static FlightSpec of(School s, Tier t, float L, float rw, int ribbon, float trail, int burst, int rays) {
    return new FlightSpec(s, t, L, rw * 2.9f, rw, ribbon, trail, burst, rays,
        1, 0, 0, 1, 0, 0, Figure.MARBLE, 0, 0, 1, false, false, 1);
  }

  /** A crescent, turned by {@link #tilt}. */
  public static FlightSpec arc(School s, Tier t, float L, float bodyL, float rw, int ribbon, float trail,
                               int burst, int rays, float tilt) {
    // Unlike of, bodyL is passed in explicitly.
    return new FlightSpec(s, t, L, bodyL, rw, ribbon, trail, burst, rays,
        1, 0, 0, 1, 0, 0, Figure.CRESCENT, tilt, 0, 1, false, false, 1);
  }

  /** A ring, turned by {@link #tilt}. */
  public static FlightSpec ring(School s, Tier t, float L, float bodyL, float rw, int ribbon, float trail,
                                int burst, int rays, float tilt) {
    return new FlightSpec(s, t, L, bodyL, rw, ribbon, trail, burst, rays,
        1, 0, 0, 1, 0, 0, Figure.RING, tilt, 0, 1, false, false, 1);
  }

  /** The length {@link #L} as stored. */
  public float rawL() {
    return L;
  }

  /**
   * The record is immutable, so a caller must keep the returned copy; this and the other with*
   * methods change nothing else.
   */
  public FlightSpec withPool(float pool) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  public FlightSpec withPillar(float pillar) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  public FlightSpec withSmoke(float smokeMul) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  /** Set the afterburn strength multiplier and its length. */
  public FlightSpec withAfter(float after, int afterburn) {
    // after is a float multiplier while afterburn is stored as a VarInt count.
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  public FlightSpec withShatter(int shatter) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  /** The same spec drawn as another figure. */
  public FlightSpec withFigure(Figure figure) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  /** Set the roll and the x scale. */
  public FlightSpec withRoll(float roll, float sx) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  /** When charged, scales lengths, width and size by 1.35; otherwise returns this spec. */
  public FlightSpec charged(boolean charged) {
    // ribbon, trail, burst and rays stay unchanged; for example, L 2.0 becomes 2.7 and size 1
    // becomes 1.35.
    if (!charged) return this;
    float k = 1.35f;
    return new FlightSpec(school, tier, L * k, bodyL * k, rw * k, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size * k);
  }

  // ---- derived ----

  /** {@link #L}, floored at 0.6 for every tier but {@link Tier#SMALL}. */
  public float burstScale() {
    // A SMALL tier keeps L 0.4 as 0.4, while MID turns L 0.4 into 0.6 and leaves L 1.2 as 1.2.
    return tier == Tier.SMALL ? L : Math.max(0.6f, L);
  }

  /** {@link #after}, raised by up to a quarter as {@link #L} grows to 2.4. */
  public float afterOf() {
    // With L 1.2 and after 1 this gives 1 + 0.25 * 0.5 = 1.125; any L of 2.4 or more caps the gain
    // at 1.25 times after.
    return (1f + 0.25f * Math.min(1f, L / 2.4f)) * after;
  }

  public boolean isFire() {
    // The fxFire flag set through withFx lets a non-fire school count as fire.
    return school == School.FIRE || fxFire;
  }

  public FlightSpec withFx(boolean fxFire) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  /** Scale every drawn part by one caller factor. */
  public FlightSpec withSize(float size) {
    return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays,
        smokeMul, pool, pillar, after, afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
  }

  public boolean isHoly() {
    return false;
  }

  public boolean isBlade() {
    return !figure.isBoxes();
  }

  public boolean isRing() {
    return figure == Figure.RING;
  }

  public void write(FriendlyByteBuf buf) {
    // The order here must match read exactly: school, tier and figure as single bytes, counts as
    // VarInts and flags as booleans.
    buf.writeByte(school.ordinal());
    buf.writeByte(tier.ordinal());
    buf.writeFloat(L);
    buf.writeFloat(bodyL);
    buf.writeFloat(rw);
    buf.writeVarInt(ribbon);
    buf.writeFloat(trail);
    buf.writeVarInt(burst);
    buf.writeVarInt(rays);
    buf.writeFloat(smokeMul);
    buf.writeFloat(pool);
    buf.writeFloat(pillar);
    buf.writeFloat(after);
    buf.writeVarInt(afterburn);
    buf.writeVarInt(shatter);
    buf.writeByte(figure.ordinal());
    buf.writeFloat(tilt);
    buf.writeFloat(roll);
    buf.writeFloat(sx);
    buf.writeBoolean(streak);
    buf.writeBoolean(fxFire);
    buf.writeFloat(size);
  }

  public static FlightSpec read(FriendlyByteBuf buf) {
    // Java evaluates arguments left to right, so these reads use up the buffer in the same order
    // that write filled it.
    return new FlightSpec(School.byOrdinal(buf.readByte()), Tier.byOrdinal(buf.readByte()),
        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarInt(),
        buf.readFloat(), buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readFloat(),
        buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readVarInt(), Figure.byOrdinal(buf.readByte()),
        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(),
        buf.readFloat());
  }
}
