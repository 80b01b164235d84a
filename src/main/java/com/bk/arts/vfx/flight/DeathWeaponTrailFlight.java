/*
 * Rebuilds a blade trail on the client from a network packet. The packet's eight floats give the
 * two ends of the current edge as offsets from the grip, and f[7] marks an impact. The packet is
 * checked first, and a translucent ribbon joining the blade line to the current edge is then drawn
 * for five ticks. Impact packets also spawn a row of flames along the current edge. Each flame
 * draws itself twice, as a red flame and then a dark core that grows with age.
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

/** Client reconstruction for Death Physick's short-lived blade trail and contact glow. */
public final class DeathWeaponTrailFlight {
	private DeathWeaponTrailFlight() {}

	public static void play(FlightPacket p) {
		if (ArtConfig.disableParticles()) return;
		// Ignore malformed packets.
		if (p.f.length != 8) return;
		// Any NaN or infinite float rejects the whole packet.
		for (float component : p.f) if (!Float.isFinite(component)) return;
		Vec3 grip = p.at;
		Vec3 tip = grip.add(p.dir);
		Vec3 currentA = grip.add(p.f[0], p.f[1], p.f[2]);
		Vec3 currentB = grip.add(p.f[3], p.f[4], p.f[5]);
		// Each point must lie within 16 blocks of the grip (256 is 16 squared), which keeps the
		// ribbon and flames near the swing.
		if (!finite(grip) || !finite(tip) || !finite(currentA) || !finite(currentB)
				|| grip.distanceToSqr(tip) > 256.0 || grip.distanceToSqr(currentA) > 256.0
				|| grip.distanceToSqr(currentB) > 256.0) return;
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null) return;
		SpriteSet trace = Flight.SPRITES.get("cursed_blood_trace");
		// A missing trace sprite skips only the ribbon; impact flames are still spawned below.
		if (trace != null) mc.particleEngine.add(new Ribbon(level, trace, grip, tip, currentA, currentB));
		// Only impact packets (f[7] set) spawn flames.
		if (p.f[7] < 0.5F) return;

