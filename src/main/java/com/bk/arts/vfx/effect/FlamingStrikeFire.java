/*
 * Fans six fire shots out from one point, flies each in a straight line for a short time, then
 * holds a damaging patch where each flight ended. cast checks the input and registers one instance
 * with EffectTicker. The constructor fixes all six directions and sends the launch visuals at
 * once. Each later tick advances the shared age, sweeps every shot's segment for that time slice
 * and, once flight time is reached, tests a zone around each end point. The hit set is shared by
 * all shots and both phases, so a target takes damage at most once per cast.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Six fire shots fanned around a direction; each flies briefly, then lingers
 *  as a fire patch where it stopped. Every target is hit at most once. */
public final class FlamingStrikeFire implements TickingEffect {
  public static final int SHOTS = 6;
  public static final double SPEED = 8.0;
  /**
   * Times are in seconds because tick divides age by 20, so each shot flies SPEED * 0.17 = 1.36
   * blocks before it lingers.
   */
  public static final double FLIGHT_SECONDS = 0.17;
  public static final double LINGER_SECONDS = 0.60;
  public static final double FLIGHT_RADIUS = 0.10;
  public static final double LINGER_RADIUS = 0.80;
  public static final double SOURCE_STANCE = 10.0;
  public static final double MOD_POISE = 100.0;
  private static final FlightSpec VISUAL = FlightSpec.of(School.FIRE,
      FlightSpec.Tier.MID, 0.60f, 0.20f, 0, 0.0f, 14, 4);
  private final ServerLevel level;
  private final LivingEntity caster;
  private final Vec3 origin;
  private final Vec3[] directions = new Vec3[SHOTS];
  /**
   * Holds the UUIDs of targets whose hurt call returned true; canHit rejects them, so later ticks
   * and other shots skip them.
   */
  private final Set<UUID> hit = new HashSet<>();
  private final float damage;
  private final double poise, stance;
  private final String reaction;
  private int age;
  private boolean childDrawn;

  private FlamingStrikeFire(ServerLevel level, LivingEntity caster, Vec3 origin,
      Vec3 centre, float damage, double poise, double stance, String reaction) {
    this.level = level; this.caster = caster; this.origin = origin; this.damage = damage;
    this.poise = poise; this.stance = stance; this.reaction = reaction;
    Vec3 forward = centre.normalize();
    // When forward points straight up or down, its cross product with world up vanishes, so the x
    // axis is used as the side vector instead.
    Vec3 side = forward.cross(new Vec3(0, 1, 0));
    if (side.lengthSqr() < 1.0e-8) side = new Vec3(1, 0, 0);
    side = side.normalize();
    Vec3 up = side.cross(forward).normalize();
    for (int i = 0; i < SHOTS; i++) {
      // For i = 0..5, yaw runs -90, -54, -18, 18, 54, 90 degrees, a half-circle fan toward the
      // side axis, each jittered by up to 5 degrees; pitch adds up to 15 degrees either way.
      double yaw = Math.toRadians(-90 + 36 * i
          + (level.random.nextDouble() * 2 - 1) * 5);
      double pitch = Math.toRadians((level.random.nextDouble() * 2 - 1) * 15);
      directions[i] = forward.scale(Math.cos(yaw) * Math.cos(pitch))
          .add(side.scale(Math.sin(yaw) * Math.cos(pitch)))
          .add(up.scale(Math.sin(pitch))).normalize();
      FlightPacket.hand(level, VISUAL, origin, directions[i], 7);
    }
    Sfx.moment(level, origin, Sfx.Family.FIRE, Sfx.Moment.BREATH, 1.1f);
  }

