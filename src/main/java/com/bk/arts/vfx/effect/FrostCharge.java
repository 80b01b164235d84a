/*
 * Resolves the caster's school, then either passes it to the slash-wake helper or fires one fixed
 * beam along the pitch-limited aim with a launch sound; when no school resolves, nothing happens.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Frost charge art; the Dark Moon Greatsword always uses the frost school. */
public final class FrostCharge {
  private FrostCharge() { }

  public static boolean isDarkMoon(LivingEntity caster) {
    return BuiltInRegistries.ITEM.getKey(caster.getMainHandItem().getItem())
        .toString().equals("er_animations:dark_moon_greatsword");
  }

  /**
   * The Dark Moon check comes first. Otherwise the weapon's own school, asked for with no
   * preference, wins, and the caller's choice is used only when that returns null.
   */
  public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice choice) {
    if (isDarkMoon(caster)) return School.FROST;
    School weapon = PiercingFang.school(caster, EffectStageConfig.SchoolChoice.NONE);
    return weapon != null ? weapon : PiercingFang.school(caster, choice);
  }

  /** "attack1" clips draw a slash wake; other clips fire a beam. */
  public static void cast(ServerLevel level, LivingEntity caster, String clip,
      float damage, EffectCombatProfile profile, int windup,
      boolean allowLineVariants, EffectStageConfig.SchoolChoice choice) {
    School school = school(caster, choice);
    if (school == null) return;
    if (clip.endsWith("attack1")) {
      // Wake choices are looked up by the school's name, with GLINT mapped to GLINTSTONE; valueOf
      // throws IllegalArgumentException for a school whose name has no matching choice.
      EffectStageConfig.SchoolChoice wakeChoice = switch (school) {
        case GLINT -> EffectStageConfig.SchoolChoice.GLINTSTONE;
        default -> EffectStageConfig.SchoolChoice.valueOf(school.name());
      };
      ElementalArts.slashLook(caster, ReviewedArtVariants.wake(wakeChoice), windup);
    } else {
      SelectedBeam.castFixedOnce(level, caster, school, damage, 10, profile, 0.6f,
          16.0, allowLineVariants, ElementalArts.origin(caster), ForwardArcAim.direction(caster));
      ReviewedIgnitionSounds.play(level, caster.position(), school, "launch");
    }
  }
}
