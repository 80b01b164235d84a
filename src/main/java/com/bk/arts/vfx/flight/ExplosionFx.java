package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ExplosionSize;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Server-side explosion visual plus area damage. */
public final class ExplosionFx {
	private ExplosionFx() {}

	/**
	 * Plays the explosion visual and applies its area damage.
	 */
	public static void burst(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 at,
			Vec3 direction, ExplosionSize size, float damage) {
		burst(level, caster, visual, at, direction, size, damage, null);
	}

	public static void burst(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 at,
			Vec3 direction, ExplosionSize size, float damage, Consumer<LivingEntity> onSuccessfulHit) {
		burst(level, caster, visual, at, direction, size, damage, onSuccessfulHit, 1F);
	}

	/**
	 * Plays the explosion visual and applies its area damage. The callback receives only
	 * bodies that actually took the burst damage.
	 */
	public static void burst(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 at,
			Vec3 direction, ExplosionSize size, float damage, Consumer<LivingEntity> onSuccessfulHit,
			float density) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(caster, "caster");
		Objects.requireNonNull(at, "at");
		Objects.requireNonNull(direction, "direction");
		Objects.requireNonNull(size, "size");
		requireSupported(visual);
		// The visual is always sent, even when zero or negative damage returns right after.
		FlightPacket.explosion(level, visual, at, direction, size, density);
		if (damage <= 0F) return;
		// Without a callback, Bursts.hit does all the damage handling.
		if (onSuccessfulHit == null) {
			Bursts.hit(level, caster, at, size.radius(), damage);
			return;
		}
		DamageSource source = Bursts.damage(caster);
		for (LivingEntity target : Bursts.targets(level, caster, at, size.radius())) {
			// Clear invulnerability frames so every target can take the hit.
			target.invulnerableTime = 0;
			// The callback runs only when hurt reports that damage was applied.
			if (target.hurt(source, damage)) onSuccessfulHit.accept(target);
		}
	}

	/** True when a visual is given. */
	public static boolean supports(FlightSpec visual) {
		return visual != null;
	}

	/** Throws when no visual is given. */
	private static void requireSupported(FlightSpec visual) {
		if (!supports(visual)) {
			throw new IllegalArgumentException("Missing explosion visual");
		}
	}

	/** Ring diameter per unit of body length; the same for every surface. */
	public static float ringWidthPerL(FlightSpec visual, boolean onFloor) {
		// A visual is still required, though the result ignores both arguments.
		requireSupported(visual);
		return 2.2F;
	}

	/**
	 * Scales one flight body so its resolved length matches the requested visual diameter,
	 * then shortens the afterglow for larger bursts.
	 */
	public static FlightSpec visualSpec(FlightSpec visual, ExplosionSize size, boolean onFloor) {
		Objects.requireNonNull(size, "size");
		// For example, a diameter of 4.4 gives a body length of 2.
		float length = size.diameter() / ringWidthPerL(visual, onFloor);
		// Afterglow is divided by up to 1.25. Length 1.2 divides it by 1.125, and any length of
		// 2.4 or more divides it by 1.25.
		float after = visual.afterOf() / (1F + 0.25F * Math.min(1F, length / 2.4F));
		return new FlightSpec(visual.school(), visual.tier(), length, visual.bodyL(), visual.rw(),
				visual.ribbon(), visual.trail(), visual.burst(), visual.rays(), visual.smokeMul(),
				visual.pool(), visual.pillar(), after, visual.afterburn(), visual.shatter(),
				visual.figure(), visual.tilt(), visual.roll(), visual.sx(), visual.streak(), true, 1F);
	}
}