		// The axis averages the blade direction with the edge direction, and the normal is
		// perpendicular to both the axis and the tip-to-edge line.
		Vec3 axis = tip.subtract(grip).add(currentB.subtract(currentA)).normalize();
		Vec3 normal = axis.cross(currentB.subtract(tip)).normalize();
		for (int i = 0; i < 6; i++) {
			// In halved mode only the even indices spawn, leaving three flames.
			if (Flight.halved.getAsBoolean() && i % 2 != 0) continue;
			// Each flame gets its own slice of the edge; index 0 lands between 0.12 and about
			// 0.27, index 5 between about 0.85 and 1.0.
			double along = 0.12 + 0.88 * (i + level.random.nextDouble()) / 6.0;
			Vec3 at = currentA.lerp(currentB, along);
			// Each flame gets a random sideways drift of up to 0.025 along the normal, a forward
			// push of 0.015 to 0.04 along the axis and a steady 0.035 upward.
			Vec3 velocity = normal.scale((level.random.nextDouble() * 2 - 1) * 0.025)
					.add(axis.scale(0.015 + level.random.nextDouble() * 0.025))
					.add(0, 0.035, 0);
			String family = i == 0 ? "flight_fire_spew" : "fire_flame";
			SpriteSet sprites = Flight.SPRITES.get(family);
			if (sprites == null
					|| at.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64 * 64)
				continue;
			// The first flame uses the spew sprites at a smaller size; the rest are larger plain
			// flames.
			float size = (i == 0 ? 0.65F : 1.35F) + level.random.nextFloat() * 0.2F;
			Flame flame = new Flame(level, sprites, FlightParticles.FRAMES.get(family),
					at, velocity, size, 10);
			flame.thrown(0.9F, 0F);
			mc.particleEngine.add(flame);
		}
	}

	private static boolean finite(Vec3 v) {
		return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
	}

	private static final class Flame extends FlightParticle {
		Flame(ClientLevel level, SpriteSet sprites, int frames, Vec3 at, Vec3 v, float size, int life) {
			super(level, sprites, frames, at, v, size, life,
					FlightParticle.Course.THROWN, FlightParticle.Fade.LATE, FlightParticle.Mode.BILLBOARD,
					null, 0, 0);
		}

		/**
		 * Alpha, size and colour are saved and restored, so the second pass changes nothing for
		 * the next frame.
		 */
		@Override public void render(VertexConsumer out, Camera camera, float partial) {
			float savedAlpha = alpha;
			float savedSize = quadSize;
			float progress = (age + partial) / lifetime;
			// Red outer flame, then a dark core that grows in as the flame ages.
			setColor(1F, 0.012F, 0.025F);
			super.render(out, camera, partial);
			// The core appears once 18% of the life has passed and reaches full strength at 50%;
			// at progress 0.34 it is half strength, drawn at 0.64 of the size with half the alpha.
			float core = Math.max(0F, Math.min(1F, (progress - 0.18F) / 0.32F));
			if (core > 0F) {
				quadSize = savedSize * (0.50F + 0.28F * core);
				alpha = savedAlpha * core;
				setColor(0.006F, 0.001F, 0.003F);
				super.render(out, camera, partial);
			}
			quadSize = savedSize;
			alpha = savedAlpha;
			setColor(1F, 0.012F, 0.025F);
		}
	}

	/**
	 * A four-corner strip from grip to tip and on to the current edge; its bounding box covers all
	 * four points plus 0.4 so it is not culled early.
	 */
	private static final class Ribbon extends TextureSheetParticle {
		final Vec3 origin, tip, edgeStart, edgeEnd;
		final ClientLevel world;

		Ribbon(ClientLevel world, SpriteSet sprite, Vec3 origin, Vec3 tip, Vec3 edgeStart, Vec3 edgeEnd) {
			super(world, origin.x, origin.y, origin.z);
			this.world = world;
			this.origin = origin;
			this.tip = tip;
			this.edgeStart = edgeStart;
			this.edgeEnd = edgeEnd;
			lifetime = 5;
			hasPhysics = false;
			setSprite(sprite.get(0, 1));
			setBoundingBox(new AABB(origin, tip).minmax(new AABB(edgeStart, edgeEnd)).inflate(0.4));
		}

		@Override public void tick() {
			// The ribbon also dies at once if the client level changes.
			if (++age >= lifetime || Minecraft.getInstance().level != world) remove();
		}

		@Override public ParticleRenderType getRenderType() { return TranslucentParticleRenderType.TYPE; }

		@Override public void render(VertexConsumer out, Camera camera, float partial) {
			float t = Math.max(0F, Math.min(1F, (age + partial) / lifetime));
			float alpha = 0.50F * (1F - t);
			Vec3 eye = camera.getPosition();
			Vec3 p0 = origin.subtract(eye), p1 = tip.subtract(eye), p2 = edgeEnd.subtract(eye),
					p3 = edgeStart.subtract(eye);
			// The texture window slides from the right edge leftward as the ribbon ages and is at
			// most one fifteenth of the sprite wide; at t = 0.5 it spans 0.5 to about 0.567.
			float u0 = getU0() + (getU1() - getU0()) * (1F - t);
			float u1 = getU0() + (getU1() - getU0()) * Math.min(1F, 1F - t + 1F / 15F);
			// The same quad is sent twice with reversed winding so it shows from both sides.
			vertex(out, p0, u0, getV1(), alpha);
			vertex(out, p1, u0, getV0(), alpha);
			vertex(out, p2, u1, getV0(), alpha);
			vertex(out, p3, u1, getV1(), alpha);
			vertex(out, p3, u1, getV1(), alpha);
			vertex(out, p2, u1, getV0(), alpha);
			vertex(out, p1, u0, getV0(), alpha);
			vertex(out, p0, u0, getV1(), alpha);
		}

		void vertex(VertexConsumer out, Vec3 p, float u, float vCoord, float alpha) {
			out.addVertex((float) p.x, (float) p.y, (float) p.z).setUv(u, vCoord)
					.setColor(1F, 0.025F, 0.045F, alpha).setLight(LightTexture.FULL_BRIGHT);
		}
	}
}
