package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ForwardArcAim;
import com.bk.arts.vfx.effect.Spectacle;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;

import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Skill effect helpers built on {@link FlightPacket}, {@link Spectacle} and
 * {@link Bursts}: fields, rings, storms, surge lines and projectiles, plus the
 * named {@link FlightSpec}s and school lookups the skills use.
 */
public final class SkillFx
{
    private SkillFx()
    {
    }

    // --- Flight-library conveniences -----------------------------------

/**
 * A {@link FlightSpec} with size, burst and rays set, everything else defaulted.
 */
public static FlightSpec spec(School school, FlightSpec.Tier tier, float size, int burst, int rays)
{
	// Fixes the remaining three arguments of FlightSpec.of at 0.2, 0 and 0; only size, burst and
	// rays vary between callers.
	return FlightSpec.of(school, tier, size, 0.2F, 0, 0F, burst, rays);
}

/**
 * A school field on the ground at the caster's feet, with damage scheduled by
 * {@code type} (ticks are relative to the cast):
 * <ul>
 *   <li>0 — {@code p1} waves of blasts, 14 ticks apart, each stronger.</li>
 *   <li>1 — pulls the crowd in every 4 ticks, then blasts at {@code len - 8}.</li>
 *   <li>2 — one blast at tick {@code p1}, or at 60% of {@code len}.</li>
 *   <li>3 — pulses every {@code p1} ticks (default 8), {@code p2} beats, each stronger.</li>
 *   <li>4 — light hits every 6 ticks, then a blast at {@code len - 10}.</li>
 * </ul>
 * With {@code shatter}, types 0 and 1 also raise a deepslate slab ring on each blast.
 */
public static void field(ServerLevel level, LivingEntity caster, FlightSpec spec, int type, int len,
	float radius, float scale, float p1, float p2, float damage, double blast, boolean shatter)
{
	Vec3 at = caster.position();
	// The ground height is probed from half a block above the feet, and every hit and sound below
	// uses this grounded point.
	Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
	FlightPacket.field(level, spec, g, type, len, radius, scale, p1, p2, shatter);

	Spectacle.Builder sc = Spectacle.at(level, caster, g, damage);
	switch (type)
	{
		case 0 ->
		{
			// Always at least one wave, even when p1 rounds to 0 or below. With p1 = 3, blasts
			// land at ticks 0, 14 and 28 with blast multipliers 1.0, 1.35 and 1.7.
			int waves = Math.max(1, Math.round(p1));
			for (int w = 0; w < waves; w++)
			{
				final float mul = 1F + 0.35F * w;
				sc.on(w * 14, c ->
				{
					Bursts.hit(level, caster, g.add(0, 0.6, 0), blast * mul, damage);
					sounds(level, spec, g, true);
					if (shatter)
					{
						// The slab ring widens with the wave, so later waves throw slabs further
						// out.
						slabRing(level, g, 7, radius * 0.65 * mul, 1.5F, 12);
						Sfx.play(level, g.x, g.y, g.z, SoundEvents.DEEPSLATE_BREAK,
							SoundSource.PLAYERS, 1.6F, 0.6F);
					}
				});
			}
		}
		case 1 ->
		{
			// At least one pull. With len = 40 the pulls land at ticks 0, 4, … 28, eight in all,
			// and the blast follows at tick 32.
			sc.repeat(0, Math.max(1, (len - 8) / 4), 4,
				(c, k) -> Bursts.pullIn(level, caster, g, radius * 1.5, 0.22));
			sc.on(len - 8, c ->
			{
				Bursts.hit(level, caster, g.add(0, 0.6, 0), blast, damage);
				sounds(level, spec, g, true);
				if (shatter)
				{
					slabRing(level, g, 7, radius * 0.65, 1.5F, 12);
					Sfx.play(level, g.x, g.y, g.z, SoundEvents.DEEPSLATE_BREAK,
						SoundSource.PLAYERS, 1.6F, 0.6F);
				}
			});
		}
		case 2 ->
		{
			// With len = 50 and p1 = 0 the blast lands at tick 30.
			int close = p1 > 0 ? Math.round(p1) : Math.round(len * 0.6F);
			sc.on(close, c ->
			{
				Bursts.hit(level, caster, g.add(0, 1.0, 0), blast, damage);
				sounds(level, spec, g, true);
			});
		}
		case 3 ->
		{
			int every = p1 > 0 ? Math.round(p1) : 8;
			// Without p2 the beats fill len: with len = 40 and every = 8 there are five beats, at
			// ticks 0 to 32. Blast grows 40% per beat, from 1.0x up to 2.6x.
			int beats = p2 > 0 ? Math.round(p2) : Math.max(1, len / every);
			sc.repeat(0, beats, every, (c, k) ->
			{
				Bursts.hit(level, caster, g.add(0, 0.6, 0), blast * (1D + k * 0.4), damage);
				// Only the final beat plays the landing sound; the others play the launch sound.
				sounds(level, spec, g, k == beats - 1);
			});
		}
		case 4 ->
		{
			// Light hits start at tick 4 and use the field radius as their blast, at 35% damage.
			// With len = 40 there are five, at ticks 4 to 28, then the full blast at tick 30.
			sc.repeat(4, Math.max(1, (len - 10) / 6), 6,
				(c, k) -> Bursts.hit(level, caster, g.add(0, 0.6, 0), radius, damage * 0.35F));
			sc.on(len - 10, c ->
			{
				Bursts.hit(level, caster, g.add(0, 0.6, 0), blast, damage);
				sounds(level, spec, g, true);
			});
		}
		// Unknown types still show the field and play the launch sound, but they deal no damage.
		default ->
		{
		}
	}
	// The launch sound plays at cast time for every type, before any scheduled step runs.
	sounds(level, spec, g, false);
	sc.play();
}

// --- Skill-library conveniences -------------------------------------------

/** Standing radial shards of {@code block}, {@code n} around the compass. */
public static void shardRing(ServerLevel level, Vec3 centre, int n, double r, float size,
	int hold, String block, boolean needle)
{
	for (int i = 0; i < n; i++)
	{
		// Each angle is jittered by up to ±0.2 rad, and each radius lies between 85% and 115% of
		// r, so the ring is never perfectly even.
		double a = i * Math.PI * 2 / n + (level.random.nextDouble() - 0.5) * 0.4;
		double rr = r * (0.85 + level.random.nextDouble() * 0.3);
		Vec3 spot = centre.add(Math.cos(a) * rr, 0, Math.sin(a) * rr);
		double y = Bursts.groundNear(level, spot.add(0, 0.5, 0));
		// Yaw facing outward along the radius, in the game's convention where yaw θ looks along
		// (-sin θ, cos θ).
		float facing = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
		SpikeEntity shard = new SpikeEntity(level, spot.x, y, spot.z,
			size * (0.8F + level.random.nextFloat() * 0.6F),
			level.random.nextFloat() * 360F, facing,
			12F + level.random.nextFloat() * 14F,
			(level.random.nextFloat() - 0.5F) * 16F, 2, hold, 6);
		shard.setBlockId(block);
		shard.setNeedle(needle);
		shard.setBuried(0.5F);
		level.addFreshEntity(shard);
	}
}

/** A ring of tilted deepslate slabs around {@code centre}. */
public static void slabRing(ServerLevel level, Vec3 centre, int n, double r, float size, int hold)
{
	for (int i = 0; i < n; i++)
	{
		// Jitter here is wider than for shards, ±0.25 rad.
		double a = i * Math.PI * 2 / n + (level.random.nextDouble() - 0.5) * 0.5;
		double rr = r * (0.85 + level.random.nextDouble() * 0.3);
		Vec3 spot = centre.add(Math.cos(a) * rr, 0, Math.sin(a) * rr);
		double y = Bursts.groundNear(level, spot.add(0, 0.5, 0));
		float facing = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
		SpikeEntity slab = new SpikeEntity(level, spot.x, y, spot.z,
			size * (0.85F + level.random.nextFloat() * 0.3F),
			level.random.nextFloat() * 360F, facing,
			55F + level.random.nextFloat() * 15F,
			(level.random.nextFloat() - 0.5F) * 10F, 2, hold, 6);
		slab.setBlockId("minecraft:deepslate");
		slab.setNeedle(false);
		slab.setBuried(0.5F);
		level.addFreshEntity(slab);
	}
}

// --- Scheduled ring and line choreography ---------------------------------

/** A ring of surges around the caster at {@code tick}, each hitting where it rises. */
public static void surgeRing(ServerLevel level, LivingEntity caster, FlightSpec spec, int tick,
	int n, double r, float scale, float damage, double blast)
{
	surgeRingAt(level, caster, spec, caster.position(), tick, n, r, scale, damage, blast);
}

/** Like {@link #surgeRing} but the ring stands around {@code centre}. */
public static void surgeRingAt(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 centre,
	int tick, int n, double r, float scale, float damage, double blast)
{
	// Ring positions and ground heights are sampled when the tick fires, not at the call, so
	// terrain changed in between is taken into account.
	Spectacle.at(level, caster, centre, damage).on(tick, c ->
	{
		for (int i = 0; i < n; i++)
		{
			double a = i * Math.PI * 2 / n + (level.random.nextDouble() - 0.5) * 0.3;
			Vec3 at = centre.add(Math.cos(a) * r, 0, Math.sin(a) * r);
			Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			FlightPacket.surge(level, spec, g, 2, 6, 4, scale);
			Bursts.hit(level, caster, g.add(0, 0.6, 0), blast, damage);
		}
		sounds(level, spec, centre, true);
	}).play();
}

/** A ring of pillars around the caster at {@code tick}, each hitting where it rises. */
public static void pillarRing(ServerLevel level, LivingEntity caster, int tick, int n, double r,
	float height, float damage, double blast)
{
	// The centre is fixed at the call, so the ring rises where the caster stood even if they have
	// moved by the tick.
	Vec3 centre = caster.position();
	Spectacle.at(level, caster, centre, damage).on(tick, c ->
	{
		for (int i = 0; i < n; i++)
		{
			double a = i * Math.PI * 2 / n + (level.random.nextDouble() - 0.5) * 0.3;
			Vec3 at = centre.add(Math.cos(a) * r, 0, Math.sin(a) * r);
			Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			FlightPacket.pillar(level, g, height);
			Bursts.hit(level, caster, g.add(0, height * 0.4, 0), blast, damage);
		}
		Sfx.play(level, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE,
			SoundSource.PLAYERS, 1.4F, 0.8F);
	}).play();
}

/** A {@link #shardRing}, at a scheduled tick, around the caster's feet. */
public static void shardRingAt(ServerLevel level, LivingEntity caster, int tick, int n, double r,
	float size, int hold, String block, boolean needle)
{
	shardRingAt(level, caster, caster.position(), tick, n, r, size, hold, block, needle);
}

/** A {@link #shardRing}, at a scheduled tick, around {@code centre}. */
public static void shardRingAt(ServerLevel level, LivingEntity caster, Vec3 centre, int tick,
	int n, double r, float size, int hold, String block, boolean needle)
{
	// The spectacle carries no damage. The ground under centre is resolved only when the tick
	// fires.
	Spectacle.at(level, caster, centre, 0F).on(tick, c ->
		shardRing(level, new Vec3(centre.x, Bursts.groundNear(level, centre.add(0, 0.5, 0)), centre.z),
			n, r, size, hold, block, needle)).play();
}

/**
 * A storm set on the ground just ahead of the caster, travelling along the
 * flattened aim at {@code speed} and hitting along its path every 8 ticks.
 */
public static void storm(ServerLevel level, LivingEntity caster, FlightSpec spec, int len, float height,
	float radius, float speed, int density, float turn, float damage)
{
	WeaponDirection.run(caster, () ->
	{
		// A stationary storm uses the placement look, a moving one the aim.
		Vec3 look = speed == 0F ? AimLock.placementLook(caster) : AimLock.lookOr(caster);
		// Looking straight up or down flattens to a zero vector, which normalize leaves at zero.
		// The storm then sits at the caster's feet and every hit lands on g.
		Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
		Vec3 at = caster.position().add(flat.scale(1.5));
		Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
		FlightPacket.storm(level, spec, g, flat, len, height, radius, speed, density, turn);
		// The k-th hit, at tick 4 + 8k, is placed speed × 8k ahead of g, which assumes the storm
		// covers speed blocks per tick. With speed 0.25 the hits step 2 blocks apart.
		Spectacle.at(level, caster, g, damage)
			.repeat(4, Math.max(1, len / 8), 8,
				(c, k) -> Bursts.hit(level, caster, g.add(flat.scale(speed * k * 8F)).add(0, 0.6, 0),
					radius, damage))
			.play();
		sounds(level, spec, g, false);
	});
}

/**
 * A spear for the school named by {@code key}, scaled up 1.4x. Returns false
 * and spawns nothing when an argument is missing or {@code dir} is zero.
 */
public static boolean spearFor(ServerLevel level, LivingEntity caster, String key, Vec3 from,
	Vec3 dir, float speed, double range, float damage, double blast, boolean big)
{
	// Checked here as well, so a bad call returns before schoolByKey runs.
	if (level == null || caster == null || from == null || dir == null || dir.lengthSqr() < 1.0e-6)
	{
		return false;
	}
	return spearFor(level, caster, schoolByKey(key), from, dir, speed, range,
		damage, blast, big, 1.4F);
}

public static boolean spearFor(ServerLevel level, LivingEntity caster, School school, Vec3 from,
	Vec3 dir, float speed, double range, float damage, double blast, boolean big)
{
	// Scale 1.0 skips the rebuild and uses the spec as it is.
	return spearFor(level, caster, school, from, dir, speed, range,
		damage, blast, big, 1.0F);
}

public static boolean spearFor(ServerLevel level, LivingEntity caster, School school, Vec3 from,
	Vec3 dir, float speed, double range, float damage, double blast, boolean big, float scale)
{
	// This overload is public too, so it repeats the guard.
	if (level == null || caster == null || from == null || dir == null || dir.lengthSqr() < 1.0e-6)
	{
		return false;
	}
	FlightSpec sp = big ? spearBig(school) : spear(school);
	// FlightSpec is rebuilt field by field. A new component must be added both here and in
	// weaponSpearSpec.
	if (scale != 1.0F)
	{
		// Scale the spear's lengths, width and size; everything else is kept.
		sp = new FlightSpec(sp.school(), sp.tier(), sp.L() * scale, sp.bodyL() * scale,
			sp.rw() * scale, sp.ribbon(), sp.trail(), sp.burst(), sp.rays(),
			sp.smokeMul(), sp.pool(), sp.pillar(), sp.after(), sp.afterburn(),
			sp.shatter(), sp.figure(), sp.tilt(), sp.roll(), sp.sx(),
			sp.streak(), sp.fxFire(), sp.size() * scale);
	}
	Vec3 d = dir.normalize();
	shot(level, caster, sp, from, d, speed, range, damage,
		p -> Bursts.hit(level, caster, p, blast, damage * 0.5F));
	Sfx.moment(level, from, family(school), Sfx.Moment.THRUST, big ? 1.3F : 1.1F);
	return true;
}

public static void surgeLine(ServerLevel level, LivingEntity caster, FlightSpec spec, int n,
	int stagger, double step, float scale, float damage, double blast)
{
	WeaponDirection.run(caster, () -> doSurgeLine(
		level, caster, spec, n, stagger, step, scale, damage, blast));
}

private static void doSurgeLine(ServerLevel level, LivingEntity caster, FlightSpec spec, int n,
	int stagger, double step, float scale, float damage, double blast)
{
	// The direction is fixed once, when the line starts.
	Vec3 look = AimLock.lookOr(caster);
	Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
	Vec3 side = new Vec3(-flat.z, 0, flat.x);
	Spectacle.at(level, caster, caster.position(), damage)
		.repeat(0, n, Math.max(1, stagger), (c, k) ->
		{
			// The caster's position is read again at each step, so the line follows a moving
			// caster. The k-th surge sits 1.5 + k·step ahead, with up to ±0.4 of sideways jitter.
			Vec3 at = caster.position().add(flat.scale(1.5 + k * step))
				.add(side.scale((level.random.nextDouble() - 0.5) * 0.8));
			// Unlike the other sites, the ground is probed at the point itself, without the
			// half-block lift.
			Vec3 site = new Vec3(at.x, Bursts.groundNear(level, at), at.z);
			FlightPacket.surge(level, spec, site, 2, 5, 4, scale);
			Bursts.hit(level, caster, site.add(0, 0.6, 0), blast, damage);
			sounds(level, spec, site, true);
		}).play();
}

/**
 * Launch one SurgeEntity projectile from in front of the caster; it stops on
 * its first hit. {@code onLand}, if given, receives the impact point.
 */
public static SurgeEntity shot(ServerLevel level, LivingEntity caster, FlightSpec spec,
	Vec3 from, Vec3 dir, float speed, double range, float damage, Consumer<Vec3> onLand)
{
	return shotWithImpact(level, caster, spec, from, dir, speed, range, damage,
		(body, at) -> { if (onLand != null) onLand.accept(at); });
}

private static SurgeEntity shotWithImpact(ServerLevel level, LivingEntity caster, FlightSpec spec,
	Vec3 requestedOrigin, Vec3 dir, float speed, double range, float damage,
	BiConsumer<SurgeEntity, Vec3> onLand)
{
	// Every shot and weapon launch passes through frontOrigin. Only shotAtWorldOrigin bypasses it.
	Vec3 from = ForwardArcAim.frontOrigin(caster, requestedOrigin);
	return shotAt(level, caster, spec, from, dir, speed, range, damage, onLand);
}

/**
 * Launch a SurgeEntity from the given world-space origin as is, without the
 * frontOrigin adjustment.
 */
public static SurgeEntity shotAtWorldOrigin(ServerLevel level, LivingEntity caster, FlightSpec spec,
	Vec3 from, Vec3 dir, float speed, double range, float damage, Consumer<Vec3> onLand)
{
	return shotAt(level, caster, spec, from, dir, speed, range, damage,
			(body, at) -> { if (onLand != null) onLand.accept(at); });
}

private static SurgeEntity shotAt(ServerLevel level, LivingEntity caster, FlightSpec spec,
	Vec3 from, Vec3 dir, float speed, double range, float damage,
	BiConsumer<SurgeEntity, Vec3> onLand)
{
	SurgeEntity body = SurgeEntity.of(level, from, SurgeShape.NONE, SurgePalette.FIRE)
		.flight(spec)
		.heading(dir, speed)
		.lifetime((int) Math.ceil(range / Math.max(0.1F, speed)))
		.hits(caster, damage)
		.stopOnHit();
	body.onImpact(at ->
	{
		// The landing burst faces along the flight from the origin, or along
		// dir when the impact is at the origin itself.
		Vec3 d = at.subtract(from);
		FlightPacket.landing(level, spec, at,
			d.lengthSqr() < 1.0e-6 ? dir : d.normalize(), false);
		if (onLand != null) onLand.accept(body, at);
	});
	// The launch effect is sent before the entity joins the level.
	FlightPacket.launch(level, spec, from, dir);
	level.addFreshEntity(body);
	return body;
}

// --- School-picked spells --------------------------------------------------

/** The standard spear spec. */
public static FlightSpec spear(School school)
{
	return FlightSpec.of(school, FlightSpec.Tier.MID, 0.9F, 0.09F, 20, 1F, 12, 6);
}

public static FlightSpec spearBig(School school)
{
	return FlightSpec.of(school, FlightSpec.Tier.MID, 1.2F, 0.12F, 26, 1F, 14, 6);
}

/** Maps a school name or alias to a {@link School}, defaulting to WIND. */
public static School schoolByKey(String key)
{
	if (key == null) return School.WIND;
	// Lower-casing uses Locale.ROOT so that keys like "lightning" match in every default locale.
	// Any unlisted key, or a null key, maps to WIND.
	return switch (key.toLowerCase(java.util.Locale.ROOT))
	{
		case "fire", "fiery" -> School.FIRE;
		case "frost", "frosty", "ice", "moonlight" -> School.FROST;
		case "holy" -> School.HOLY;
		case "magic", "meteoric", "gravity" -> School.GRAVITY;
		case "glint", "glintstone" -> School.GLINT;
		case "lightning", "storm", "bolt" -> School.LIGHTNING;
		case "dark", "occult" -> School.DARK;
		case "blood", "bloody" -> School.BLOOD;
		case "poison", "poisonous" -> School.POISON;
		case "rot" -> School.ROT;
		default -> School.WIND;
	};
}

public static boolean arcFor(ServerLevel level, LivingEntity caster, String key, Vec3 from,
	Vec3 dir, float roll, float damage)
{
	return arcFor(level, caster, schoolByKey(key), from, dir, roll, damage);
}

/**
 * The forward arc: a {@link FlightSpec#arc} projectile along {@code dir} that
 * blasts where it lands. {@code roll} in degrees (NaN counts as 0) is turned
 * into the spec's tilt in radians. Returns false and spawns nothing when an
 * argument is missing or {@code dir} is zero.
 */
public static boolean arcFor(ServerLevel level, LivingEntity caster, School school, Vec3 from,
	Vec3 dir, float roll, float damage)
{
	if (level == null || caster == null || from == null || dir == null || dir.lengthSqr() < 1.0e-6)
	{
		return false;
	}
	// Roll is in degrees, and the tilt is -(90° - roll) in radians: roll 0 gives -π/2 and roll 90
	// gives 0.
	float tilt = (float) -Math.toRadians(90D - (Float.isNaN(roll) ? 0F : roll));
	FlightSpec sp = FlightSpec.arc(school, FlightSpec.Tier.MID, 2.2F, 4.4F, 3.5F, 9, 3F, 12, 6, tilt);
	Vec3 forward = dir.normalize();
	from = ForwardArcAim.frontOrigin(caster, from);
	shot(level, caster, sp, from, forward, 1F, 24D, damage,
			p -> Bursts.hit(level, caster, p, 2.4D, damage * 0.6F));
	sounds(level, sp, from, false);
	return true;
}

/**
 * The weapon arc: like {@link #arcFor}, but the landing splash spares what the
 * projectile already cut and gravity arcs also pull the crowd in. Returns
 * false and spawns nothing when an argument is missing or {@code dir} is zero.
 */
public static boolean weaponArcFor(ServerLevel level, LivingEntity caster, String key, Vec3 from,
	Vec3 dir, float roll, float damage)
{
	if (level == null || caster == null || from == null || dir == null || dir.lengthSqr() < 1.0e-6)
	{
		return false;
	}
	School school = schoolByKey(key);
	float tilt = (float) -Math.toRadians(90D - (Float.isNaN(roll) ? 0F : roll));
	FlightSpec spec = FlightSpec.arc(school, FlightSpec.Tier.MID, 2.2F, 4.4F,
		3.5F, 9, 3F, 12, 6, tilt);
	Vec3 forward = dir.normalize();
	from = ForwardArcAim.frontOrigin(caster, from);
	shotWithImpact(level, caster, spec, from, forward, 1F, 24D, damage,
		(body, at) -> weaponLanding(level, caster, school, body, at,
			2.4D, damage * 0.6F));
	sounds(level, spec, from, false);
	return true;
}

/**
 * Always 1.4x the chosen spear, the same scaling spearFor applies for string keys.
 */
public static FlightSpec weaponSpearSpec(School school, boolean big)
{
	FlightSpec sp = big ? spearBig(school) : spear(school);
	float scale = 1.4F;
	return new FlightSpec(sp.school(), sp.tier(), sp.L() * scale, sp.bodyL() * scale,
		sp.rw() * scale, sp.ribbon(), sp.trail(), sp.burst(), sp.rays(),
		sp.smokeMul(), sp.pool(), sp.pillar(), sp.after(), sp.afterburn(),
		sp.shatter(), sp.figure(), sp.tilt(), sp.roll(), sp.sx(),
		sp.streak(), sp.fxFire(), sp.size() * scale);
}

public static boolean weaponSpearFor(ServerLevel level, LivingEntity caster, String key, Vec3 from,
	Vec3 dir, float speed, double range, float damage, double blast, boolean big)
{
	if (level == null || caster == null || from == null || dir == null || dir.lengthSqr() < 1.0e-6)
	{
		return false;
	}
	School school = schoolByKey(key);
	FlightSpec sp = weaponSpearSpec(school, big);
	// Unlike spearFor, this does not call shot; the landing goes to weaponLanding with the
	// projectile body.
	shotWithImpact(level, caster, sp, from, dir.normalize(), speed, range, damage,
		(body, at) -> weaponLanding(level, caster, school, body, at, blast, damage * 0.5F));
	Sfx.moment(level, from, family(school), Sfx.Moment.THRUST, big ? 1.3F : 1.1F);
	return true;
}

private static void weaponLanding(ServerLevel level, LivingEntity caster, School school,
	SurgeEntity body, Vec3 at, double radius, float splashDamage)
{
	// Entities the projectile has already cut are left out of the splash, so they are not hit
	// twice.
	Bursts.hitExcept(level, caster, at, radius, splashDamage, body::hasCut);
	if (school == School.GRAVITY)
	{
		// The gravity pull has a fixed radius of 4 and strength 0.6, whatever the splash radius.
		Bursts.pullIn(level, caster, at, 4D, 0.6D);
	}
}

public static void burst(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir)
{
	FlightPacket.landing(level, spec, at, dir, false);
}

public static void sounds(ServerLevel level, FlightSpec spec, Vec3 at, boolean landing)
{
	Sfx.moment(level, at, family(spec.school()), landing ? Sfx.Moment.LAND : Sfx.Moment.LAUNCH);
}

public static Sfx.Family family(School school)
{
	// Chosen by the school's art. ROT shares the POISON family, and any art not listed, such as
	// wind or glint, falls back to GLINT.
	return switch (school.art)
	{
		case FIRE -> Sfx.Family.FIRE;
		case FROST -> Sfx.Family.FROST;
		case HOLY -> Sfx.Family.HOLY;
		case LIGHTNING -> Sfx.Family.LIGHTNING;
		case GRAVITY -> Sfx.Family.GRAVITY;
		case DARK -> Sfx.Family.DARK;
		case BLOOD -> Sfx.Family.BLOOD;
		case POISON, ROT -> Sfx.Family.POISON;
		default -> Sfx.Family.GLINT;
	};
}
}
