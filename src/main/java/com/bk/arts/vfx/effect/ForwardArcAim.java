package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Forward aim helpers: spawn points in front of the caster and pitch-limited
 *  directions taken from the caster's weapon frame. */
public final class ForwardArcAim {
  public static final float ORDINARY_PITCH_LIMIT = 20f;
  public static final float BLADE_OF_DEATH_PITCH_LIMIT = 60f;

  private ForwardArcAim() { }

  public static Vec3 centeredOrigin(Vec3 clipStart, Vec3 actorCentre,
      Vec3 horizontalHeading) {
    double horizontalSq = horizontalHeading.x * horizontalHeading.x
        + horizontalHeading.z * horizontalHeading.z;
    // Without a horizontal heading, fall back to the actor's centre at the clip height.
    if (horizontalSq < 1.0e-12) {
      return new Vec3(actorCentre.x, clipStart.y, actorCentre.z);
    }
    // The clip start is projected onto the heading but kept at least 0.8 blocks ahead. With a unit
    // heading, a start 0.3 ahead gives 0.8 and one 1.5 ahead gives 1.5. Any sideways offset is
    // dropped.
    double length = Math.max(0.8 / Math.sqrt(horizontalSq),
        ((clipStart.x - actorCentre.x) * horizontalHeading.x
            + (clipStart.z - actorCentre.z) * horizontalHeading.z) / horizontalSq);
    return new Vec3(actorCentre.x + horizontalHeading.x * length, clipStart.y,
        actorCentre.z + horizontalHeading.z * length);
  }

  public static Vec3 frontOrigin(LivingEntity caster, Vec3 clipStart) {
    // Pitch 0 keeps the heading horizontal, so only the weapon yaw counts.
    return centeredOrigin(clipStart, caster.position(),
        Vec3.directionFromRotation(0f, WeaponDirection.frame(caster).yaw()));
  }

  public static Vec3 direction(LivingEntity caster) {
    return direction(caster, false);
  }

  public static Vec3 direction(LivingEntity caster, boolean bladeOfDeath) {
    WeaponDirection.Frame frame = WeaponDirection.frame(caster);
    return direction(frame.yaw(), frame.pitch(), bladeOfDeath);
  }

  /** Finite inputs clamp to signed 20 degrees, or 60 degrees for Blade of Death. */
  public static Vec3 direction(float yaw, float pitch, boolean bladeOfDeath) {
    float limit = bladeOfDeath ? BLADE_OF_DEATH_PITCH_LIMIT : ORDINARY_PITCH_LIMIT;
    float safeYaw = Float.isFinite(yaw) ? yaw : 0f;
    // Non-finite angles become 0. A pitch of 45 clamps to 20, or stays 45 for Blade of Death.
    float safePitch = Float.isFinite(pitch)
        ? Math.max(-limit, Math.min(limit, pitch)) : 0f;
    return Vec3.directionFromRotation(safePitch, safeYaw).normalize();
  }
}
