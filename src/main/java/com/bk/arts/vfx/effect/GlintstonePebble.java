/*
 * Launches one spear projectile entity that moves a fixed step each tick, sweeps that step against
 * block collision boxes and living entities, and stops at the nearest contact. Every cast overload
 * ends in the FlightSpec version. It places the spawn in front of the caster and pulls it back out
 * of any wall between the spawn and the eye. It sends launch visuals and sound only if the entity
 * was added. Any contact ends the Body, so it deals damage at most once.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Spear projectile moving 1.25 blocks per tick with swept collision against blocks and living targets. */
public final class GlintstonePebble {
  public static final float SPEED = 1.25f;
  public static final int LIFE = 12;
  public static final double RADIUS = 0.10;
  private GlintstonePebble() {}

  public static FlightSpec visual() { return SkillFx.spear(School.GLINT); }

  public static void cast(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 dir,
      float damage, EffectCombatProfile profile) {
    cast(level, caster, eye, dir, damage, profile, School.GLINT);
  }

  public static void cast(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 dir,
      float damage, EffectCombatProfile profile, School school) {
    cast(level, caster, eye, dir, damage, profile, SkillFx.spear(school));
  }

  public static void cast(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 dir,
      float damage, EffectCombatProfile profile, FlightSpec spec) {
    School school = spec.school();
    // A zero or non-finite direction cancels the cast without spawning anything.
    if (dir.lengthSqr() < 1.0e-8 || !Double.isFinite(dir.lengthSqr())) return;
    eye = ForwardArcAim.frontOrigin(caster, eye);
    Vec3 caster_eye = caster.getEyePosition();
    BlockHitResult hit = level.clip(new ClipContext(caster_eye, eye,
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
    // If a block lies between the eye and the spawn point, the spawn moves to the block hit and
    // then RADIUS back toward the eye, so the first sweep does not start inside the wall.
    if (hit.getType() != HitResult.Type.MISS)
      eye = hit.getLocation().add(caster_eye.subtract(eye).normalize().scale(RADIUS));
    Body body = new Body(level, caster, eye, dir.normalize(), damage, profile, spec);
    if (level.addFreshEntity(body)) {
      FlightPacket.launch(level, spec, eye, dir.normalize());
      ReviewedIgnitionSounds.play(level, eye, school, "launch");
    }
  }

  private static final class Body extends SurgeEntity {
    private final ServerLevel world; private final LivingEntity caster; private final Vec3 direction;
    private final float damage; private final EffectCombatProfile profile;
    private final School school; private final FlightSpec spec;
    private int age; private boolean ended;
    Body(ServerLevel world, LivingEntity caster, Vec3 eye, Vec3 dir, float damage,
        EffectCombatProfile profile, FlightSpec spec) {
      super((EntityType) WAEntities.SURGE.get(), world); this.world = world; this.caster = caster; direction = dir;
      this.damage = damage; this.profile = profile; this.spec = spec; school = spec.school();
      setPos(eye.x, eye.y, eye.z); setOwner(caster); flight(spec).heading(dir, SPEED).lifetime(LIFE + 1);
    }
    @Override public void tick() {
      if (ended || isRemoved()) return;
      baseTick();
      // Losing the caster removes the projectile without any landing or dissolve visual.
      if (!caster.isAlive() || caster.isRemoved() || caster.level() != world) { ended = true; discard(); return; }
      Vec3 start = position(), end = start.add(direction.scale(SPEED));
      AABB swept = new AABB(start, end).inflate(RADIUS);
      double best = Double.POSITIVE_INFINITY; LivingEntity victim = null;
      // Blocks and entities compete for the smallest fraction. Blocks are scanned first, and an
      // entity replaces a block only if it is strictly nearer, so on a tie the block wins and no
      // damage is dealt.
      for (VoxelShape shape : world.getBlockCollisions(this, swept))
        for (AABB box : shape.toAabbs()) {
          double fraction = contact(start, end, box);
          if (fraction < best) best = fraction;
        }
      for (LivingEntity candidate : world.getEntitiesOfClass(
          LivingEntity.class, swept, this::canHit)) {
        double fraction = contact(start, end, candidate.getBoundingBox());
        if (fraction < best) { best = fraction; victim = candidate; }
      }
      // Fractions run from 0 to 1 over this tick's step. A box entered 0.5 blocks along gives 0.5
      // / 1.25 = 0.4, so hitPos lies 0.4 of the way to end.
      if (Double.isFinite(best)) {
        Vec3 hitPos = start.add(end.subtract(start).scale(best));
        setPos(hitPos.x, hitPos.y, hitPos.z);
        if (victim != null && damage > 0) {
          DamageSource source = caster instanceof Player p
              ? caster.damageSources().playerAttack(p) : caster.damageSources().mobAttack(caster);
          LivingEntity target = victim;
          // With a profile, hurt runs inside profile.run and profile.hit follows only when hurt
          // returns true. Without a profile, only the damage is applied.
          if (profile != null) profile.run(() -> {
            if (target.hurt(source, damage)) profile.hit(target, caster, hitPos);
          }); else target.hurt(source, damage);
        }
        finish(hitPos, true); return;
      }
      setPos(end.x, end.y, end.z); setDeltaMovement(direction.scale(SPEED)); hasImpulse = true;
      // With LIFE 12, the shot takes at most 12 steps, or 15 blocks, before it dissolves at its
      // last position.
      if (++age >= LIFE) finish(end, false);
    }
    private double contact(Vec3 start, Vec3 end, AABB box) {
      AABB grown = box.inflate(RADIUS);
      // Starting inside the grown box counts as contact at fraction 0, at the very start of the
      // step.
      if (grown.contains(start)) return 0;
      return grown.clip(start, end).map(point -> start.distanceTo(point) / SPEED)
          .orElse(Double.POSITIVE_INFINITY);
    }
    private boolean canHit(LivingEntity target) {
      return target != caster && target.isAlive() && !target.isSpectator()
          && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
          && (!(caster instanceof Player p) || !(target instanceof Player q) || p.canHarmPlayer(q));
    }
    private void finish(Vec3 at, boolean hit) {
      // The ended flag makes finish run only once and makes later tick calls return early.
      if (ended) return; ended = true;
      if (hit) { FlightPacket.landing(world, spec, at, direction, true); ReviewedIgnitionSounds.play(world, at, school, "impact"); }
      else FlightPacket.dissolve(world, spec, at, direction);
      discard();
    }
  }
}
