/*
 * Spawns the Destined Death burst once per caster animation run and deals its staged area damage.
 * emit checks the clip, event and caster and skips a key already in the static RELEASED map. It
 * places the burst part way along the blade, sampled at the event's start, spawns the visual and
 * sound, and hands a Burst to EffectTicker. Each Burst hits in three four-tick stages with a
 * growing sphere and removes its own map entry when it ends; clear empties the map, so live bursts
 * stop on their next tick.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

/** Spawns the Destined Death burst for source event 40 and applies its three-stage area damage. */
public final class DestinedDeathAftermath {
	public static final String CLIP = "biped_weapon_skill_destined_death_attack1";
	public static final int SOURCE_EVENT = 40;
	public static final int STAGE_TICKS = 4;
	public static final int STAGES = 3;
	public static final double ATTACHMENT_FRACTION = 0.3980491782712332;
	public static final double RADIUS = 4.0;
	public static final double INITIAL_RADIUS = 0.1;
	private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "destined_death"));

	/**
	 * An entry stays until its burst ends, which blocks repeat emits for that key in the meantime.
	 */
	private static final Map<Key, Burst> RELEASED = new HashMap<>();

	private DestinedDeathAftermath() {
	}

	/** Spawns and damages one burst per caster animation run for the matching source event. */
	public static boolean emit(
			ServerLevel level, LivingEntity owner, String clipId, int sourceEvent, float damage, boolean preview
	) {
		if (!CLIP.equals(clipId) || sourceEvent != SOURCE_EVENT || level == null || owner == null
				|| owner.level() != level || !owner.isAlive()) {
			return false;
		}
		// Bad damage throws instead of returning false like the checks above.
		if (!Float.isFinite(damage) || damage < 0.0F) {
			throw new IllegalArgumentException("Invalid Death damage");
		}
		// preview is part of the key, so preview and real runs of the same generation are tracked
		// apart.
		Key key = new Key(level, owner.getUUID(), AnimationRelease.generation(owner), preview);
		if (RELEASED.containsKey(key)) {
			return false;
		}
		RosterTimeline.Clip timeline = RosterAnimations.timeline().clip(CLIP);
		// This takes the first event-40 effect that can dispatch within the clip; orElseThrow
		// throws NoSuchElementException if there is none.
		RosterTimeline.Effect event = timeline.effects().stream()
				.filter(effect -> effect.sourceEvent() == SOURCE_EVENT && effect.dispatchable(timeline.duration()))
				.findFirst()
				.orElseThrow();
		WeaponPathSample.Segment blade = WeaponPathSample.sample(
				owner,
				(StaticAnimation) RosterAnimations.byName(CLIP).get(),
				(float) event.start());
		// The burst centre is the blade point that fraction of the way from grip to tip at the
		// event's start time.
		Vec3 at = blade.grip().lerp(blade.tip(), ATTACHMENT_FRACTION);
		// Preview bursts carry zero damage, so they show and sound but tick never hurts anything.
		Burst burst = new Burst(key, owner, at, preview ? 0.0F : damage);
		RELEASED.put(key, burst);
		// The visual sits one block above the damage centre.
		VfxEntity.of(level, at.add(0.0, 1.0, 0.0), VfxStyle.DESTINED_DEATH_AFTERMATH)
				.radius(1.0F)
				.extent(SlashAftermath.arcCount(SlashAftermath.Kind.DESTINED_DEATH))
				.frames(1)
				.yaw(WeaponDirection.bodyYaw(owner))
				.roll(0.0F)
				.spin(0.0F)
				.lifetime(SlashAftermath.lifetime(SlashAftermath.Kind.DESTINED_DEATH))
				.intensity(1.0F)
				.spawn();
		ReviewedDeathSounds.impact(level, at);
		EffectTicker.add(burst);
		return true;
	}

	public static void clear() {
		RELEASED.clear();
	}

	/**
	 * The radius grows linearly from 0.1 to 4.0 over 0.06 s, then holds. tick samples 0.05 s on a
	 * stage's first tick (0.1 + 3.9 * 0.05 / 0.06 = 3.35) and 0.1 s or more after that (4.0).
	 */
	public static double radiusAt(double seconds) {
		return INITIAL_RADIUS + (RADIUS - INITIAL_RADIUS) * Math.max(0.0, Math.min(1.0, seconds / 0.06));
	}

	/**
	 * Ticks 0-3 are stage 0, 4-7 stage 1 and 8-11 stage 2; anything else gives -1.
	 */
	public static int stageAtTick(int elapsedTicks) {
		return elapsedTicks < 0 || elapsedTicks >= STAGE_TICKS * STAGES ? -1 : elapsedTicks / STAGE_TICKS;
	}

	private record Key(ServerLevel level, UUID owner, long generation, boolean preview) {
	}

	private static final class Burst implements TickingEffect {
		private final Key key;
		private final LivingEntity owner;
		private final Vec3 at;
		private final float damage;
		private final AnimationRelease.Token release;
		private final EffectCombatProfile[] profiles = {
				EffectCombatProfile.named("destined_death_initial"),
				EffectCombatProfile.named("destined_death_middle"),
				EffectCombatProfile.named("destined_death_final")
		};
		/**
		 * These are the UUIDs damaged in the current stage; the set is cleared at each stage
		 * start, so a target is hit at most once per stage.
		 */
		private final Set<UUID> hit = new HashSet<>();
		private final long bornAt;
		private int age;
		private int lastSound;

		private Burst(Key key, LivingEntity owner, Vec3 at, float damage) {
			this.key = key;
			this.owner = owner;
			this.at = at;
			this.damage = damage;
			release = AnimationRelease.capture(owner);
			bornAt = key.level.getGameTime();
		}

		@Override
		public boolean tick() {
			// The burst stops if the caster changed level or the map no longer points here;
			// remove(key, this) leaves any newer burst under the key alone.
			if (owner.level() != key.level || RELEASED.get(key) != this) {
				RELEASED.remove(key, this);
				return true;
			}
			int stage = stageAtTick(age);
			if (stage >= 0) {
				if (age % STAGE_TICKS == 0) {
					hit.clear();
				}
				if (damage > 0.0F) {
					hit(profiles[stage], radiusAt((age % STAGE_TICKS + 1) / 20.0));
				}
			}
			age++;
			// Damage ends after age 11, but the burst lives at least 25 ticks, then ends once the
			// captured release is cancelled, or past age 1200 regardless.
			if (age > 6 * STAGE_TICKS && (release.cancelled() || age > 1_200)) {
				RELEASED.remove(key, this);
				return true;
			}
			return false;
		}

		private void hit(EffectCombatProfile profile, double radius) {
			// The box query is refined by a sphere test on each target box's nearest point: at
			// radius 4, a nearest point at (3, 0, 3) lies inside the box but is skipped, since 18
			// > 16.
			AABB area = new AABB(at, at).inflate(radius);
			for (LivingEntity target : key.level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
				Vec3 contact = closest(at, target.getBoundingBox());
				if (contact.distanceToSqr(at) <= radius * radius) {
					// There is no direct entity; the caster is the causing entity.
					DamageSource source = new DamageSource(
							key.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
									.getHolderOrThrow(DAMAGE),
							null,
							owner);
					profile.run(() -> {
						// Only a hurt that lands records the hit, runs the profile's hit and adds
						// 6 death buildup; a rejected hurt leaves the target hittable again this
						// stage.
						if (target.hurt(source, damage)) {
							hit.add(target.getUUID());
							profile.hit(target, owner, at);
							DeathBuildupLink.add(target, owner, 6.0F);
						}
					});
				}
			}
		}

		private boolean canHit(LivingEntity target) {
			// Excluded are the caster, dead targets, spectators, targets hit this stage, allies in
			// either direction, and players the caster may not harm.
			return target != owner && target.isAlive() && !target.isSpectator() && !hit.contains(target.getUUID())
					&& !target.isAlliedTo(owner) && !owner.isAlliedTo(target)
					&& (!(owner instanceof Player player) || !(target instanceof Player victim)
							|| player.canHarmPlayer(victim));
		}
	}

	/**
	 * Clamping each coordinate gives the box point nearest to point, or the point itself if it is
	 * inside.
	 */
	private static Vec3 closest(Vec3 point, AABB box) {
		return new Vec3(
				Math.max(box.minX, Math.min(point.x, box.maxX)),
				Math.max(box.minY, Math.min(point.y, box.maxY)),
				Math.max(box.minZ, Math.min(point.z, box.maxZ)));
	}
}
