/*
 * Spawns a single burst of fire particles at a point: a tight puff of short-lived flames thrown
 * along the direction, or, when lingering, a wider cluster of still flames that last 22 ticks,
 * with three rising smoke puffs.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

final class FlamingStrikeFlight {
	private FlamingStrikeFlight() {}

	static void draw(FlightSpec spec, Vec3 at, Vec3 direction, boolean lingering) {
		RandomSource random = Flight.rnd();
		int count = lingering ? 12 : 5;
		for (int i = 0; i < count; i++) {
			// Lingering scatters spawns within ±0.6 horizontally and ±0.36 vertically; otherwise
			// within ±0.05 and ±0.03.
			double spread = lingering ? 0.6D : 0.05D;
			Vec3 spawn = new Vec3((random.nextDouble() * 2D - 1D) * spread,
					(random.nextDouble() * 2D - 1D) * spread * 0.6D,
					(random.nextDouble() * 2D - 1D) * spread);
			String particle = i % 2 == 0 ? "fire_flame" : "flight_fire_spew";
			float main = Flight.wakeWidth(i % 2 == 0 ? 0.11F : 0.17F, random);
			Flight.spawn(particle, at.add(spawn),
					lingering ? Vec3.ZERO : direction.scale(0.4D), main, lingering ? 22 : 5,
					lingering ? FlightParticle.Course.NONE : FlightParticle.Course.FLAMING_STRIKE,
					FlightParticle.Fade.LATE, 0);
		}
		if (lingering) for (int i = 0; i < 3; i++) {
			Flight.spawn("fire_smoke", at.add(0, 0.15D, 0), new Vec3(0, 0.008D, 0),
					0.7F * Flight.vary(), 22, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, i + 2);
		}
	}
}