  public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin,
      Vec3 centre, float damage) {
    cast(level, caster, origin, centre, damage, MOD_POISE, SOURCE_STANCE, "medium");
  }

  public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin,
      Vec3 centre, float damage, double poise, double stance, String reaction) {
    // Missing arguments or a caster in another level return silently, while non-finite values, a
    // near-zero centre, or negative damage, poise or stance throw.
    if (level == null || caster == null || origin == null || centre == null
        || caster.level() != level) return;
    if (!finite(origin) || !finite(centre) || centre.lengthSqr() < 1.0e-8
        || !Float.isFinite(damage) || damage < 0 || !Double.isFinite(poise)
        || poise < 0 || !Double.isFinite(stance) || stance < 0) {
      throw new IllegalArgumentException("Invalid Flaming Strike fire stage");
    }
    EffectTicker.add(new FlamingStrikeFire(level, caster, origin, centre, damage,
        poise, stance, reaction == null ? "medium" : reaction));
  }

  @Override public boolean tick() {
    if (!caster.isAlive() || caster.isRemoved() || caster.level() != level) return true;
    // Each tick covers the slice from previous to now. Tick 4 spans 0.15 to 0.20 s: its flight
    // sweep runs from 1.2 to 1.36 blocks, clamped at FLIGHT_SECONDS, and it is the first tick of
    // the linger phase.
    double previous = age / 20.0;
    double now = ++age / 20.0;
    if (previous >= FLIGHT_SECONDS + LINGER_SECONDS) return true;
    for (Vec3 direction : directions) {
      Vec3 child = origin.add(direction.scale(SPEED * FLIGHT_SECONDS));
      if (previous < FLIGHT_SECONDS) {
        Vec3 from = origin.add(direction.scale(SPEED * previous));
        Vec3 to = origin.add(direction.scale(SPEED * Math.min(now, FLIGHT_SECONDS)));
        hitSegment(from, to, FLIGHT_RADIUS);
      }
      if (now >= FLIGHT_SECONDS) {
        if (!childDrawn) FlightPacket.hand(level, VISUAL, child, direction, 8);
        // A zero-length segment turns intersects into a point-to-box distance test, so each patch
        // is a 0.8 radius ball. Tick 16, with now = 0.80 >= 0.77, is the first tick to return
        // true, so patches are tested on ticks 4 to 16.
        hitSegment(child, child, LINGER_RADIUS);
      }
    }
    if (now >= FLIGHT_SECONDS) childDrawn = true;
    return now >= FLIGHT_SECONDS + LINGER_SECONDS;
  }

  private void hitSegment(Vec3 from, Vec3 to, double radius) {
    if (damage <= 0) return;
    AABB broad = new AABB(from, to).inflate(radius);
    for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, broad, this::canHit)) {
      AABB box = target.getBoundingBox();
      if (!intersects(from, to, box, radius)) continue;
      // Clamping the cast origin into the target box gives the box point nearest that origin. The
      // block ray starts at origin, not at the shot, so a wall between origin and target also
      // blocks lingering patches.
      Vec3 contact = new Vec3(Math.max(box.minX, Math.min(origin.x, box.maxX)),
          Math.max(box.minY, Math.min(origin.y, box.maxY)),
          Math.max(box.minZ, Math.min(origin.z, box.maxZ)));
      if (level.clip(new ClipContext(origin, contact, ClipContext.Block.COLLIDER,
          ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
      // Only a successful hurt records the target and applies poise, so a target that refused the
      // damage can be tried again on a later tick or by another shot.
      if (target.hurt(Bursts.damage(caster), damage)) {
        hit.add(target.getUUID());
        VfxPoise.fixedHit(target, caster, poise, stance, reaction, origin);
      }
    }
  }

  private boolean canHit(LivingEntity target) {
    return target != caster && target.isAlive() && !target.isSpectator()
        && !hit.contains(target.getUUID()) && !target.isAlliedTo(caster)
        && !caster.isAlliedTo(target) && (!(caster instanceof Player player)
            || !(target instanceof Player victim) || player.canHarmPlayer(victim));
  }

  /**
   * Distance from the box is convex along the segment, so a ternary search can narrow [0,1] by 2/3
   * per step; 32 steps leave about 2e-6. Endpoints and the final midpoint are checked, with a
   * small slack on the squared radius.
   */
  static boolean intersects(Vec3 from, Vec3 to, AABB box, double radius) {
    Vec3 delta = to.subtract(from);
    double low = 0.0, high = 1.0;
    for (int i = 0; i < 32; i++) {
      double first = (2 * low + high) / 3.0;
      double second = (low + 2 * high) / 3.0;
      if (distanceSquared(from.add(delta.scale(first)), box)
          <= distanceSquared(from.add(delta.scale(second)), box)) high = second;
      else low = first;
    }
    double best = Math.min(distanceSquared(from, box), distanceSquared(to, box));
    best = Math.min(best, distanceSquared(from.add(delta.scale((low + high) * 0.5)), box));
    return best <= radius * radius + 1.0e-9;
  }

  private static double distanceSquared(Vec3 p, AABB box) {
    double x = Math.max(box.minX - p.x, Math.max(0, p.x - box.maxX));
    double y = Math.max(box.minY - p.y, Math.max(0, p.y - box.maxY));
    double z = Math.max(box.minZ - p.z, Math.max(0, p.z - box.maxZ));
    return x * x + y * y + z * z;
  }

  private static boolean finite(Vec3 v) {
    return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
  }
}
