/*
 * Builds a flame ribbon between two edge segments, baseA→tipA and baseB→tipB. After checking a
 * packet, play hands the effect to FlightFx, whose tick runs for delay + active + 6 ticks: first
 * dormant, then spawning flames, embers and smoke, then 6 ticks of fade. A companion Ribbon
 * particle with the same lifetime draws a quad between the edges each frame. Both place things
 * through point(), which slides each edge along its own axis for the first delay ticks.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.client.TranslucentParticleRenderType;
import com.bk.arts.config.ArtConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A fading ribbon of flame that traces a finished cut. It first shows a dormant trace, then
 * catches and sheds flames, embers and smoke along the cut before dying out.
 */
public final class FireAfterSlashFlight implements Flight.Script {
	/**
	 * Captured once; tick and Ribbon both stop as soon as the displayed level is no longer this
	 * one.
	 */
	private final ClientLevel level = Minecraft.getInstance().level;
	private final Vec3 baseA;
	private final Vec3 tipA;
	private final Vec3 baseB;
	private final Vec3 tipB;
	private final Vec3 axisA;
	private final Vec3 axisB;
	private final int delay;
	private final int active;
	/**
	 * True when all four points lie on one line, where the quad between the edges would collapse;
	 * Ribbon then draws a thin strip instead.
	 */
	private final boolean line;
	private final float radius;
	private int age;

	public FireAfterSlashFlight(Vec3 baseA, Vec3 tipA, Vec3 baseB, Vec3 tipB, int delay, int active, float radius) {
		this.baseA = baseA;
		this.tipA = tipA;
		this.baseB = baseB;
		this.tipB = tipB;
		this.axisA = tipA.subtract(baseA).normalize();
		this.axisB = tipB.subtract(baseB).normalize();
		// The first product is near zero when baseB lies on the line baseA–tipA, the second when
		// tipB lies on the line tipA–baseB; both together mean all four points are collinear.
		this.line = tipA.subtract(baseA).cross(baseB.subtract(baseA)).lengthSqr() < 1.0E-10D
				&& baseB.subtract(tipA).cross(tipB.subtract(tipA)).lengthSqr() < 1.0E-10D;
		// Clamped ranges: delay 1–40, active 1–20, radius 0.1–2; for example delay 0 becomes 1 and
		// active 50 becomes 20.
		this.delay = Math.max(1, Math.min(40, delay));
		this.active = Math.max(1, Math.min(20, active));
		this.radius = Math.max(0.1F, Math.min(2F, radius));
		// The ribbon needs a level, enabled particles and the fire_flame sprite set; without them
		// only the script's emitted particles can appear.
		if (level != null && !ArtConfig.disableParticles()) {
			SpriteSet flame = Flight.SPRITES.get("fire_flame");
			if (flame != null) Minecraft.getInstance().particleEngine.add(new Ribbon(this, flame));
		}
	}

	/// Validates and starts the local effect only for a finite fire snapshot.
	/// `[baseBX,baseBY,baseBZ,tipBX,tipBY,tipBZ,delayTicks,activeTicks,radius]`, offsets relative to `at`.
	public static void play(FlightPacket packet) {
		// Only FIRE snapshots with exactly nine finite floats are accepted; anything else is
		// dropped silently.
		if (packet.spec.school() != School.FIRE || packet.f.length != 9) return;
		for (float value : packet.f) if (!Float.isFinite(value)) return;
		Vec3 baseA = packet.at;
		Vec3 tipA = baseA.add(packet.dir);
		Vec3 baseB = baseA.add(packet.f[0], packet.f[1], packet.f[2]);
		Vec3 tipB = baseA.add(packet.f[3], packet.f[4], packet.f[5]);
		// Rejects edges shorter than 0.0001 blocks (squared 1e-8) and any point more than 16
		// blocks (squared 256) from baseA.
		if (!finite(baseA) || !finite(tipA) || !finite(baseB) || !finite(tipB)
				|| baseA.distanceToSqr(tipA) < 1.0E-8D || baseB.distanceToSqr(tipB) < 1.0E-8D
				|| baseA.distanceToSqr(tipA) > 256D || baseA.distanceToSqr(baseB) > 256D
				|| baseA.distanceToSqr(tipB) > 256D) return;
		// Tick counts are rounded here and clamped in the constructor; for example 12.6 becomes
		// 13.
		FlightFx.add(new FireAfterSlashFlight(baseA, tipA, baseB, tipB,
				Math.round(packet.f[6]), Math.round(packet.f[7]), packet.f[8]));
	}

