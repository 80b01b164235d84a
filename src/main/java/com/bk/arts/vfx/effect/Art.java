/*
 * Maps each named art to a cast routine that turns a caster, a target point and a damage figure
 * into particles, sounds, hits and healing on the server. Some constants hand a SkillFx spec to a
 * field, storm or ring helper. Others build a Spectacle timeline whose tick-keyed callbacks call
 * the Bursts kit through a per-cast context c and finish with play(). The rest forward to a
 * sibling constant or to a shared helper below: ground-snapped vortex rings, meteor impact and
 * aftermath, spear shots, blade waves and travelling waves. Those helpers read the colour and
 * tuning constants at the bottom, so changing a constant there changes every art that reads it.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.VortexStats;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SurgeBody;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A named, composed, animated effect, built on the {@link Bursts} kit and the
 * {@link Spectacle} timeline.
 */
public enum Art {

	/** A gravity field with rings of deepslate shards bursting out around the caster. */
	SUNDERING {
		// One gravity spec drives the field; the shard rings take a block id instead. shardRing
		// gets a snapshot of caster.position() taken now, while shardRingAt is handed the caster
		// entity itself plus an extra leading 14.
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.LARGE, 1.3F, 16, 6);
			// Only the field is given damage here, 60% of the cast damage; the two shard calls
			// take no damage argument.
			SkillFx.field(level, caster, sp, 0, 44, 3.5F, 1.2F, 2.0F, 0F, damage * 0.6F, 3.5, true);
			SkillFx.shardRing(level, caster.position(), 12, 2.2, 0.8F, 16, "minecraft:deepslate", true);
			SkillFx.shardRingAt(level, caster, 14, 12, 3.4, 1.2F, 16, "minecraft:deepslate", true);
		}
	},

	/** Deepslate shards rise in three widening rings around a gravity field. */
	UPHEAVAL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.LARGE, 1.3F, 16, 6);
			// UPHEAVAL scales the field to 50% of the cast damage, against SUNDERING's 60%.
			SkillFx.field(level, caster, sp, 0, 56, 4.5F, 1.0F, 3.0F, 0F, damage * 0.5F, 4.0, true);
			// The three shard calls grow their double argument 1.8, 2.9, 4.0 and their float
			// argument 0.6, 0.9, 1.2, while the two later calls carry leading 14 and 28.
			SkillFx.shardRing(level, caster.position(), 10, 1.8, 0.6F, 18, "minecraft:deepslate", true);
			SkillFx.shardRingAt(level, caster, 14, 10, 2.9, 0.9F, 18, "minecraft:deepslate", true);
			SkillFx.shardRingAt(level, caster, 28, 10, 4.0, 1.2F, 18, "minecraft:deepslate", true);
		}
	},

	/**
	 * Reaper's scythe, timelined into stages: a dark core opens, random slashes
	 * storm the area, then a three-cut finale bursts outward.
	 */
	DESTINED_DEATH {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// The timeline has four stages keyed by tick: the opening at 0, a repeated slash storm
			// from tick 2, the finale at 30 and a lingering spore disc from tick 32. Every
			// callback reads level, caster, target and damage from the context c that Spectacle.at
			// binds.
			Spectacle.at(level, caster, at, damage)

				.on(0, c -> {
					Bursts.darkCore(c.level(), c.up(1.3), 0.15, 0.9, DEATH_BLACK, 30);
					Bursts.cracks(c.level(), c.at(), 6.5, DEATH_RED, 36, false);
					Bursts.flash(c.level(), c.up(1.3), 2.6, 0.0, DEATH_BRIGHT, 5);
					c.sound(SoundEvents.WITHER_SHOOT, 1.2F, 0.5F);
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.4F, 0.6F);
				})

				.repeat(2, 14, 2, (c, step) -> {
					// Two random slashes per step: yaw anywhere in 0 to 360, roll in −75 to 75,
					// radius 3.4 to just under 6.2 blocks, and height 1.1 ± 0.7 above the target.
					// The first of each pair uses the bright colour and the second the red one.
					for (int i = 0; i < 2; i++) {
						var yaw = c.level().random.nextFloat() * 360F;
						var roll = -75F + c.level().random.nextFloat() * 150F;
						var r = 3.4 + c.level().random.nextDouble() * 2.8;
						var p = c.up(1.1 + (c.level().random.nextDouble() - 0.5) * 1.4);
						Bursts.slash(c.level(), p, r, 1.3F, yaw, roll,
							i == 0 ? DEATH_BRIGHT : DEATH_RED, 7);
						// The ink spread follows the slash radius, so r = 4.0 spreads 1.4 blocks
						// sideways and a wider slash leaves a wider smear.
						VfxDensity.send(c.level(), ParticleTypes.SQUID_INK, p.x, p.y, p.z, 5, r * 0.35, 0.45, r * 0.35, 0.015);
					}
					VfxDensity.send(c.level(), ParticleTypes.CRIMSON_SPORE, c.at().x, c.at().y + 1.0, c.at().z, 6, 2.2, 1.0, 2.2, 0.02);
					// Every storm step hits within 5.8 blocks for 13% of the damage, so the
					// storm's total grows with the step count passed to repeat.
					Bursts.hit(c.level(), c.caster(), c.at(), 5.8, c.damage() * 0.13F);
					// The sweep pitch is re-rolled every step, between 1.1 and 1.6, so consecutive
					// cuts do not sound identical.
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.9F, 1.1F + c.level().random.nextFloat() * 0.5F);
				})

				.on(30, c -> {
					// The finale fan is fixed, not random: yaw 0, 62 and 124 degrees paired with
					// roll −62, 0 and 62, giving a symmetric three-cut burst.
					for (int i = 0; i < 3; i++) {
						Bursts.slash(c.level(), c.up(1.3), 9.0, 2.2F, i * 62F, -62F + i * 62F, DEATH_BRIGHT, 13);
					}
					Bursts.flash(c.level(), c.up(1.3), 12.0, 0.0, 0xFFFFFF, 6);
					Bursts.shockRing(c.level(), c.at(), 0.5, 12.0, DEATH_RED, 2.4F, 16);
					Bursts.roughRing(c.level(), c.at(), 0.5, 7.5, DEATH_BLACK, 2.0F, 19);
					Bursts.sphere(c.level(), c.up(1.4), 1.6, ParticleTypes.SQUID_INK, 70, 0.9);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 10.0, 1.1, 0.5);
					// The knockout at radius 10 runs just before this area hit; both are centred
					// on the target.
					c.hit(10.0, 1.0F);
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.3F, 0.7F);
					c.sound(SoundEvents.WITHER_BREAK_BLOCK, 1.4F, 0.5F);
				})

				.repeat(32, 5, 3, (c, step) ->
					Bursts.disc(c.level(), c.at(), 9.0, ParticleTypes.CRIMSON_SPORE, 20, 0.05))
				.play();
		}
	},

	/** Anchors the foe in a singularity that crushes inward. */
	GRAVITY_WELL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// The field here gets a higher damage share, 90%, and false as its last flag, unlike
			// the two shard arts above.
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.LARGE, 1.4F, 20, 8);
			SkillFx.field(level, caster, sp, 1, 48, 3.2F, 1.4F, 0F, 0F, damage * 0.9F, 3.5, false);
		}
	},

	/** The area rips open beneath the target — space folds in, then slices apart. */
	RIFT {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// The HUGE spec is reused for the field, the landing at tick 22 and the surge ring, so
			// all three share school, tier and sizing.
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.HUGE, 3.4F, 56, 18);
			SkillFx.field(level, caster, sp, 2, 40, 5.5F, 3.0F, 22F, 0F, damage * 1.6F, 7.0, true);
			// g keeps the target's x and z but takes its y from Bursts.groundNear, probed from
			// half a block above the target, so the landing is placed at the height groundNear
			// returns.
			var g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			// Only the landing and its explosion sound are timelined. field above and surgeRing
			// below are called directly while cast runs, outside this Spectacle.
			Spectacle.at(level, caster, g, damage)
				.on(22, c -> {
					// The landing sits one block above g and faces straight up; the explosion
					// sound plays at g itself.
					FlightPacket.landing(level, sp, g.add(0, 1, 0), new Vec3(0, 1, 0), false);
					Sfx.play(level, g.x, g.y, g.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0F, 0.5F);
				})
				.play();
			SkillFx.surgeRing(level, caster, sp, 28, 12, 6.5, 1.3F, damage * 0.4F, 2.4);
		}
	},

	/** Amethyst stars fall one after another around the target, then a great shard drops on its centre. */
	STARFALL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage).thin(HEAVY_THIN)
				.on(0, c -> {
					Bursts.disc(c.level(), c.at(), 6.0, ParticleTypes.PORTAL, 40, 0.4);
					c.sound(SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.3F, 0.7F);
				})
				.repeat(2, 18, 1, (c, i) -> {
					// Each step i carries three frames per star: star = i / 3 and frame = i % 3.
					// For example, step 7 is star 2, frame 1, and step 8 lands star 2.
					int star = i / 3;
					int frame = i % 3;
					double ang = star * 2.39996; // golden angle
					// The landing distance cycles with star % 3: 2.5, 4.3 and 6.1 blocks. Combined
					// with the golden-angle turn, the stars spread around the target without
					// lining up.
					double dist = 2.5 + (star % 3) * 1.8;
					Vec3 p = c.at().add(Math.cos(ang) * dist, 0, Math.sin(ang) * dist);
					if (frame < 2) {
						// the first two frames show the star falling from the sky; the third lands it
						Vec3 sky = p.add(0, 12.5 - frame * 6.0, 0);
						Bursts.floatingShard(c.level(), sky, "minecraft:amethyst_block",
							1.1F, star * 47 + frame * 31, 1, 0, 2);
						Bursts.core(c.level(), sky, 0.6, 1.0, ENDER_BRIGHT, 3);
						VfxDensity.send(c.level(), ParticleTypes.PORTAL, sky.x, sky.y, sky.z, 6, 0.3, 0.5, 0.3, 0.4);
						// return ends only this step's callback, so the pillar, rings, hit and
						// sounds below run only on frame 2.
						return;
					}
					Bursts.pillar(c.level(), p, 0.8, 13.0, ENDER_BRIGHT, 8);
					Bursts.flash(c.level(), p.add(0, 0.8, 0), 3.5, 0.8, ENDER_MID, 5);
					Bursts.shockRing(c.level(), p, 0.3, 3.0, ENDER_MID, 1.0F, 8);
					Bursts.darkCore(c.level(), p.add(0, 0.4, 0), 1.6, 0.1, 0x120A22, 9);
					Bursts.sphere(c.level(), p.add(0, 0.5, 0), 0.4, ParticleTypes.REVERSE_PORTAL, 26, 0.9);
					Bursts.disc(c.level(), p, 1.5, ParticleTypes.PORTAL, 20, 0.5);
					// Each landed star hits within 2.8 blocks of its own point for 35% of the
					// damage, not at the target centre.
					Bursts.hit(c.level(), c.caster(), p, 2.8, c.damage() * 0.35F);
					c.sound(SoundEvents.AMETHYST_BLOCK_BREAK, 1.2F, 0.7F);
					c.sound(SoundEvents.ENDERMAN_TELEPORT, 0.9F, 0.8F + c.level().random.nextFloat() * 0.4F);
				})
				// The great shard drops from the sky over three frames.
				.repeat(30, 3, 1, (c, f) -> {
					// The great shard's height drops 4.5 per frame: f = 0 gives 15 blocks above
					// the target, f = 2 gives 6.
					Vec3 sky = c.up(15 - f * 4.5);
					Bursts.floatingShard(c.level(), sky, "minecraft:budding_amethyst",
						2.0F, f * 53, 1, 0, 2);
					Bursts.core(c.level(), sky, 1.0, 1.8, ENDER_BRIGHT, 3);
					VfxDensity.send(c.level(), ParticleTypes.PORTAL, sky.x, sky.y, sky.z, 14, 0.5, 0.7, 0.5, 0.5);
				})
				.on(34, c -> {
					Bursts.pillar(c.level(), c.at(), 1.6, 18.0, ENDER_BRIGHT, 14);
					Bursts.flash(c.level(), c.up(1.2), 9.0, 1.2, 0xFFFFFF, 6);
					Bursts.shockRing(c.level(), c.at(), 0.5, 9.0, ENDER_MID, 2.2F, 14);
					Bursts.cracks(c.level(), c.at(), 7.0, ENDER_BRIGHT, 30, true);
					for (int i = 0; i < 6; i++) {
						// Six side pillars sit 3.6 blocks out, 60 degrees apart, with the whole
						// ring turned by 0.4 radians.
						double a = i / 6.0 * Math.PI * 2 + 0.4;
						Vec3 p = c.at().add(Math.cos(a) * 3.6, 0, Math.sin(a) * 3.6);
						Bursts.pillar(c.level(), p, 0.4, 9.0, ENDER_MID, 12);
					}
					Bursts.sphere(c.level(), c.up(1.5), 1.5, ParticleTypes.PORTAL, 70, 0.8);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 7.0, 0.9, 0.5);
					// The closing hit follows the knockout at radius 7, matching the main pillar's
					// centre.
					c.hit(7.5, 1.0F);
					c.sound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.6F, 0.5F);
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.3F, 0.9F);
				})
				.play();
		}
	},

	/** A fire landing erupts at the ground point, with rising slabs and two surge rings. */
	IMMOLATION {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// The fire spec is built from FlightSpec.fire rather than SkillFx.spec so that
			// withPool, withPillar and withAfter can extend it. The two surge rings reuse this
			// same spec.
			var sp = FlightSpec.fire(FlightSpec.Tier.HUGE, 3.2F, 0.9F, 0, 0F, 56, 16)
				.withPool(5.2F).withPillar(6.0F).withAfter(1.2F, 16);
			var g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			// The landing and the hit share the point 0.6 above ground, and the landing faces
			// straight up.
			FlightPacket.landing(level, sp, g.add(0, 0.6, 0), new Vec3(0, 1, 0), false);
			Bursts.hit(level, caster, g.add(0, 0.6, 0), 7.0, damage * 1.6F);
			// slabRing is centred on the ground point g itself, not the raised hit point.
			SkillFx.slabRing(level, g, 9, 3.2, 1.8F, 14);
			Sfx.play(level, g.x, g.y, g.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.0F, 0.55F);
			Sfx.play(level, g.x, g.y, g.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.6F, 0.5F);
			// The two surge rings differ in their leading argument, 6 then 14, and in damage, 40%
			// then 30% of the cast damage.
			SkillFx.surgeRing(level, caster, sp, 6, 10, 4.6, 1.3F, damage * 0.4F, 2.2);
			SkillFx.surgeRing(level, caster, sp, 14, 14, 7.0, 1.1F, damage * 0.3F, 2.0);
		}
	},

	/** A meteor's impact and aftermath at the ground point, without the fall. */
	PYRE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// PYRE reuses METEOR's impact and aftermath at scale 1.2 with no falling phase. The
			// impact fires at tick 0 on the ground-snapped point g, while METEOR uses scale 1.0 at
			// a point ahead of the caster.
			var g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			// the meteor's impact and aftermath, at a larger scale
			Spectacle.at(level, caster, g, damage).thin(HEAVY_THIN)
				.on(0, c -> meteorImpact(c, g, 1.2F))
				.repeat(2, 10, 2, (c, step) -> meteorAftermath(c, g, step, 1.2F))
				.play();
		}
	},

	/** A molten rock falls ahead of the caster and craters the ground. */
	METEOR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage).thin(HEAVY_THIN)
				.on(0, c -> c.sound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.4F, 0.6F))
				.repeat(8, 8, 1, (c, step) -> {
					// c.ahead(4.0) is called afresh in each fall step and again in the impact and
					// aftermath callbacks, rather than being computed once and stored.
					Vec3 target = c.ahead(4.0);
					// The rock starts 17 blocks above the aim point and drops 2.1 per step while
					// drifting 0.15 along x. For example, step 4 sits at height 8.6 and x offset
					// 0.6.
					double h = 17.0 - step * 2.1;
					Vec3 p = target.add(step * 0.15, h, 0);
					Bursts.floatingShard(c.level(), p, "minecraft:magma_block", 1.8F, step * 41F, 1, 0, 2);
					Bursts.core(c.level(), p, 1.0, 1.6, FIRE_HOT, 4);
					VfxDensity.send(c.level(), ParticleTypes.FLAME, p.x, p.y, p.z, 0, 0.0, 0.35, 0.0, 1.0);
					VfxDensity.send(c.level(), ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.6, p.z, 2, 0.3, 0.3, 0.3, 0.01);
					// The blaze whoosh plays once, mid-fall at step 4, not on every step.
					if (step == 4) {
						c.sound(SoundEvents.BLAZE_SHOOT, 1.5F, 0.5F);
					}
				})
				.on(16, c -> meteorImpact(c, c.ahead(4.0), 1.0F))
				.repeat(18, 10, 2, (c, step) -> meteorAftermath(c, c.ahead(4.0), step, 1.0F))
				.play();
		}
	},

	/** A frost field bursts, followed by a shard storm. */
	GLACIAL_BURST {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.FROST, FlightSpec.Tier.LARGE, 1.4F, 16, 8);
			// The field takes 80% of the cast damage and the storm that follows 20%, both built
			// from one frost spec.
			SkillFx.field(level, caster, sp, 0, 18, 3.0F, 1.3F, 1F, 0F, damage * 0.8F, 4.0, false);
			SkillFx.storm(level, caster, sp, 40, 2.2F, 3.4F, 0F, 14, 0.5F, damage * 0.2F);
		}
	},

	/** Casts no effect. */
	HOARFROST {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
		}
	},

	/** A lightning field strikes around the target. */
	THUNDERCALL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.LIGHTNING, FlightSpec.Tier.LARGE, 1.4F, 24, 12);
			// THUNDERCALL gives its field 120% of the cast damage, the largest share among the
			// plain field arts here.
			SkillFx.field(level, caster, sp, 2, 44, 5.0F, 1.6F, 30F, 0F, damage * 1.2F, 4.0, false);
		}
	},

	/** Thunderheads gather, bolts rain across the area, then a ring of bolts strikes the centre. */
	STORMCALL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage).thin(HEAVY_THIN)
				.on(0, c -> {
					// Two dozen smoke puffs gather 9 blocks above the target. The distance is
					// uniform in radius up to 7, so the puffs bunch toward the centre rather than
					// spreading evenly over the disc.
					for (int i = 0; i < 24; i++) {
						double ang = c.level().random.nextDouble() * Math.PI * 2, dist = c.level().random.nextDouble() * 7;
						VfxDensity.send(c.level(), ParticleTypes.LARGE_SMOKE, c.at().x + Math.cos(ang) * dist, c.at().y + 9, c.at().z + Math.sin(ang) * dist, 2, 0.6, 0.2, 0.6, 0.005);
					}
					c.sound(SoundEvents.TRIDENT_THUNDER, 1.2F, 0.7F);
				})
				.repeat(5, 12, 2, (c, step) -> {
					// A third of the strikes seek a living foe
					List<LivingEntity> targets = Bursts.targets(c.level(), c.caster(), c.at(), 8.0);
					Vec3 strike;
					// Only steps 2, 5, 8 and 11 can seek a foe, and only when someone is within 8
					// blocks. Otherwise the strike falls back to the spiral point below.
					if (step % 3 == 2 && !targets.isEmpty()) {
						strike = targets.get(c.level().random.nextInt(targets.size())).position();
					} else {
						// The spiral turns 1.1 radians per step while its distance grows 6.5/11
						// blocks per step from 2.0. For example, step 11 lands 8.5 blocks out.
						double ang = step * 1.1, dist = 2.0 + step / 11.0 * 6.5;
						strike = c.at().add(Math.cos(ang) * dist, 0, Math.sin(ang) * dist);
					}
					Bursts.bolt(c.level(), strike);
					Bursts.shockRing(c.level(), strike, 0.3, 3.0, BOLT_PALE, 1.0F, 8);
					VfxDensity.send(c.level(), ParticleTypes.ELECTRIC_SPARK, strike.x, strike.y + 0.5, strike.z, 20, 0.6, 0.6, 0.6, 0.25);
					// Each strike hits within 3 blocks of wherever it landed for 35% of the
					// damage.
					Bursts.hit(c.level(), c.caster(), strike, 3.0, c.damage() * 0.35F);
				})
				.on(30, c -> {
					// The finale rings five bolts 3.2 blocks out, 72 degrees apart, then adds one
					// at the centre.
					for (int i = 0; i < 5; i++) {
						double a = i / 5.0 * Math.PI * 2;
						Bursts.bolt(c.level(), c.at().add(Math.cos(a) * 3.2, 0, Math.sin(a) * 3.2));
					}
					Bursts.bolt(c.level(), c.at());
					Bursts.flash(c.level(), c.up(1.0), 11.0, 1.0, 0xFFFFFF, 5);
					Bursts.shockRing(c.level(), c.at(), 0.5, 10.0, BOLT_MID, 2.0F, 12);
					Bursts.sphere(c.level(), c.up(1.0), 2.0, ParticleTypes.ELECTRIC_SPARK, 90, 0.8);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 8.0, 0.8, 0.4);
					c.hit(8.0, 0.8F);
				})
				.play();
		}
	},

	/** Rings of light close in, then a holy shaft falls and keeps burning the undead. */
	JUDGEMENT {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage).thin(HEAVY_THIN)
				.on(0, c -> {
					// The opening ring of end rods is 7 blocks wide; the repeat below narrows it
					// step by step.
					Bursts.ring(c.level(), c.at(), 7.0, ParticleTypes.END_ROD,
						1.2, -0.45, 0.25);
					Bursts.core(c.level(), c.up(2.2), 0.2, 1.0, HOLY_PALE, 15);
					c.sound(SoundEvents.BEACON_ACTIVATE, 1.3F, 1.2F);
				})
				.repeat(2, 6, 2, (c, step) -> {
					// The ring narrows 0.7 per step from 6.5 while the core above climbs 0.35 and
					// swells 0.16 per step, so the light tightens and rises before the shaft
					// falls.
					Bursts.ring(c.level(), c.at(), 6.5 - step * 0.7, ParticleTypes.END_ROD,
						1.4, -0.16, 0.3);
					Bursts.core(c.level(), c.up(2.2 + step * 0.35),
						0.3, 1.0 + step * 0.16, HOLY_PALE, 8);
				})
				.on(14, c -> {
					Bursts.flash(c.level(), c.up(1.4), 16.0, 1.4, 0xFFFFFF, 6);
					Bursts.cracks(c.level(), c.at(), 8.0, HOLY_GOLD, 34, false);
					Bursts.shaft(c.level(), c.at(), 1.5, 30.0, HOLY_PALE, 34);
					// Three gold side shafts sit 4.2 blocks out, 120 degrees apart, turned by 0.5
					// radians.
					for (int i = 0; i < 3; i++) {
						double a = i / 3.0 * Math.PI * 2 + 0.5;
						Vec3 p = c.at().add(Math.cos(a) * 4.2, 0, Math.sin(a) * 4.2);
						Bursts.shaft(c.level(), p, 0.55, 18.0, HOLY_GOLD, 30);
						Bursts.shockRing(c.level(), p, 0.2, 2.6, HOLY_PALE, 1.0F, 10);
					}
					Bursts.shockRing(c.level(), c.at(), 0.6, 12.0, HOLY_PALE, 2.6F, 16);
					Bursts.dome(c.level(), c.at(), 0.5, 9.0, HOLY_GOLD, 0.75F, 20);
					Bursts.sphere(c.level(), c.up(2.0), 2.0, ParticleTypes.END_ROD, 90, 0.7);
					c.hit(10.0, 1.0F);
					c.sound(SoundEvents.BEACON_POWER_SELECT, 1.7F, 0.8F);
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.2F, 1.5F);
				})
				.repeat(16, 8, 3, (c, step) -> {
					Bursts.disc(c.level(), c.at(), 8.0, ParticleTypes.END_ROD, 16, 0.22);
					for (LivingEntity e : Bursts.targets(c.level(), c.caster(), c.at(), 8.0)) {
						if (e.isInvertedHealAndHarm()) {
							// Zeroing invulnerableTime clears the hurt cooldown. Without it, this
							// 18% tick could be dropped for a foe the shaft or a previous step had
							// just hit.
							e.invulnerableTime = 0;
							e.hurt(Bursts.damage(c.caster()), c.damage() * 0.18F);
						}
					}
				})
				.play();
		}
	},

	/** A holy field settles over the target. */
	SANCTIFY {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.HOLY, FlightSpec.Tier.LARGE, 1.3F, 16, 8);
			// SANCTIFY uses the same spec shape as SUNDERING's gravity field but in the holy
			// school, with an 80% damage share.
			SkillFx.field(level, caster, sp, 0, 36, 3.0F, 1.4F, 1F, 0F, damage * 0.8F, 3.5, false);
		}
	},

	/** Amethyst spikes march out ahead of the caster and burst at the end of the line. */
	MOONLIGHT {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					Bursts.flash(c.level(), c.up(1.2), 3.0, 1.2, MOON_PALE, 6);
					// The halo is tilted by the caster's yaw, so it faces the direction the spikes
					// will march.
					Bursts.halo(c.level(), c.up(1.2), 1.5, 2.5, c.yaw(), MOON_MID, 0.8F, 8);
					c.sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.4F, 0.7F);
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.3F, 0.6F);
				})
				.repeat(3, 12, 1, (c, step) -> {
					// Spike rows start 1.5 blocks ahead and step 1.5 further each time, while s
					// shrinks 5% per step. For example, step 10 stands 16.5 blocks out at half
					// scale.
					Vec3 top = c.ahead(1.5 + step * 1.5);
					float s = 1F - step * 0.05F;
					Bursts.spikeRow(c.level(), top, c.yaw(), 2.6, 5,
						"minecraft:amethyst_block", 0.7F * s, 1.6F * s, 1, 3, 5);
					Bursts.flash(c.level(), top.add(0, 1.2, 0), 3.4 * s, 1.2, MOON_PALE, 5);
					Bursts.shockRing(c.level(), top, 0.4, 2.4, MOON_MID, 0.9F, 7);
					VfxDensity.send(c.level(), ParticleTypes.SWEEP_ATTACK, top.x, top.y + 1, top.z, 1, 0.4, 0.2, 0.4, 0.0);
					VfxDensity.send(c.level(), ParticleTypes.END_ROD, top.x, top.y + 1, top.z, 3, 0.6, 0.5, 0.6, 0.02);
					// Every row hits within 2.6 blocks of its own point for 40% of the damage.
					Bursts.hit(c.level(), c.caster(), top, 2.6, c.damage() * 0.4F);
					c.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 1.2F + step * 0.04F);
				})
				.on(16, c -> {
					// The final burst sits 19 blocks ahead, past the marching rows, and deals 60%
					// within 4.2 blocks.
					Vec3 end = c.ahead(19.0);
					Bursts.flash(c.level(), end.add(0, 1.2, 0), 7.0, 1.2, 0xFFFFFF, 6);
					Bursts.shockRing(c.level(), end, 0.5, 5.0, MOON_MID, 1.6F, 12);
					Bursts.spikeRow(c.level(), end, c.yaw(), 3.8, 9,
						"minecraft:amethyst_block", 1.5F, 2.9F, 2, 9, 7);
					Bursts.sphere(c.level(), end.add(0, 1.2, 0), 1.5, ParticleTypes.END_ROD, 50, 0.7);
					Bursts.hit(c.level(), c.caster(), end, 4.2, c.damage() * 0.6F);
					c.sound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.5F, 0.6F);
				})
				.play();
		}
	},

	/** A blood field around the target while the caster heals. */
	BLOODLETTING {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.BLOOD, FlightSpec.Tier.MID, 1.0F, 12, 4);
			// The field deals 35% of the damage; the heal runs as a separate timeline.
			SkillFx.field(level, caster, sp, 3, 44, 3.0F, 1.2F, 9F, 4F, damage * 0.35F, 3.0, false);
			// A second Spectacle at the caster's position with zero damage serves only as a timer.
			// Its callback ignores c and heals the captured caster by 1.5 each step.
			Spectacle.at(level, caster, caster.position(), 0)
				.repeat(0, 4, 9, (c, k) -> caster.heal(1.5F))
				.play();
		}
	},
	/** A dark field rises around the target. */
	AWAKENING {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.DARK, FlightSpec.Tier.LARGE, 1.2F, 14, 4);
			// AWAKENING shares DIRGE's dark spec but uses a shorter, narrower field with a 50%
			// share.
			SkillFx.field(level, caster, sp, 3, 40, 3.0F, 1.4F, 10F, 3F, damage * 0.5F, 4.0, false);
		}
	},

	/** A stone avalanche rolls out ahead: spikes, dust, crackle, knockback. */
	STONE_TIDE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					Bursts.cracks(c.level(), c.at(), 5.0, DUST_HOT, 30, false);
					Bursts.shockRing(c.level(), c.at(), 0.5, 4.0, DUST_PALE, 1.4F, 9);
					c.sound(SoundEvents.DEEPSLATE_BREAK, 1.4F, 0.5F);
				})
				.repeat(2, 13, 1, (c, step) -> {
					// Spikes start 2 blocks ahead and advance 1.6 per step while growing 10%
					// larger. Steps 0, 3, 6, 9 and 12 use deepslate and the rest stone.
					Vec3 top = c.ahead(2.0 + step * 1.6);
					float scale = 1F + step * 0.1F;
					Bursts.spikeRow(c.level(), top, c.yaw(), 2.2 + step * 0.22, 7,
						step % 3 == 0 ? "minecraft:deepslate" : "minecraft:stone",
						0.8F * scale, 2.0F * scale, 3, 10, 6);
					Bursts.shatter(c.level(), top, 2.6, 12, 0.35);
					VfxDensity.send(c.level(), ParticleTypes.CLOUD, top.x, top.y + 0.5, top.z, 6, 1.4, 0.3, 1.4, 0.02);
					// Each row hits for 14% within 3 blocks, then knocks back from the same point.
					Bursts.hit(c.level(), c.caster(), top, 3.0, c.damage() * 0.14F);
					Bursts.knockOut(c.level(), c.caster(), top, 3.0, 0.5, 0.35);
					c.sound(SoundEvents.STONE_BREAK, 0.9F, 0.85F - step * 0.02F);
				})
				.on(16, c -> {
					// The finish lands 22 blocks ahead and is the only hit in this art that deals
					// the full damage.
					Vec3 end = c.ahead(22.0);
					Bursts.flash(c.level(), end.add(0, 1.0, 0), 8.0, 1.0, DUST_HOT, 6);
					Bursts.spikeRow(c.level(), end, c.yaw(), 5.5, 9,
						"minecraft:deepslate", 3.0F, 5.0F, 5, 22, 9);
					Bursts.shockRing(c.level(), end, 1.0, 10.0, DUST_PALE, 2.6F, 15);
					Bursts.shatter(c.level(), end, 8.0, 70, 0.6);
					Bursts.knockOut(c.level(), c.caster(), end, 8.0, 1.2, 0.6);
					Bursts.hit(c.level(), c.caster(), end, 8.0, c.damage());
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.6F, 0.45F);
					c.sound(SoundEvents.DEEPSLATE_BREAK, 1.6F, 0.4F);
				})
				.play();
		}
	},

	/** Pairs of light shafts spiral inward, then a great shaft falls on the centre. */
	HALO_FALL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					// The frost-style spread is drawn in the holy gold colour, 10 blocks wide,
					// before any shafts fall.
					Bursts.frost(c.level(), c.at(), 10.0, HOLY_GOLD, 60);
					Bursts.ring(c.level(), c.at(), 11.0, ParticleTypes.END_ROD, 1.0, -0.3, 0.25);
					c.sound(SoundEvents.BEACON_ACTIVATE, 1.3F, 1.0F);
				})
				.repeat(4, 4, 5, (c, round) -> {
					// The pair's radius closes in 2.6 per round, so rounds 0 to 3 land at 10.5,
					// 7.9, 5.3 and 2.7 blocks.
					double r = 10.5 - round * 2.6;
					for (int i = 0; i < 2; i++) {
						// The two shafts of a round sit opposite each other, π apart, and the pair
						// turns 0.9 radians each round, tracing the inward spiral.
						double a = round * 0.9 + i * Math.PI;
						Vec3 p = c.at().add(Math.cos(a) * r, 0, Math.sin(a) * r);
						Bursts.shaft(c.level(), p, 0.7, 20.0, HOLY_GOLD, 22);
						Bursts.flash(c.level(), p.add(0, 1.0, 0), 4.5, 1.0, HOLY_PALE, 5);
						Bursts.shockRing(c.level(), p, 0.2, 3.4, HOLY_PALE, 1.2F, 11);
						// Each shaft hits within 3.4 blocks for half the damage, so a foe caught
						// by both shafts of a round takes both hits.
						Bursts.hit(c.level(), c.caster(), p, 3.4, c.damage() * 0.5F);
					}
					// The bell pitch rises 0.1 per round, from 0.9 upward, as the spiral tightens.
					c.sound(SoundEvents.BEACON_POWER_SELECT, 1.3F, 0.9F + round * 0.1F);
				})
				.on(26, c -> {
					Bursts.shaft(c.level(), c.at(), 1.8, 34.0, HOLY_PALE, 30);
					Bursts.flash(c.level(), c.up(1.4), 15.0, 1.4, 0xFFFFFF, 6);
					Bursts.dome(c.level(), c.at(), 0.5, 10.0, HOLY_GOLD, 0.8F, 20);
					Bursts.shockRing(c.level(), c.at(), 0.6, 13.0, HOLY_PALE, 2.6F, 16);
					Bursts.sphere(c.level(), c.up(2.0), 2.0, ParticleTypes.END_ROD, 80, 0.8);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 10.0, 1.0, 0.5);
					c.hit(10.0, 1.0F);
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.3F, 1.4F);
				})
				.play();
		}
	},

	/** A blood field hangs over the target while the caster heals. */
	BLOOD_MOON {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.BLOOD, FlightSpec.Tier.HUGE, 1.6F, 24, 10);
			SkillFx.field(level, caster, sp, 4, 56, 3.5F, 1.5F, 3.6F, 0F, damage * 0.8F, 3.5, false);
			// the caster heals in small, steady steps
			Spectacle.at(level, caster, caster.position(), 0)
				.repeat(4, 7, 6, (c, k) -> caster.heal(1.0F))
				.play();
		}
	},

	/** A dark field drags at the foe. */
	ABYSS_GRASP {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.DARK, FlightSpec.Tier.LARGE, 1.4F, 20, 8);
			SkillFx.field(level, caster, sp, 1, 50, 3.4F, 1.4F, 0F, 0F, damage * 0.9F, 3.5, false);
		}
	},

	/** One black stroke falls early; the full fan follows and the ground answers. */
	SEVER {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					Bursts.darkCore(c.level(), c.up(1.3), 0.1, 0.7, DEATH_BLACK, 22);
					c.sound(SoundEvents.WITHER_SHOOT, 1.1F, 0.45F);
				})
				// the first stroke lands before the fan
				.on(6, c -> {
					// The first stroke follows the caster's yaw with a slight 12-degree roll and
					// deals 90% within 9 blocks on its own.
					Bursts.slash(c.level(), c.up(1.4), 11.0, 2.6F, c.yaw(), 12F, DEATH_BRIGHT, 16);
					Bursts.flash(c.level(), c.up(1.4), 6.0, 0, 0xFFFFFF, 6);
					VfxDensity.send(c.level(), ParticleTypes.SQUID_INK, c.at().x, c.at().y + 1.4, c.at().z, 20, 3.0, 0.8, 3.0, 0.02);
					Bursts.hit(c.level(), c.caster(), c.at(), 9.0, c.damage() * 0.9F);
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F, 0.5F);
				})
				.repeat(16, 3, 3, (c, step) -> {
					// the fan opens to the side of the first stroke
					Bursts.slash(c.level(), c.up(1.2 + step * 0.3), 8.0, 1.6F,
						c.yaw() + 60F + step * 55F, -50F + step * 50F,
						step == 1 ? DEATH_RED : DEATH_BRIGHT, 10);
					// Step k of the fan turns 60 + 55k degrees off the first stroke with roll −50
					// + 50k: yaw +60, +115, +170 and roll −50, 0, 50. Only the middle stroke is
					// red, and each stroke hits 35% within 7.5 blocks.
					Bursts.hit(c.level(), c.caster(), c.at(), 7.5, c.damage() * 0.35F);
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.1F, 1.2F + step * 0.2F);
				})
				.on(26, c -> {
					Bursts.shockRing(c.level(), c.at(), 0.5, 11.0, DEATH_RED, 2.4F, 15);
					Bursts.roughRing(c.level(), c.at(), 0.5, 7.0, DEATH_BLACK, 1.8F, 18);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 9.0, 1.0, 0.45);
					// The closing hit uses 0.7 as its second argument where DESTINED_DEATH uses
					// 1.0.
					c.hit(9.0, 0.7F);
					c.sound(SoundEvents.WITHER_BREAK_BLOCK, 1.3F, 0.5F);
				})
				.play();
		}
	},

	/** A holy field of light around the target. */
	PRISM {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.HOLY, FlightSpec.Tier.MID, 1.0F, 12, 8);
			// PRISM pairs a MID holy spec with a 3.5 field width and 24F, wider than SANCTIFY's
			// 1F.
			SkillFx.field(level, caster, sp, 2, 36, 3.5F, 1.2F, 24F, 0F, damage * 0.8F, 3.0, false);
		}
	},

	/** A gravity field over the target. */
	GRAVE_LIGHT {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// GRAVE_LIGHT uses the gravity school, unlike its holy-sounding neighbours.
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.LARGE, 1.4F, 18, 10);
			SkillFx.field(level, caster, sp, 4, 50, 3.0F, 1.3F, 3.4F, 0F, damage * 0.8F, 3.0, false);
		}
	},

	/** Charge, then a line of lightning shafts runs forward and ends in three bolts. */
	STORM_LANCE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					Bursts.core(c.level(), c.up(1.4), 0.2, 1.3, BOLT_PALE, 12);
					c.sound(SoundEvents.TRIDENT_THUNDER, 1.0F, 1.5F);
				})
				.repeat(4, 14, 1, (c, step) -> {
					// Shafts march from 2 blocks ahead in steps of 1.5, and each arc turns 63
					// degrees more than the last, so the crackle twists along the line.
					Vec3 top = c.ahead(2.0 + step * 1.5);
					Bursts.shaft(c.level(), top, 0.45, 9.0, BOLT_PALE, 14);
					Bursts.arc(c.level(), top.add(0, 1.4, 0), 3.0, 1.0, step * 63F, BOLT_MID, 4);
					VfxDensity.send(c.level(), ParticleTypes.ELECTRIC_SPARK, top.x, top.y + 0.6, top.z, 10, 0.5, 0.6, 0.5, 0.15);
					// Each shaft hits 22% within 2.8 blocks of its own point.
					Bursts.hit(c.level(), c.caster(), top, 2.8, c.damage() * 0.22F);
					c.sound(SoundEvents.BEE_HURT, 0.35F, 2.0F);
				})
				.on(19, c -> {
					// The end point sits 23 blocks ahead. Two extra bolts land offset by fixed
					// world-axis amounts, not turned with the caster's yaw.
					Vec3 end = c.ahead(23.0);
					Bursts.bolt(c.level(), end);
					Bursts.bolt(c.level(), end.add(2.5, 0, 1.5));
					Bursts.bolt(c.level(), end.add(-2.0, 0, -2.0));
					Bursts.flash(c.level(), end.add(0, 1.2, 0), 12.0, 1.2, 0xFFFFFF, 5);
					Bursts.shockRing(c.level(), end, 0.5, 11.0, BOLT_MID, 2.2F, 13);
					Bursts.knockOut(c.level(), c.caster(), end, 9.0, 1.2, 0.5);
					Bursts.hit(c.level(), c.caster(), end, 9.0, c.damage());
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.2F, 1.4F);
				})
				.play();
		}
	},

	/** A sonic gyre spirals foes inward, then releases a sculk shock to the dark. */
	WITHER_GYRE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					// The opening vortex and cracks use two shades of SCULK_RAMP, so the ramp
					// needs at least four entries for the indexes used in this art.
					Bursts.vortex(c.level(), c.at(), 10.0, SCULK_RAMP[2], -0.3F, 36);
					Bursts.cracks(c.level(), c.at(), 7.0, SCULK_RAMP[0], 36, false);
					c.sound(SoundEvents.SCULK_CATALYST_BLOOM, 1.3F, 0.8F);
				})
				.repeat(3, 10, 2, (c, step) -> {
					// f runs from 0 at step 0 to 1 at step 9, so the ring radius dist shrinks from
					// 8 to 2 blocks as the gyre tightens.
					double f = step / 9.0, dist = 8.0 - f * 6.0;
					for (int i = 0; i < 2; i++) {
						// Two slashes sit opposite each other, π apart. Across the run their angle
						// sweeps 3.4π and their roll eases from −40 to 40 degrees.
						double a = f * Math.PI * 3.4 + i * Math.PI;
						// The slash centre sits at half the ring radius and the slash reaches 0.55
						// of it, so at step 0 the slashes centre 4 blocks out with radius 4.4.
						Vec3 p = c.at().add(Math.cos(a) * dist * 0.5, 0, Math.sin(a) * dist * 0.5);
						Bursts.slash(c.level(), p.add(0, 1.2, 0), dist * 0.55, 1.2F,
							(float) Math.toDegrees(a), -40F + (float) f * 80F, SCULK_RAMP[i], 9);
					}
					// Foes within 10 blocks are pulled in each step, while the hit radius below
					// follows the shrinking ring.
					Bursts.pullIn(c.level(), c.caster(), c.at(), 10.0, 0.14);
					Bursts.ring(c.level(), c.at(), dist, ParticleTypes.SCULK_SOUL, 1.6, -0.3, 0.25);
					Bursts.hit(c.level(), c.caster(), c.at(), dist, c.damage() * 0.13F);
					// The shriek rises with f, from pitch 0.8 to 1.5.
					c.sound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.7F, 0.8F + (float) f * 0.7F);
				})
				.on(24, c -> {
					Bursts.flash(c.level(), c.up(1.2), 12.0, 1.2, SCULK_RAMP[0], 6);
					Bursts.dome(c.level(), c.at(), 0.5, 9.0, SCULK_RAMP[3], 0.9F, 16);
					VfxDensity.send(c.level(), ParticleTypes.SONIC_BOOM, c.at().x, c.at().y + 1.2, c.at().z, 1, 0, 0, 0, 0);
					Bursts.sonicJets(c.level(), c.at(), 6, 2.0, 10.0);
					// Everyone in the 10-block target list gets Darkness for 120 ticks at
					// amplifier 0, before the knockout moves them.
					for (LivingEntity e : Bursts.targets(c.level(), c.caster(), c.at(), 10.0)) {
						e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0));
					}
					Bursts.knockOut(c.level(), c.caster(), c.at(), 10.0, 1.2, 0.5);
					c.hit(10.0, 1.0F);
					c.sound(SoundEvents.WARDEN_SONIC_BOOM, 1.5F, 0.9F);
				})
				.play();
		}
	},

	/** A dark core hangs overhead while crescents cut the field, then a shock ring lands. */
	CRESCENT_FALL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					Bursts.darkCore(c.level(), c.up(6.0), 0.3, 2.2, DEATH_BLACK, 30);
					c.sound(SoundEvents.WITHER_AMBIENT, 1.1F, 0.6F);
				})
				.repeat(4, 10, 2, (c, step) -> {
					// The golden-angle spread sets where each crescent falls, and step % 4 cycles
					// the distance through 1.5, 3.4, 5.3 and 7.2 blocks.
					double a = step * 2.39996, dist = 1.5 + (step % 4) * 1.9;
					Vec3 p = c.at().add(Math.cos(a) * dist, 0, Math.sin(a) * dist);
					Bursts.slash(c.level(), p.add(0, 1.4, 0), 3.2, 1.0F,
						(float) Math.toDegrees(a) + 40F, 72F,
						step % 2 == 0 ? DEATH_BRIGHT : DEATH_RED, 8);
					Bursts.flash(c.level(), p.add(0, 0.6, 0), 2.6, 0, DEATH_BRIGHT, 4);
					VfxDensity.send(c.level(), ParticleTypes.SQUID_INK, p.x, p.y + 1.0, p.z, 5, 0.4, 0.5, 0.4, 0.02);
					Bursts.hit(c.level(), c.caster(), p, 2.6, c.damage() * 0.3F);
					// The sweep pitch cycles with step % 3 through 1.0, 1.25 and 1.5.
					c.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.9F, 1.0F + (step % 3) * 0.25F);
				})
				.on(26, c -> {
					Bursts.flash(c.level(), c.up(1.2), 11.0, 1.2, 0xFFFFFF, 6);
					Bursts.shockRing(c.level(), c.at(), 0.5, 11.0, DEATH_RED, 2.4F, 15);
					Bursts.knockOut(c.level(), c.caster(), c.at(), 9.0, 0.9, 0.45);
					c.hit(9.0, 0.8F);
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.2F, 0.7F);
				})
				.play();
		}
	},

	/** A holy field bursts around the target. */
	AEGIS_BREAK {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.HOLY, FlightSpec.Tier.LARGE, 1.3F, 16, 8);
			// AEGIS_BREAK gives its field the full cast damage, unscaled.
			SkillFx.field(level, caster, sp, 2, 34, 3.0F, 1.5F, 20F, 0F, damage * 1.0F, 3.0, false);
		}
	},

	/** A gravity field that pulls inward. */
	SUNKEN_STAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.GRAVITY, FlightSpec.Tier.LARGE, 1.4F, 20, 8);
			// SUNKEN_STAR differs from GRAVITY_WELL by a shorter field, full damage and true as
			// its last flag.
			SkillFx.field(level, caster, sp, 1, 36, 2.4F, 1.6F, 0F, 0F, damage * 1.0F, 3.0, true);
		}
	},

	/** Casts as {@link #WAVE_OF_CINDERS}. */
	EMBER_TIDE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// EMBER_TIDE has no behaviour of its own; any change to WAVE_OF_CINDERS changes it
			// too.
			WAVE_OF_CINDERS.cast(level, caster, at, damage);
		}
	},

	/** A frost landing bursts at the ground point with ice shards and slabs. */
	ICE_AGE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// A HUGE frost spec is shared by the landing and the surge ring.
			var sp = SkillFx.spec(School.FROST, FlightSpec.Tier.HUGE, 2.8F, 48, 14);
			var g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
			// The landing and the hit share the point 0.6 above ground; the shard and slab rings
			// below are centred on g.
			FlightPacket.landing(level, sp, g.add(0, 0.6, 0), new Vec3(0, 1, 0), false);
			Bursts.hit(level, caster, g.add(0, 0.6, 0), 6.5, damage * 1.5F);
			// The shard ring uses packed ice and false as its last flag, where the gravity arts
			// pass deepslate and true.
			SkillFx.shardRing(level, g, 16, 3.4, 1.6F, 40, "minecraft:packed_ice", false);
			SkillFx.slabRing(level, g, 7, 2.2, 1.5F, 12);
			Sfx.play(level, g.x, g.y, g.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0F, 0.5F);
			Sfx.play(level, g.x, g.y, g.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.4F, 0.7F);
			SkillFx.surgeRing(level, caster, sp, 8, 12, 5.6, 1.1F, damage * 0.35F, 2.2);
		}
	},

	/** A lightning field around the target. */
	ARC_NET {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.LIGHTNING, FlightSpec.Tier.MID, 1.0F, 12, 6);
			// ARC_NET is the MID-tier lightning field, with 80% damage and 22F in place of
			// THUNDERCALL's 30F.
			SkillFx.field(level, caster, sp, 2, 34, 4.0F, 1.1F, 22F, 0F, damage * 0.8F, 3.5, false);
		}
	},

	/** A wide dark field over the target. */
	DIRGE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.DARK, FlightSpec.Tier.LARGE, 1.2F, 14, 4);
			// DIRGE widens AWAKENING's dark field to 54 and 4.5 with a 40% share.
			SkillFx.field(level, caster, sp, 3, 54, 4.0F, 1.2F, 14F, 3F, damage * 0.4F, 4.5, false);
		}
	},

	/** A fire storm with a ring of flame pillars. */
	CINDER_WHEEL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			var sp = SkillFx.spec(School.FIRE, FlightSpec.Tier.LARGE, 1.3F, 16, 4);
			// The storm's share is 15% and the pillar ring's 50%. The two are independent calls,
			// so they run side by side rather than in sequence.
			SkillFx.storm(level, caster, sp, 40, 3.0F, 3.5F, 0F, 12, 0.6F, damage * 0.15F);
			SkillFx.pillarRing(level, caster, 36, 8, 3.5, 2.6F, damage * 0.5F, 2.2);
		}
	},

	/** A moonlit blade wave. */
	MOONVEIL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// Passing this lets moonveilFor's switch choose the look. MOONVEIL has no case there,
			// so it takes the default moon palette and amethyst chime.
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},

	/** A wind blade wave. */
	WIND_ARC {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// WIND_ARC calls moonveil directly because moonveilFor's switch has no wind case;
			// routing it through moonveilFor would give the moon palette.
			moonveil(level, caster, at, damage, SurgePalette.WIND, 0xE8FFF4, 0x8FB8A4, MOONVEIL_ROLL,
				SoundEvents.PLAYER_ATTACK_SWEEP, 0.9F);
		}
	},

	/**
	 * Each element variant passes itself to moonveilFor, which maps it to palette, bright and deep
	 * colours, launch sound and pitch.
	 */
	MOONVEIL_FIRE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},
	MOONVEIL_ICE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},
	MOONVEIL_BOLT {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},
	MOONVEIL_HOLY {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},
	MOONVEIL_VOID {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			moonveilFor(level, caster, at, damage, this, MOONVEIL_ROLL);
		}
	},

	/** A huge dark blade wave sweeps low along the ground. */
	ANNIHILATE {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// One grounded death wave heads along the caster's yaw and hits for 140% of the
			// damage. The onTravel callback takes a position p and drops a ground shatter and an
			// ink disc there.
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					// the wave shatters the ground and leaves ink as it travels
					Bursts.wave(c.level(), c.up(1.4), c.yaw(), SurgePalette.DEATH)
						.heading(c.yaw(), 0F, 0.9F).radius(2.0F, 5.2F).span(1.85F).lifetime(46)
						.grounded().hits(c.caster(), c.damage() * 1.4F)
						.onTravel(p -> { Bursts.shatter(c.level(), p, 2.6, 7, 0.5);
							Bursts.disc(c.level(), p, 3.0, ParticleTypes.SQUID_INK, 8, 0.05); })
						.spawn();
					c.sound(SoundEvents.WARDEN_SONIC_BOOM, 1.6F, 0.6F);
					c.sound(SoundEvents.DEEPSLATE_BREAK, 1.5F, 0.5F);
				})
				.play();
		}
	},

	/** A thin holy lance fired along the caster's aim. */
	LASER {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// releaseAt(4) and the beam's spawn at tick 4 share the same number; the tick-0
			// callback is the charge flash and sound at the muzzle.
			Spectacle.at(level, caster, at, damage)
				.releaseAt(4)
				.on(0, c -> {
					Bursts.core(c.level(), Bursts.muzzle(c.caster()), 0.1, 1.2, HOLY_PALE, 5);
					c.sound(SoundEvents.BEACON_ACTIVATE, 1.0F, 1.8F);
				})
				.on(4, c -> {
					// The beam starts at the muzzle and follows the caster's yaw and the pitch
					// from AimLock.pitchOr. Each onTick callback scatters a small end-rod sphere
					// at the point p it is given.
					Bursts.beam(c.level(), c.caster(), Bursts.muzzle(c.caster()), BeamStyle.LANCE,
							SurgePalette.HOLY, c.yaw(), AimLock.pitchOr(c.caster()))
						.width(0.14F).reach(42.0F).travel(2.6F).lifetime(18)
						.hits(c.caster(), c.damage() * 0.2F, 3)
						.onTick(p -> Bursts.sphere(c.level(), p, 0.7, ParticleTypes.END_ROD, 6, 0.18))
						.spawn();
					c.sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 1.6F);
				})
				.play();
		}
	},

	/** A charged death beam fired along the caster's aim. */
	DEATH_RAY {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// The numbers line up: the beam spawns at tick 2 with charge(7), and 2 + 7 = 9 matches
			// both releaseAt(9) and the sonic boom at tick 9. Change them together to keep the
			// boom on the release.
			Spectacle.at(level, caster, at, damage)
				.releaseAt(9)
				.on(0, c -> c.sound(SoundEvents.WARDEN_SONIC_CHARGE, 1.2F, 1.1F))
				.on(2, c -> Bursts.beam(c.level(), c.caster(), Bursts.muzzle(c.caster()),
						BeamStyle.LANCE, SurgePalette.DEATH, c.yaw(), AimLock.pitchOr(c.caster()))
						.width(0.24F).reach(36.0F).travel(2.6F).charge(7).lifetime(37)
						.hits(c.caster(), c.damage() * 0.11F, 2)
						.onTick(p -> {
							Bursts.sphere(c.level(), p, 1.0, ParticleTypes.SQUID_INK, 8, 0.2);
							Bursts.shatter(c.level(), p, 1.6, 3, 0.35);
						})
						.spawn())
				.on(9, c -> c.sound(SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 0.9F))
				.play();
		}
	},

	/** A charged torrent of fire fired along the caster's aim. */
	CATACLYSM {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// releaseAt(14), charge(14) on a beam spawned at tick 0, and the muzzle flash at tick
			// 14 all share one number. Meanwhile the repeated consume pulls small flames toward
			// the muzzle, its radius shrinking 0.7 per step from 6.0.
			Spectacle.at(level, caster, at, damage)
				.releaseAt(14)
				.on(0, c -> {
					c.sound(SoundEvents.BEACON_POWER_SELECT, 1.5F, 0.5F);
					Bursts.beam(c.level(), c.caster(), Bursts.muzzle(c.caster()), BeamStyle.TORRENT,
							SurgePalette.FIRE, c.yaw(), AimLock.pitchOr(c.caster())).width(2.6F).reach(52.0F)
						.travel(2.6F).charge(14).lifetime(48).hits(c.caster(), c.damage() * 0.22F, 3)
						.onTick(p -> {
							Bursts.sphere(c.level(), p, 2.2, ParticleTypes.FLAME, 22, 0.4);
							Bursts.disc(c.level(), p, 3.0, ParticleTypes.LARGE_SMOKE, 8, 0.12);
							Bursts.shatter(c.level(), p, 2.6, 5, 0.5);
						})
						.spawn();
				})
				.repeat(2, 6, 2, (c, step) -> Bursts.consume(c.level(), Bursts.muzzle(c.caster()),
						6.0 - step * 0.7, ParticleTypes.SMALL_FLAME, 30, 5))
				.on(14, c -> {
					Bursts.flash(c.level(), Bursts.muzzle(c.caster()), 6.0, 0.0, FIRE_HOT, 8);
					c.sound(SoundEvents.BLAZE_SHOOT, 1.8F, 0.45F);
				})
				.on(44, c -> Bursts.flash(c.level(), Bursts.muzzle(c.caster()), 5.0, 0.0, FIRE_HOT, 7))
				.play();
		}
	},

	/** A charged torrent of holy light fired along the caster's aim. */
	SUNBEAM {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// As in CATACLYSM, releaseAt(12), charge(12) and the sound at tick 12 share one
			// number, with a narrower, shorter holy torrent at 18% per hit.
			Spectacle.at(level, caster, at, damage)
				.releaseAt(12)
				.on(0, c -> {
					c.sound(SoundEvents.BEACON_ACTIVATE, 1.4F, 0.9F);
					Bursts.beam(c.level(), c.caster(), Bursts.muzzle(c.caster()), BeamStyle.TORRENT,
							SurgePalette.HOLY, c.yaw(), AimLock.pitchOr(c.caster())).width(2.3F).reach(46.0F)
						.travel(2.6F).charge(12).lifetime(44).hits(c.caster(), c.damage() * 0.18F, 3)
						.onTick(p -> Bursts.sphere(c.level(), p, 1.8, ParticleTypes.END_ROD, 16, 0.32))
						.spawn();
				})
				.on(12, c -> c.sound(SoundEvents.BEACON_POWER_SELECT, 1.6F, 0.8F))
				.play();
		}
	},

	/**
	 * A slow void orb: it gathers motes, travels along the caster's aim pulling foes
	 * in, and detonates on impact.
	 */
	SPIRIT_ORB {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// releaseAt(3) matches the throw at tick 3, after three ticks of gathering motes.
			Spectacle.at(level, caster, at, damage)
				.releaseAt(3)
				// The gather: portal motes streaming in and a low charge sound.
				.on(0, c -> {
					Bursts.consume(c.level(), c.up(1.5), 6.0, ParticleTypes.PORTAL, 60, 10);
					c.sound(SoundEvents.WARDEN_SONIC_CHARGE, 1.3F, 0.6F);
				})
				// The throw: a slow collapsing void surge that pulls foes in as it flies
				// and bursts on impact.
				.on(3, c -> {
					// The orb starts 1.5 blocks above the target point c.up returns, not at the
					// muzzle, and follows the caster's yaw and aimed pitch. stopOnHit ends its
					// flight at the first hit, and that hit deals 120% of the damage.
					Bursts.surge(c.level(), c.up(1.5), SurgeShape.NONE, SurgePalette.VOID, c.yaw(), AimLock.pitchOr(c.caster()), 0.6F)
						.body(SurgeBody.COLLAPSING, 0x1A0630, 1.15F, 0.35F)
						.radius(1.0F, 0.4F).lifetime(56)
						.stopOnHit().hits(c.caster(), c.damage() * 1.2F)
						.onTravel(p -> Bursts.pullIn(c.level(), c.caster(), p, 7.0, 0.28))
						.onImpact(p -> {
							// On impact the blast adds 90% within 8 blocks, then shell, ring,
							// knockout and rays all centre on the same impact point p.
							Bursts.blast(c.level(), c.caster(), p, 8.0, ENDER_BRIGHT, ENDER_DEEP, c.damage() * 0.9F);
							Bursts.shell(c.level(), p, 0.5, 12.0, ENDER_BRIGHT, 1.0F, 14);
							Bursts.shockRing(c.level(), p, 1.0, 15.0, ENDER_MID, 3.2F, 20);
							Bursts.knockOut(c.level(), c.caster(), p, 10.0, 1.6, 0.8);
							Bursts.rays(c.level(), p, 1.4, 14.0, ENDER_BRIGHT, 0.04F, 18);
						})
						.spawn();
					c.sound(SoundEvents.GENERIC_EXPLODE, 1.2F, 0.7F);
				})
				.play();
		}
	},

	/** A single fast lightning bolt that bursts on impact. */
	VOLLEY {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			Spectacle.at(level, caster, at, damage)
				.on(0, c -> {
					// The bolt uses the solid pale body and stops on its first hit for 110% of the
					// damage. The impact then adds a 60% blast within 4.6 blocks, a lightning
					// bolt, knockback and a thunder sound.
					Bursts.surge(c.level(), c.up(1.4), SurgeShape.NONE, SurgePalette.BOLT, c.yaw(), AimLock.pitchOr(c.caster()), 1.55F)
						.body(SurgeBody.SOLID, BOLT_PALE, 0.22F).radius(0.25F, 0.3F).lifetime(34)
						.stopOnHit().hits(c.caster(), c.damage() * 1.1F)
						.onImpact(p -> {
							Bursts.blast(c.level(), c.caster(), p, 4.6, BOLT_PALE, BOLT_MID, c.damage() * 0.6F);
							Bursts.bolt(c.level(), p);
							Bursts.knockOut(c.level(), c.caster(), p, 5.0, 0.9, 0.5);
							Sfx.play(c.level(), p.x, p.y, p.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.3F, 1.4F);
						})
						.spawn();
					c.sound(SoundEvents.TRIDENT_RIPTIDE_1, 1.2F, 1.2F);
				})
				.play();
		}
	},

	/** Themed travelling waves, one {@link WaveVariant} each. */
	WAVE_OF_CINDERS {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// Each wave constant passes its own number to WaveVariant.of and lets themedWave do
			// the rest. The look, trail block and sound style all come from the returned variant.
			themedWave(level, caster, at, damage, WaveVariant.of(11));
		}
	},

	WAVE_OF_RIME {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			themedWave(level, caster, at, damage, WaveVariant.of(12));
		}
	},

	WAVE_OF_THE_VOID {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			themedWave(level, caster, at, damage, WaveVariant.of(13));
		}
	},

	WAVE_OF_GALES {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			themedWave(level, caster, at, damage, WaveVariant.of(14));
		}
	},

	WAVE_OF_THE_DEEP {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			themedWave(level, caster, at, damage, WaveVariant.of(15));
		}
	},

	/** Spears: a single shot along the caster's aim that bursts on impact. */
	FLAME_SPEAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// All spear constants share one helper. Only FLAME_SPEAR passes true for ignites, and
			// some sound fields need .value() because blast's sound parameters are plain
			// SoundEvent while those fields are holders.
			blast(level, caster, at, damage, SurgePalette.FIRE, FIRE_HOT, FIRE_LOW, SoundEvents.FIRECHARGE_USE, SoundEvents.GENERIC_EXPLODE.value(), ParticleTypes.FLAME, true);
		}
	},

	FROST_SPEAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			blast(level, caster, at, damage, SurgePalette.ICE, ICE_PALE, ICE_DEEP, SoundEvents.SNOWBALL_THROW, SoundEvents.GLASS_BREAK, ParticleTypes.SNOWFLAKE, false);
		}
	},

	SPARK_SPEAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			blast(level, caster, at, damage, SurgePalette.BOLT, BOLT_PALE, BOLT_MID, SoundEvents.TRIDENT_THROW.value(), SoundEvents.LIGHTNING_BOLT_IMPACT, ParticleTypes.ELECTRIC_SPARK, false);
		}
	},

	GRACE_SPEAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			blast(level, caster, at, damage, SurgePalette.HOLY, HOLY_PALE, HOLY_DEEP, SoundEvents.ARROW_SHOOT, SoundEvents.BEACON_POWER_SELECT, ParticleTypes.END_ROD, false);
		}
	},

	DREAD_SPEAR {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			blast(level, caster, at, damage, SurgePalette.VOID, ENDER_BRIGHT, ENDER_DEEP, SoundEvents.ENDERMAN_TELEPORT, SoundEvents.GENERIC_EXPLODE.value(), ParticleTypes.PORTAL, false);
		}
	},

	/** A storm of the caster's element whirling around the caster. */
	VORTEX_WHIRL {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// Element.NONE falls back to the holy school, the same fallback vortexSlam and
			// vortexRing use.
			Element e = Element.of(caster);
			School school = (e == Element.NONE ? School.HOLY : e.school());
			var sp = SkillFx.spec(school, FlightSpec.Tier.MID, 1.3F, 12, 6);
			// The storm is centred on the ground under the caster, snapped like the other ground
			// points, not on the target point at.
			var g = new Vec3(caster.getX(), Bursts.groundNear(level, caster.position().add(0, 0.5, 0)), caster.getZ());
			FlightPacket.storm(level, sp, g, new Vec3(1, 0, 0), 16, 3.0F, 1.5F, 0F, 14, 0.9F);
			Sfx.play(level, g.x, g.y, g.z, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.0F, 1.4F);
		}
	},

	VORTEX_1 {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			// VORTEX_1 to VORTEX_3 differ only in the ring count, 1, 2 or 3, given to vortexSlam.
			vortexSlam(level, caster, at, damage, 1);
		}
	},

	VORTEX_2 {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			vortexSlam(level, caster, at, damage, 2);
		}
	},

	VORTEX_3 {
		@Override
		public void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
			vortexSlam(level, caster, at, damage, 3);
		}
	};

	/** Size of the vortex landing packets. */
	private static final float VORTEX_EXPLOSION_SIZE = 2.5F;
	/** Particle thinning for heavy spectacles. */
	static final double HEAVY_THIN = 0.65;
	/** Ticks between consecutive vortex rings. */
	static final int VORTEX_GAP = 3;

	/**
	 * With VORTEX_STEP, ring k has radius 2.25 × 1.42^k: 2.25, about 3.2 and about 4.54 blocks for
	 * rings 0 to 2.
	 */
	static final double VORTEX_RADIUS = 2.25;   // first ring, blocks out
	static final double VORTEX_STEP = 1.42;     // each ring's growth factor

	/** Lands up to three growing rings at the ground point, five ticks apart. */
	static void vortexSlam(ServerLevel level, LivingEntity caster, Vec3 at, float damage, int rings) {
		// The slam is anchored on the ground under the target: x and z from at, y from groundNear
		// probed half a block above.
		var g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
		var sc = Spectacle.at(level, caster, g, damage);
		// The count is clamped to 1..3, so rings = 0 still plays one ring and rings = 5 plays
		// three. VortexStats below still receives the caller's rings value as given.
		for (int k = 0; k < Math.max(1, Math.min(3, rings)); k++) {
			// The lambda needs an effectively final copy because k keeps changing as the loop
			// runs.
			final int n = k;
			// Rings are registered on the shared Spectacle at ticks 0, 5 and 10 and only start
			// once play() runs after the loop.
			sc.on(k * 5, c -> {
				// Each ring grows: L is 1.2, 1.6 and 2.0, the tier goes from LARGE to HUGE after
				// the first, and the two spec counts rise from 18/8 to 26/10 and 34/12.
				float L = 1.2F + 0.4F * n;
				var e = Element.of(caster);
				var sp = SkillFx.spec(e == Element.NONE ? School.HOLY : e.school(),
					n == 0 ? FlightSpec.Tier.LARGE : FlightSpec.Tier.HUGE, L, 18 + 8 * n, 8 + 2 * n).withSize(VORTEX_EXPLOSION_SIZE);
				FlightPacket.landing(level, sp, g.add(0, 0.5 + 0.2 * n, 0), new Vec3(0, 1, 0), false);
				// The hit radius grows 2.4, 3.2, 4.0 with the ring. The damage fraction and stance
				// both come from VortexStats, keyed by the total rings and this ring's index.
				VortexCombat.hit(level, caster, g.add(0, 0.6, 0), 2.4 + 0.8 * n,
					damage * VortexStats.ringHealth(rings, n), VortexStats.ringStance(rings));
				Sfx.play(level, g.x, g.y, g.z,
					SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.2F, 1.1F + n * 0.15F);
				// Later rings play the explosion louder and lower: volume 1.0, 1.2, 1.4 against
				// pitch 1.2, 1.05, 0.9.
				Sfx.play(level, g.x, g.y, g.z,
					SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS,
					1.0F + 0.2F * n, 1.2F - 0.15F * n);
			});
		}
		// Nothing plays until this call, since the loop above only schedules.
		sc.play();
	}

	/** Plays growing rings of ground surges, {@link #VORTEX_GAP} ticks apart. */
	static void vortices(ServerLevel level, LivingEntity caster, Vec3 at, float damage, int rings) {
		// Each step runs inside a StaggerContext labelled slam or long, so calls made inside
		// vortexRing run under that label. With rings = 3, steps 0 and 1 are long and step 2 is
		// slam; with rings = 2, every step is long.
		var sc = Spectacle.at(level, caster, at, damage).thin(HEAVY_THIN)
			.repeat(0, rings, VORTEX_GAP, (c, step) -> {
				// only the last ring of a three-ring cast staggers as a slam
				StaggerContext.with(rings >= 3 && step == rings - 1 ? "slam" : "long", () -> {
					// The callback passed to StaggerContext.with has to produce a value, hence the
					// return of null after the ring is drawn.
					vortexRing(c, step);
					return null;
				});
			});
		sc.play();
	}

	/** One ring: surge columns around the ground point, a shatter and a hit. */
	static void vortexRing(Spectacle.Ctx c, int step) {
		// The radius grows geometrically with the ring index: step 1 gives 2.25 × 1.42 ≈ 3.2
		// blocks.
		double r = VORTEX_RADIUS * Math.pow(VORTEX_STEP, step);
		Element e = Element.of(c.caster());
		var school = (e == Element.NONE ? School.HOLY : e.school());
		var sp = SkillFx.spec(school, FlightSpec.Tier.LARGE,
			1.2F + 0.3F * step, 16, 6);
		// The ring's centre is re-snapped to ground on every call, so a target point above the
		// ground still puts the ring at the height groundNear returns.
		var g = new Vec3(c.at().x, Bursts.groundNear(c.level(), c.at().add(0, 0.5, 0)), c.at().z); // the ring lands ON the ground
		// only the first ring gets a landing
		if (step == 0) FlightPacket.landing(c.level(), sp, g.add(0, 0.4, 0), new Vec3(0, 1, 0), false);
		// Column count grows with the ring, 8, 12 and 16 for steps 0 to 2, keeping the spacing
		// along a wider ring from thinning out.
		int n = 8 + step * 4;
		for (int i = 0; i < n; i++) {
			// Columns are evenly spaced, then jittered by up to ±0.15 radians so the ring looks
			// less mechanical.
			double a = i * Math.PI * 2 / n + (c.level().random.nextDouble() - 0.5) * 0.3;
			Vec3 at = g.add(Math.cos(a) * r, 0, Math.sin(a) * r);
			// Each column is snapped to the ground at its own spot, so on uneven terrain the ring
			// follows the surface instead of floating at the centre's height.
			Vec3 site = new Vec3(at.x, Bursts.groundNear(c.level(), at.add(0, 0.5, 0)), at.z); // each column rises from its own ground
			FlightPacket.surge(c.level(), sp, site, 2, 5, 4, 0.8F + 0.2F * step);
		}
		Bursts.shatter(c.level(), g, r, 10 + step * 5, 0.4);
		// hitStill reaches 15% past the ring's radius, 2.25 × 1.15 ≈ 2.6 blocks on the first ring,
		// for 55% of the damage.
		Bursts.hitStill(c.level(), c.caster(), g.add(0, 0.6, 0), r * 1.15, c.damage() * 0.55F);
		// The last argument drops 0.15 per ring: 0.9, 0.75 and 0.6 for steps 0 to 2.
		Sfx.moment(c.level(), g, SkillFx.family(school),
			Sfx.Moment.SLAM, 0.9F - step * 0.15F);
	}

	static void vortexRingOld(Spectacle.Ctx c, int step) {
		double r = VORTEX_RADIUS * Math.pow(VORTEX_STEP, step);
		int bright = step == 0 ? HOLY_PALE : HOLY_GOLD;
		int life = 16 + step * 4;
		Bursts.vortex(c.level(), c.at(), r * 1.05, HOLY_PALE, 0.34F - step * 0.05F, life);
		Bursts.shockRing(c.level(), c.at(), r * 0.25, r, HOLY_PALE, (float) r * 0.45F, life);
		Bursts.roughRing(c.level(), c.at(), r * 0.15, r * 0.82, HOLY_DEEP, (float) r * 0.35F, life - 2);
		Bursts.dome(c.level(), c.at(), r * 0.2, r * 0.92, bright, 0.42F, life);
		Bursts.pillar(c.level(), c.at(), r * 0.16, 3.4 + step * 1.4, HOLY_PALE, life);
		Bursts.rays(c.level(), c.at(), r * 0.3, 5.0 + step * 1.6, HOLY_GOLD, 0.05F, life);
		Bursts.disc(c.level(), c.at(), r, ParticleTypes.END_ROD, 26 + step * 10, 0.34);
		Bursts.ring(c.level(), c.at(), r * 0.9, ParticleTypes.END_ROD, 2.0, 0.16, 0.42);
		Bursts.shatter(c.level(), c.at(), r, 14 + step * 6, 0.45);
		Bursts.hitStill(c.level(), c.caster(), c.at(), r * 1.15, c.damage() * 0.55F);
		c.sound(SoundEvents.BEACON_POWER_SELECT, 1.3F, 1.5F - step * 0.22F);
		c.sound(SoundEvents.GENERIC_EXPLODE, 0.9F, 1.5F - step * 0.2F);
	}

	/** The school matching a surge palette. */
	static School schoolOf(SurgePalette palette) {
		// blast calls this to pick the spear's school. Palettes with no case here, such as MOON or
		// DEATH, also land on GLINT.
		return switch (palette) {
			case FIRE -> School.FIRE;
			case ICE -> School.FROST;
			case BOLT -> School.LIGHTNING;
			case HOLY -> School.HOLY;
			case VOID -> School.GRAVITY;
			default -> School.GLINT; // WIND and the rest ride the neutral glint school
		};
	}

	/**
	 * Draws a meteor strike at target with every size, count and radius multiplied by k. METEOR
	 * calls it with k = 1.0 and PYRE with 1.2. It fires a fire burst and pillar, rings of fire
	 * vents, a knockout and hit within 10k blocks, and ignites everything within 6k.
	 */
	static void meteorImpact(Spectacle.Ctx c, Vec3 target, float k) {
		// Counts go through Math.round to become ints: 34 × 1.2 = 40.8 rounds to 41. The flame
		// sphere below likewise gives 110 at k = 1.0 and 132 at k = 1.2.
		SkillFx.burst(c.level(), SkillFx.spec(School.FIRE, FlightSpec.Tier.HUGE, 2.2F * k, Math.round(34 * k), 10),
			target.add(0, 0.3, 0), new Vec3(0, 1, 0));
		FlightPacket.pillar(c.level(), target, 4.2F * k);
		Bursts.flash(c.level(), target.add(0, 1.2, 0), 14.0 * k, 1.2, 0xFFF2C0, 7);
		Bursts.dome(c.level(), target, 0.8, 10.0 * k, FIRE_MID, 0.8F, 15);
		Bursts.shockRing(c.level(), target, 0.6, 12.0 * k, FIRE_LOW, 2.6F, 17);
		Bursts.cracks(c.level(), target, 8.0 * k, FIRE_HOT, 40, true);
		VfxDensity.send(c.level(), ParticleTypes.EXPLOSION_EMITTER, target.x, target.y + 1, target.z,
			2, 1.6 * k, 0.5, 1.6 * k, 0);
		// the molten crater fills with fire
		Bursts.sphere(c.level(), target.add(0, 1.4, 0), 2.2 * k, ParticleTypes.FLAME, Math.round(110 * k), 0.9);
		// tongues of flame lick up from around the crater's rim
		for (int i = 0; i < 9; i++) {
			double a = i / 9.0 * Math.PI * 2 + 0.3;
			// The vent radius cycles with i % 3 through 2.0, 4.1 and 6.2 blocks at k = 1, or 2.4,
			// 4.92 and 7.44 at k = 1.2.
			double r = (2.0 + (i % 3) * 2.1) * k;
			Vec3 vent = target.add(Math.cos(a) * r, 0, Math.sin(a) * r);
			// Dividing r by k recovers the unscaled radius, so height is 4.5, 3.45 or 2.4 times k.
			// Inner tongues stand tallest whatever the scale.
			Bursts.pillar(c.level(), vent, 0.5, (5.5 - r / k * 0.5) * k, FIRE_MID, 22);
			VfxDensity.send(c.level(), ParticleTypes.LAVA, vent.x, vent.y + 0.4, vent.z, 5, 0.3, 0.2, 0.3, 0);
		}
		Bursts.knockOut(c.level(), c.caster(), target, 10.0 * k, 1.0, 0.6);
		Bursts.hit(c.level(), c.caster(), target, 10.0 * k, c.damage() * 1.2F);
		// the burning crater keeps biting
		for (LivingEntity e : Bursts.targets(c.level(), c.caster(), target, 6.0 * k)) {
			e.igniteForSeconds(6);
		}
		c.sound(SoundEvents.GENERIC_EXPLODE, 1.8F, 0.5F);
		c.sound(SoundEvents.DRAGON_FIREBALL_EXPLODE, 1.2F, 0.7F);
	}

	/**
	 * One aftermath step at the crater: smoke that rises 0.35 per step, a cosy smoke layer, and a
	 * smoke ring widening 0.8k per step. For example, step 5 at k = 1 draws the ring at 6 blocks.
	 */
	static void meteorAftermath(Spectacle.Ctx c, Vec3 crater, int step, float k) {
		// smoke rolling up from the smoldering crater
		VfxDensity.send(c.level(), ParticleTypes.LARGE_SMOKE, crater.x,
			crater.y + 0.6 + step * 0.35, crater.z, 5, 0.9 * k, 0.3, 0.9 * k, 0.015);
		VfxDensity.send(c.level(), ParticleTypes.CAMPFIRE_COSY_SMOKE, crater.x,
			crater.y + 0.4, crater.z, 2, 1.6 * k, 0.2, 1.6 * k, 0.005);
		// ...and a slowly widening ring of smoke
		Bursts.ring(c.level(), crater, (2.0 + step * 0.8) * k,
			ParticleTypes.LARGE_SMOKE, 0.5, 0.06, 0.03);
		// Flames flicker only on steps 0 to 3; later steps leave just smoke.
		if (step < 4) Bursts.disc(c.level(), crater, 5.0 * k, ParticleTypes.SMALL_FLAME, 10, 0.05);
	}

	/**
	 * Fires one spear shot from the muzzle along the caster's aim and handles its impact. The
	 * impact callback snaps 35% damage within 2.4 blocks, optionally ignites, and plays the impact
	 * sound; the launch sound plays once the shot is set up.
	 */
	static void blast(ServerLevel level, LivingEntity caster, Vec3 at, float damage, SurgePalette palette, int bright, int deep, SoundEvent launchSound, SoundEvent impactSound, ParticleOptions trail, boolean ignites) {
		Spectacle.at(level, caster, at, damage).on(0, c -> {
			School school = schoolOf(palette);
			var from = Bursts.muzzle(c.caster());
			// The direction is rebuilt from the aimed pitch and the context yaw with
			// Vec3.directionFromRotation, which takes pitch first.
			var dir = Vec3.directionFromRotation(AimLock.pitchOr(c.caster()), c.yaw());
			// The direct hit is the full cast damage; the impact snap adds 35% more around p.
			SkillFx.shot(c.level(), c.caster(), SkillFx.spear(school), from, dir, 2.6F, 52.0, c.damage() * 1.0F, p -> {
				Bursts.snap(c.level(), c.caster(), p, 2.4, bright, deep, c.damage() * 0.35F);
				// Only entities within the snap radius of 2.4 are set alight, for five seconds
				// each, and only when ignites is true.
				if (ignites) {
					for (LivingEntity t : Bursts.targets(c.level(), c.caster(), p, 2.4)) t.igniteForSeconds(5);
				}
				Sfx.play(c.level(), p.x, p.y, p.z, impactSound, SoundSource.PLAYERS, 1.4F, 0.9F);
			});
			c.sound(launchSound, 1.2F, 1.0F);
		}).play();
	}

	/**
	 * Fires one ice lance from the muzzle. A non-zero side moves the start sideways, then every
	 * beam tick lays snowflakes and adds freeze time to foes within 2 blocks.
	 */
	static void iceLance(Spectacle.Ctx c, double side) {
		var from = Bursts.muzzle(c.caster());
		// Under the yaw convention themedWave uses, forward is (−sin, 0, cos), so (cos, 0, sin) is
		// perpendicular to it. For example, at yaw 0, side = 1 moves the start one block along +x.
		// When side is 0 the trig is skipped.
		if (side != 0) {
			double r = Math.toRadians(c.yaw());
			from = from.add(Math.cos(r) * side, 0, Math.sin(r) * side);
		}
		Bursts.beam(c.level(), c.caster(), from, BeamStyle.LANCE,
			SurgePalette.ICE, c.yaw(), AimLock.pitchOr(c.caster())).width(0.52F).reach(44.0F)
			.travel(2.6F).lifetime(26).hits(c.caster(), c.damage() * 0.16F, 3).onTick(p -> {
			Bursts.sphere(c.level(), p, 1.0, ParticleTypes.SNOWFLAKE, 10, 0.2);
			for (LivingEntity t : Bursts.targets(c.level(), c.caster(), p, 2.0)) {
				// Each tick adds 60 frozen ticks but caps the total at 60 past the freeze
				// threshold. For example, with threshold 140: 100 becomes 160, while 180 stops at
				// 200.
				t.setTicksFrozen(Math.min(t.getTicksRequiredToFreeze() + 60, t.getTicksFrozen() + 60));
			}
		}).spawn();
	}

	/**
	 * One travelling wave from the caster along the placement heading, themed by
	 * its {@link WaveVariant}; the shared core is {@link TravellingWave}.
	 */
	static void themedWave(ServerLevel level, LivingEntity caster, Vec3 at, float damage, WaveVariant variant) {
		Spectacle.at(level, caster, at, damage).on(0, c -> {
			// placementYaw, not the aim yaw, sets the heading. Converting to radians and taking
			// (−sin, 0, cos) follows Minecraft's yaw convention, so yaw 0 faces +z and yaw 90
			// faces −x.
			double r = Math.toRadians(c.placementYaw());
			// The heading is flat, with y = 0, so the wave never climbs or dips with the caster's
			// pitch.
			Vec3 forward = new Vec3(-Math.sin(r), 0, Math.cos(r));
			// The wave travels as a moving hitbox, starting just ahead of the caster.
			EffectTicker.add(new TravellingWave(c.level(), c.caster(), Bursts.damage(c.caster()),
				c.damage(), c.caster().position().add(forward.scale(1.5)), forward,
				variant.trail().block(), variant));
			// The impact sound plays at the caster's position once, at launch, in the variant's
			// sound style.
			WaveSounds.impact(c.level(), c.caster().position(), variant.soundStyle());
		}).play();
	}

	/**
	 * Sends one blade wave from 1.2 blocks above the target point along the caster's yaw, with the
	 * given roll. It hits for 115% of the damage and bursts on impact for another 50% within 3.2
	 * blocks, drawn in the bright and deep colours.
	 */
	static void moonveil(ServerLevel level, LivingEntity caster, Vec3 at,
								 float damage, SurgePalette palette, int bright, int deep,
								 float roll, SoundEvent chime, float pitch) {
		Spectacle.at(level, caster, at, damage).on(0, c -> {
			// a travelling blade wave that bursts where it hits
			Bursts.wave(c.level(), c.up(1.2), c.yaw(), palette)
				.heading(c.yaw(), 0F, 1.3F).radius(1.3F, 3.4F).span(1.45F).lifetime(34)
				.roll(roll).hits(c.caster(), c.damage() * 1.15F)
				.onImpact(p -> Bursts.blast(c.level(), c.caster(), p, 3.2, bright, deep, c.damage() * 0.5F))
				.spawn();
			c.sound(chime, 1.5F, pitch);
		}).play();
	}

	/**
	 * Packed RGB ints handed to the Bursts calls as colours, grouped in pale, mid and deep shades
	 * per theme. Changing one recolours every art and helper that reads it.
	 */
	static final int DUST_PALE = 0xC8B79A;
	static final int DUST_DEEP = 0x8A7A63;
	static final int DUST_HOT = 0xFFCE8A;
	static final int WIND_PALE = 0xE8F2F0;
	static final int WIND_DEEP = 0x9FB8B4;
	static final int DEATH_BRIGHT = 0xFF7A3C;
	static final int DEATH_RED = 0xC41A2A;
	static final int DEATH_BLACK = 0x08040A;
	static final int FIRE_HOT = 0xFFD24A;
	static final int FIRE_MID = 0xFF7A1E;
	static final int FIRE_LOW = 0xE03A08;
	static final int ICE_PALE = 0xDFF5FF;
	static final int ICE_BRIGHT = 0x9FE8FF;
	static final int ICE_DEEP = 0x4F9CE8;
	static final int BOLT_PALE = 0xE8F6FF;
	static final int BOLT_MID = 0x8AC8FF;
	static final int HOLY_PALE = 0xFFF4D2;
	static final int HOLY_GOLD = 0xF0B429;
	static final int HOLY_DEEP = 0xB9740E;
	static final int MOON_PALE = 0xBFE4FF;
	static final int MOON_MID = 0x6FA8E8;
	static final int BLOOD_BRIGHT = 0xFF4A4A;
	static final int BLOOD_MID = 0xC81E2A;
	static final int BLOOD_DEEP = 0x6E0C14;
	static final int ENDER_BRIGHT = 0xE0A8FF;
	static final int ENDER_MID = 0xB44CFF;
	static final int ENDER_DEEP = 0x6E1FA8;

	/**
	 * The roll every caller in this file passes to the moonveil wave.
	 */
	static final float MOONVEIL_ROLL = 90F;
	/**
	 * Ordered colour ramp read by index; WITHER_GYRE reads entries 0 to 3, so it must keep at
	 * least four.
	 */
	static final int[] SCULK_RAMP = { 0x3FE8C8, 0x25C8D8, 0x1D96E4, 0x1558C8 };

	/** Casts the moonveil in the palette and sound of `which`; any other art gets the moon palette. */
	public static void moonveilFor(ServerLevel level, LivingEntity caster, Vec3 at, float damage, Art which, float rollDegrees) {
		// Each case supplies the palette, bright and deep colours, launch sound and pitch for one
		// element. MOONVEIL itself and WIND_ARC's palette have no case.
		switch (which) {
			case MOONVEIL_FIRE -> moonveil(level, caster, at, damage, SurgePalette.FIRE, FIRE_HOT, FIRE_LOW,
					rollDegrees, SoundEvents.FIRECHARGE_USE, 0.9F);
			case MOONVEIL_ICE -> moonveil(level, caster, at, damage, SurgePalette.ICE, ICE_PALE, ICE_DEEP,
					rollDegrees, SoundEvents.SNOWBALL_THROW, 0.8F);
			case MOONVEIL_BOLT -> moonveil(level, caster, at, damage, SurgePalette.BOLT, BOLT_PALE, BOLT_MID,
					rollDegrees, SoundEvents.TRIDENT_THROW.value(), 0.9F);
			case MOONVEIL_HOLY -> moonveil(level, caster, at, damage, SurgePalette.HOLY, HOLY_PALE, HOLY_DEEP,
					rollDegrees, SoundEvents.ARROW_SHOOT, 0.8F);
			case MOONVEIL_VOID -> moonveil(level, caster, at, damage, SurgePalette.VOID, ENDER_BRIGHT, ENDER_DEEP,
					rollDegrees, SoundEvents.ENDERMAN_TELEPORT, 0.7F);
			default -> moonveil(level, caster, at, damage, SurgePalette.MOON, MOON_PALE, MOON_MID,
					rollDegrees, SoundEvents.AMETHYST_BLOCK_CHIME, 0.65F);
		}
	}

	/**
	 * The single entry point each constant implements, taking the level, the caster, the target
	 * point and the base damage.
	 */
	public abstract void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage);

}
