/*
 * Draws a short-lived frost storm at a fixed spot on the client, with an optional looping wind
 * sound. Each tick the script emits a batch of cloud and flake particles whose count ramps up at
 * the start and down at the end. Each particle then moves itself along a circle around the centre
 * while rising. The particles and the sound read the storm's age and finished flag to know when to
 * stop. Ground heights are looked up once per block column and cached in floors.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.config.ArtConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client renderer for a fixed field of frosted froth and soft ice streamers. */
@OnlyIn(Dist.CLIENT)
public final class BlizzardFlight implements Flight.Script {
	private final ClientLevel level;
	private final Vec3 centre;
	private final int duration;
	private final int density;
	private final float radius;
	private final float height;
	private final Wind sound;
	/**
	 * Ground height per block column, keyed by the packed block x and z; it is filled lazily by
	 * floor().
	 */
	private final Map<Long, Double> floors = new HashMap<>();
	private int age;
	private boolean finished;

	public BlizzardFlight(FlightSpec spec, Vec3 centre, int duration, float radius, float height, int density,
			int soundClass) {
		this.level = Minecraft.getInstance().level;
		this.centre = centre;
		// Inputs are clamped, so duration is 1 to 1200 ticks, radius 0.5 to 5, height 0.5 to 3 and
		// density 1 to 48 particles per tick at full strength.
		this.duration = Math.max(1, Math.min(1200, duration));
		this.radius = Math.max(0.5F, Math.min(5F, radius));
		this.height = Math.max(0.5F, Math.min(3F, height));
		this.density = Math.max(1, Math.min(48, density));
		// A negative sound class means the storm is silent; the sound is only started when a
		// client level exists.
		this.sound = soundClass < 0 ? null : new Wind(this, soundClass);
		if (sound != null && level != null) Minecraft.getInstance().getSoundManager().play(sound);
	}

	@Override
	public boolean tick() {
		// The storm ends when the client level changes or is gone, or when the duration runs out;
		// ending it starts the wind sound's fade.
		if (Minecraft.getInstance().level != level || level == null || age >= duration) {
			finished = true;
			if (sound != null) sound.finish();
			return false;
		}
		// Fades in over 10 ticks and out over the last 12; with duration 100 and density 20, age 0
		// gives ramp 0.1 and 2 particles, and age 95 gives 5/12 and 8 particles.
		float ramp = Math.min(1F, (age + 1) / 10F) * Math.min(1F, (duration - age) / 12F);
		int count = Math.max(1, Math.round(density * ramp));
		RandomSource random = level.random;
		for (int i = 0; i < count; i++) {
			// Indices not divisible by 3 are clouds, so two in three particles are cloud puffs.
			boolean cloud = i % 3 != 0;
			String family = cloud ? "frost_cloud" : "frost_flake";
			float size = (cloud ? 0.60F : 0.30F) * (0.85F + random.nextFloat() * 0.30F);
			// Half of the flakes are pushed to the outer shell.
			float s = (float) Math.sqrt(random.nextDouble());
			if (!cloud && i % 2 == 0) s = 0.72F + random.nextFloat() * 0.28F;
			// Particles are spaced evenly around the circle, the whole pattern turns 0.24 radians
			// per tick, and a small jitter breaks up the spacing.
			float angle = age * 0.24F + (float) (i * Math.PI * 2.0 / count)
					+ random.nextFloat() * 0.3F;
			float dy = cloud ? 0.15F + random.nextFloat() * height * 0.45F
					: 0.2F + random.nextFloat() * height * 0.8F;
			// A particle never lives past the storm's last tick, and one that would live a single
			// tick or less is skipped.
			int life = Math.min(duration - age, (cloud ? 28 : 24) + random.nextInt(8));
			if (life > 1) emit(family, size, life, s, angle, dy, cloud);
		}
		age++;
		return true;
	}