	private static boolean finite(Vec3 p) {
		return Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z);
	}

	/**
	 * across 0 is edge A and 1 is edge B; along 0 is the base and 1 the tip. drift stops growing
	 * at t = delay, so with delay 10 each edge ends 0.6 blocks along its axis.
	 */
	private Vec3 point(double across, double along, double t) {
		double drift = Math.min(this.delay, Math.max(0, t)) * 0.06D;
		Vec3 start = this.baseA.lerp(this.tipA, along).add(this.axisA.scale(drift));
		Vec3 end = this.baseB.lerp(this.tipB, along).add(this.axisB.scale(drift));
		return start.lerp(end, across);
	}

	@Override
	public boolean tick() {
		// With delay 10 and active 5, the script returns false from age 21, the same tick the
		// Ribbon's lifetime ends.
		if (level == null || Minecraft.getInstance().level != level || age >= delay + active + 6) return false;
		if (age >= delay && age < delay + active) {
			Vec3 blade = this.axisA.add(this.axisB).normalize();
			Vec3 travel = this.tipB.subtract(this.tipA);
			Vec3 normal = blade.cross(travel).normalize();
			// The first lit tick fires a 22-particle burst; later active ticks fire 10.
			int count = age == delay ? 22 : 10;
			for (int i = 0; i < count; i++) {
				// Stratified across the width: particle i gets q in [i/count, (i+1)/count), for
				// example [0.3, 0.4) for i 3 of 10, so flames cover the cut evenly.
				double q = (i + level.random.nextDouble()) / count;
				double along = level.random.nextDouble();
				Vec3 at = point(q, along, age);
				double side = level.random.nextDouble() * 2D - 1D;
				// A sideways push of up to ±0.08 along the normal, 0.035–0.09 forward along the
				// blade, and a 0.02 upward lift.
				Vec3 velocity = normal.scale(side * 0.08D)
						.add(blade.scale(0.035D + level.random.nextDouble() * 0.055D))
						.add(0, 0.02D, 0);
				// Every third particle (i = 0, 3, 6, …) uses the spew sprite and also throws a
				// faster ember; sizes range from 0.55 to 0.9 × radius and lives from 7 to 10
				// ticks.
				emit(i % 3 == 0 ? "flight_fire_spew" : "fire_flame", at, velocity,
						radius * (0.55F + level.random.nextFloat() * 0.35F), 7 + level.random.nextInt(4));
				if (i % 3 == 0) emit("fire_ember", at, velocity.scale(1.6D), 0.11F, 9);
				// Smoke only at i = 0 and 8, plus 16 on the 22-particle burst.
				if (i % 8 == 0) emit("fire_smoke", at, velocity.scale(0.3D), 0.45F, 12);
			}
		}
		age++;
		return true;
	}

	private void emit(String family, Vec3 at, Vec3 velocity, float size, int life) {
		if (ArtConfig.disableParticles()) return;
		Minecraft mc = Minecraft.getInstance();
		SpriteSet sprite = Flight.SPRITES.get(family);
		// Skips particles more than 64 blocks (squared 4096) from the camera; when halved is set,
		// a coin flip drops about half of the rest.
		if (sprite == null || at.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 4096D) return;
		if (Flight.halved.getAsBoolean() && level.random.nextBoolean()) return;
		FlightParticle particle = new FlightParticle(level, sprite, FlightParticles.FRAMES.getOrDefault(family, 8),
				at, velocity, size, life, FlightParticle.Course.THROWN, FlightParticle.Fade.LATE,
				FlightParticle.Mode.BILLBOARD, null, 0, 0);
		particle.thrown(0.9F, 0F);
		mc.particleEngine.add(particle);
	}

	private static final class Ribbon extends TextureSheetParticle {
		private final FireAfterSlashFlight cut;
		private final SpriteSet sprites;
		/**
		 * May be null; the ribbon then draws nothing until it is lit.
		 */
		private final SpriteSet dormantSprites = Flight.SPRITES.get("cursed_blood_trace");

		Ribbon(FireAfterSlashFlight cut, SpriteSet sprites) {
			super(cut.level, cut.baseA.x, cut.baseA.y, cut.baseA.z);
			this.cut = cut;
			this.sprites = sprites;
			this.lifetime = cut.delay + cut.active + 6;
			this.hasPhysics = false;
			// Fire frame 0 is the fallback when no dormant sprite set exists.
			setSprite(sprites.get(0, 10));
			if (this.dormantSprites != null) setSprite(this.dormantSprites.get(0, 1));
			setBoundingBox(new AABB(cut.baseA, cut.tipA).minmax(new AABB(cut.baseB, cut.tipB)).inflate(0.65D));
		}

		@Override
		public void tick() {
			this.age++;
			if (this.age >= this.lifetime || Minecraft.getInstance().level != this.cut.level) {
				remove();
				return;
			}
			if (this.age < this.cut.delay) {
				if (this.dormantSprites != null) setSprite(this.dormantSprites.get(0, 1));
			} else {
				// The fire frame advances with overall age: with lifetime 21 and age 10, 10*10/21
				// gives frame 4; the cap of 9 keeps the index in range.
				setSprite(this.sprites.get(Math.min(9, this.age * 10 / this.lifetime), 10));
			}
		}

		@Override public ParticleRenderType getRenderType() { return TranslucentParticleRenderType.TYPE; }

		@Override
		public void render(VertexConsumer out, Camera camera, float partial) {
			// The partial tick smooths the drift and fade between ticks.
			double time = this.age + partial;
			boolean lit = time >= this.cut.delay;
			if (!lit && this.dormantSprites == null) return;
			// Full strength until the last 6 ticks, then linear to zero: with lifetime 21 and time
			// 18 the fade is 0.5.
			float fade = (float) Math.min(1D, Math.max(0D, (this.lifetime - time) / 6D));
			// While dormant, the ribbon starts 18% of the way along, so only the tip-side part of
			// the trace shows.
			double inner = lit ? 0D : 0.18D;
			Vec3 eye = camera.getPosition();
			Vec3 corner0 = this.cut.point(0D, inner, time).subtract(eye);
			Vec3 corner1 = this.cut.point(0D, 1D, time).subtract(eye);
			Vec3 corner2 = this.cut.point(1D, 1D, time).subtract(eye);
			Vec3 corner3 = this.cut.point(1D, inner, time).subtract(eye);
			if (this.cut.line) {
				// A reference axis that is not nearly parallel to axisA keeps the cross product
				// from vanishing; the strip is 0.07 blocks wide.
				Vec3 reference = Math.abs(this.cut.axisA.y) < 0.9D ? new Vec3(0,1,0) : new Vec3(1,0,0);
				Vec3 width = this.cut.axisA.cross(reference).normalize().scale(0.035D);
				Vec3 near = this.cut.point(0D, lit ? 0D : 0.2D, time).subtract(eye);
				Vec3 far = this.cut.point(0D, 1D, time).subtract(eye);
				corner0 = near.subtract(width); corner1 = far.subtract(width);
				corner2 = far.add(width); corner3 = near.add(width);
			}
			float strength = (lit ? 0.85F : 0.5F) * fade;
			// Lit, the colour is (1, 1, 0.55), a warm yellow; dormant, green 0.03 leaves it nearly
			// pure red at half strength.
			quad(out, corner0, corner1, corner2, corner3, strength, lit ? 1F : 0.03F);
		}

		/**
		 * The same quad is written again in reverse winding so it shows from both sides; the base
		 * corners a and d get 18% alpha, so the ribbon fades toward the bases.
		 */
		private void quad(VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float alpha, float green) {
			vertex(out, a, getU0(), getV1(), alpha * 0.18F, green);
			vertex(out, b, getU0(), getV0(), alpha, green);
			vertex(out, c, getU1(), getV0(), alpha, green);
			vertex(out, d, getU1(), getV1(), alpha * 0.18F, green);
			vertex(out, d, getU1(), getV1(), alpha * 0.18F, green);
			vertex(out, c, getU1(), getV0(), alpha, green);
			vertex(out, b, getU0(), getV0(), alpha, green);
			vertex(out, a, getU0(), getV1(), alpha * 0.18F, green);
		}

		private void vertex(VertexConsumer out, Vec3 p, float u, float v, float alpha, float green) {
			out.addVertex((float) p.x, (float) p.y, (float) p.z).setUv(u, v)
					.setColor(1F, green, green * 0.55F, alpha).setLight(LightTexture.FULL_BRIGHT);
		}
	}
}
