/*
 * Plays an explosion visual on the client by resizing the flight body to the blast diameter and
 * running its landing effect. The particle density is set globally for the call and put back
 * afterwards.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client playback of explosion-only visuals. */
@OnlyIn(Dist.CLIENT)
public final class ExplosionVisual {
	private ExplosionVisual() {}

	public static void play(FlightSpec visual, Vec3 at, Vec3 direction, ExplosionSize size) {
		play(visual, at, direction, size, 1F);
	}

	public static void play(FlightSpec visual, Vec3 at, Vec3 direction, ExplosionSize size,
			float density) {
		float previous = Flight.emissionDensity;
		Flight.emissionDensity = density;
		try {
			// The point is nudged slightly back against the surface direction so the floor test
			// samples just off the hit surface.
			Vec3 surface = Flight.surface(at, direction);
			boolean floor = Flight.onFloor(at.subtract(surface.scale(0.05)));
			Flight.landing(ExplosionFx.visualSpec(visual, size, floor), at, direction, false, 4);
		} finally { Flight.emissionDensity = previous; }
	}
}