	private void emit(String family, float size, int life, float normalizedRadius, float angle, float dy,
			boolean cloud) {
		if (ArtConfig.disableParticles()) return;
		Minecraft mc = Minecraft.getInstance();
		SpriteSet sprites = Flight.SPRITES.get(family);
		// Nothing is spawned when the sprite family is not loaded or when the camera is more than
		// 64 blocks from the centre.
		if (sprites == null || centre.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64 * 64)
			return;
		if (Flight.halved.getAsBoolean() && level.random.nextBoolean()) return;
		// The orbit is shrunk by part of the particle size so the sprite stays inside the radius;
		// radius 3 with a 0.6 cloud gives 3 - 0.432 = 2.568.
		float radialBound = Math.max(0F, radius - size * 0.72F);
		mc.particleEngine.add(new Mote(this, sprites, family, size, life,
				normalizedRadius * radialBound, angle, dy, cloud));
	}

	private double floor(double x, double z) {
		// The floored x goes in the high 32 bits and the floored z in the low 32, so each block
		// column maps to one key.
		long key = ((long) Math.floor(x) << 32) ^ ((long) Math.floor(z) & 0xFFFFFFFFL);
		return floors.computeIfAbsent(key, ignored -> {
			Double found = Flight.floorUnder(new Vec3(x, centre.y + 0.5, z));
			// If no floor is found the centre height is used; a found floor is clamped to within
			// one block of the centre.
			return found == null ? centre.y : Math.max(centre.y - 1.0, Math.min(centre.y + 1.0, found));
		});
	}

	/**
	 * A particle that sets its own position every tick from the orbit angle and height, rather
	 * than moving by velocity.
	 */
	private static final class Mote extends FlightParticle {
		private final BlizzardFlight storm;
		private final float orbit;
		private final float angle;
		private final float startHeight;
		private final float spin;
		private final float rise;

		Mote(BlizzardFlight storm, SpriteSet sprites, String family, float size, int life,
				float orbit, float angle, float startHeight, boolean cloud) {
			super(storm.level, sprites,
					FlightParticles.FRAMES.getOrDefault(family, 8),
					position(storm, orbit, angle, startHeight), Vec3.ZERO, size, life,
					FlightParticle.Course.NONE, FlightParticle.Fade.LATE,
					FlightParticle.Mode.BILLBOARD, null, 0, 0);
			this.storm = storm;
			this.orbit = orbit;
			this.angle = angle;
			this.startHeight = startHeight;
			this.spin = cloud ? 0.13F : 0.22F;
			this.rise = cloud ? 0.016F : 0.020F;
		}

		private static Vec3 position(BlizzardFlight storm, float orbit, float angle,
				float heightOffset) {
			double x = storm.centre.x + Math.cos(angle) * orbit;
			double z = storm.centre.z + Math.sin(angle) * orbit;
			// The height offset is capped just below the storm height, so rising particles stop at
			// the top.
			return new Vec3(x, storm.floor(x, z) + Math.min(storm.height - 0.10F, heightOffset), z);
		}

		@Override public void tick() {
			super.tick();
			// All motes are removed as soon as the storm ends, whatever life they have left.
			if (storm.finished || storm.age >= storm.duration) {
				remove();
				return;
			}
			Vec3 p = position(storm, orbit, angle + age * spin, startHeight + age * rise);
			setPos(p.x, p.y, p.z);
		}
	}

	/**
	 * Wind loop fixed 0.8 blocks above the centre; it stays active while the storm runs and stops
	 * if the level changes.
	 */
	private static final class Wind extends FadingLoopSound {
		Wind(BlizzardFlight storm, int soundClass) {
			super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS,
					() -> !storm.finished && storm.age < storm.duration,
					() -> storm.level != null && Minecraft.getInstance().level == storm.level);
			this.x = storm.centre.x;
			this.y = storm.centre.y + 0.8;
			this.z = storm.centre.z;
			// Dividing by 0.60 makes class 1 (or any other class) play at 1.0, class 0 at 0.65 and
			// class 2 at 1.35, before the per-event scale in FadingLoopSound.
			this.volume = (soundClass == 0 ? 0.39F : soundClass == 2 ? 0.81F : 0.60F) / 0.60F;
			this.pitch = soundClass == 2 ? 1.30F : 0.70F;
			this.relative = false;
			this.attenuation = SoundInstance.Attenuation.LINEAR;
		}
	}
}
