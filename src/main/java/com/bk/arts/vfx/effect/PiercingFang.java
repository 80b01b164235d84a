/*
 * Resolves a school for Piercing Fang and casts the art as either one forward glintstone beam or a
 * school-specific spear projectile. `school` takes the explicit choice first, then the caster's
 * element, then the main-hand item's registry id. `cast` starts from the caster origin; outside
 * preview it replaces that with the weapon tip sampled from the clip. For non-glint schools it
 * moves the origin to the caster's front at mid-body height, then pulls it back in front of any
 * wall between the eye and that point before firing along the forward aim. Outside preview it also
 * applies a weapon coating and, for elemental casters, a slash look.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Piercing Fang: a glintstone beam for the glintstone school, an elemental spear projectile for the others.
 */
public final class PiercingFang {

    public static final String CLIP = "biped_weapon_skill_piercing_fang_attack1";
    public static final int SOURCE_EVENT = 30;
    public static final int BEAM_TICKS = 6;
    public static final float RELEASE = 0.85f;
    public static final float BEAM_WIDTH = 0.25f;
    public static final double REACH = 40d;

    /** The chosen school, or else the caster's element, or death for the black-knife weapons; null if none applies. */
    public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice override) {
        // An explicit choice wins over element and weapon; the NONE arm below only keeps the inner
        // switch exhaustive.
        if (override != EffectStageConfig.SchoolChoice.NONE) {
            return switch (override) {
                case FIRE -> School.FIRE;
                case FROST -> School.FROST;
                case LIGHTNING -> School.LIGHTNING;
                case HOLY -> School.HOLY;
                case GLINTSTONE -> School.GLINT;
                case GRAVITY -> School.GRAVITY;
                case DARK -> School.DARK;
                case BLOOD -> School.BLOOD;
                case POISON -> School.POISON;
                case WIND -> School.WIND;
                case DEATH -> School.DEATH;
                case NONE -> null;
            };
        }
        Element affinity = Element.of(caster);
        // These two elements yield no school and return before the weapon check, so a black knife
        // held by such a caster still gets null.
        if (affinity == Element.FRENZY || affinity == Element.VELVET) {
            return null;
        }
        if (affinity != Element.NONE) {
            return affinity.school();
        }
        // The registry key renders as "namespace:path", which is what the two ids below are
        // compared against.
        String item = BuiltInRegistries.ITEM.getKey(caster.getMainHandItem().getItem()).toString();
        return item.equals("er_animations:black_knife") || item.equals("er_animations:malikeths_black_blade")
                ? School.DEATH : null;
    }

    /** Returns whether a school applied and the art was cast. */
    public static boolean cast(ServerLevel level, LivingEntity caster, EffectStageConfig.Choice choice,
                               EffectCombatProfile profile, float damage, boolean preview) {
        // Returning false here casts nothing, so callers can fall back to other handling.
        School school = school(caster, choice.school());
        if (school == null) {
            return false;
        }

        Vec3 origin = ElementalArts.origin(caster);
        // Preview keeps the plain caster origin; a real cast samples the weapon tip from the clip
        // at the RELEASE point.
        if (!preview) {
            WeaponPathSample.Segment raised = WeaponPathSample.sample(caster,
                    (StaticAnimation) RosterAnimations.byName(CLIP).get(), RELEASE);
            origin = raised.tip();
        }
        if (school != School.GLINT) {
            origin = ForwardArcAim.frontOrigin(caster, origin);
            // Height is set to half the bounding box above the feet, e.g. 0.9 above getY for a
            // 1.8-tall caster.
            origin = new Vec3(origin.x, caster.getY() + caster.getBbHeight() * 0.5d, origin.z);
        }
        // Keep the origin on the caster's side of any wall between the eye and the origin.
        Vec3 eye = caster.getEyePosition();
        BlockHitResult wall = level.clip(new ClipContext(
                eye, origin, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.getType() != HitResult.Type.MISS) {
            // The origin is moved 0.10 blocks back from the wall hit toward the eye, so the beam
            // or projectile starts on the caster's side of the wall.
            origin = wall.getLocation().add(eye.subtract(origin).normalize().scale(0.10d));
        }

        Vec3 direction = ForwardArcAim.direction(caster, false);
        if (school == School.GLINT) {
            SelectedBeam.castForwardOnce(level, caster, Element.GLINT, damage, BEAM_TICKS,
                    profile, BEAM_WIDTH, REACH, !preview, origin, direction);
            ReviewedIgnitionSounds.play(level, origin, school, "launch");
        } else {
            GlintstonePebble.cast(level, caster, origin, direction, damage, profile,
                    SkillFx.weaponSpearSpec(school, true));
        }

        if (!preview) {
            // The coating is keyed by the enum name, e.g. "FIRE" or "GLINT".
            WeaponArtCoatings.apply(caster, school.name());
            Element affinity = Element.of(caster);
            // The slash look uses the caster's own element, not the chosen school, so an explicit
            // choice does not change it.
            if (affinity != Element.NONE && affinity != Element.FRENZY && affinity != Element.VELVET) {
                ElementalArts.slashLook(caster, affinity, 4);
            }
        }
        // Preview casts also report true.
        return true;
    }

    private PiercingFang() {}
}
