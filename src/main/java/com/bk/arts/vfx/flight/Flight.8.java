package com.bk.arts.vfx.flight;
import java.util.HashMap;
import java.util.Map;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {

	static final Map<String, SpriteSet> SPRITES = new HashMap<>();

	// Size of the spell whose script is ticking; each script sets it at the top of its tick.
	static float SIZE = 1f;
	static final Vec3 UP = new Vec3(0, 1, 0);

	/** A spell VFX script driven each client tick. */
	public interface Script { boolean tick(); }

	/* ======================================================================= */
	/*  TIDE — a rolling band along the ground in the cast direction that      */
	/*  follows the floor and widens over its first ticks.                     */
	/* ======================================================================= */
	public static final class Tide implements Script {
		final FlightSpec sp;
		final Vec3 dir, side;
		double x, y, z;
		int t;
		final int len;
		final float width, speed;

		public Tide(FlightSpec sp, Vec3 at, Vec3 dir, int len, float width, float speed) {
			this.sp = sp;
			this.dir = new Vec3(dir.x, 0, dir.z).normalize();
			this.side = new Vec3(-this.dir.z, 0, this.dir.x);
			this.x = at.x; this.y = at.y; this.z = at.z;
			this.len = len; this.width = width; this.speed = speed;
		}

		// Fire uses fixed families; other schools use their own, with the art variant for the spew.
		String fam(String role) {
			if (!sp.isFire()) return role.equals("spew") ? art(g(sp, role), sp.tier()) : g(sp, role);
			return switch (role) {
				case "spew"      -> "flight_fire_spew";
				case "trail"     -> "fire_flame";
				case "ring"      -> "fire_ring24";
				case "cloud"     -> "fire_smoke";
				case "afterglow" -> "fire_lava";
				default          -> "fire_ember";
			};
		}

		public boolean tick() {
			SIZE = sp.size(); // per-spell scale
			if (t >= len) return false;
			RandomSource r = rnd();
			if (t > 0) { x += dir.x * speed; z += dir.z * speed;
				Double f = floorUnder(new Vec3(x, y + 0.5, z));
				if (f != null) y = f; }
			Vec3 head = new Vec3(x, y, z);
			// the band widens over the first ticks
			float w = width * Math.min(1f, 0.35f + t / 10f);
			int n = Math.round(6f + 6f * w);
			for (int m = 0; m < n; m++) {                  // rolling spray across the band
				double s = (r.nextDouble() - .5) * 2 * w;
				Vec3 p = head.add(side.scale(s))
					.add(0, 0.1 + r.nextDouble() * 0.3, 0);
				Vec3 v = dir.scale(speed * 0.9 + r.nextDouble() * 0.05)
					.add(side.scale(s * 0.02))
					.add(0, 0.08 + r.nextDouble() * 0.08, 0);
				boolean big = m % 3 == 0;
				spawn(big ? fam("spew") : fam("trail"), p, v,
					(big ? 0.5f : 0.36f) * vary(), 14 + r.nextInt(6), Course.FIREBALL, Fade.LATE, 0);
			}
			if (t % 3 == 0) {
				oriented(fam("ring"), head.add(0, 0.05, 0), UP,
					w * 1.6f, Mode.FLAT, 14, 0);
			}
			if (t % 2 == 0) {                              // ground pools under the foot
				Vec3 p = head.add(side.scale((r.nextDouble() - .5) * w * 1.4)).add(0, 0.03, 0);
				spawn(fam("afterglow"), p, Vec3.ZERO, 0.8f + r.nextFloat() * 0.6f, 40, Course.NONE, Fade.LATE, Mode.FLAT, UP, 40, 0);
			}
			for (int m = 0; m < 2; m++) {                  // sparse mid-air twinkles across the band
				spawn(fam("twinkle"), head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.4 + r.nextDouble()*0.8, 0),
					new Vec3(0, 0.01, 0), 0.3f*vary(), 12);
			}
			if (t % 2 == 1) {                              // rising cloud over the band
				spawn(fam("cloud"), head.add(side.scale((r.nextDouble() - .5) * 2 * w)).add(0, 0.6, 0),
					dir.scale(speed * 0.5).add(0, 0.02, 0), 0.7f * vary(), 14, Course.CLOUD, Fade.LATE, 0);
			}
			// dark art: faint souls lifting off the band
			if (sp.school().art == School.Art.DARK && t % 3 == 0) {
				spawn("dark_soul", head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.5, 0),
					dir.scale(speed * 0.6).add(0, 0.015, 0), 0.40f * vary(), 28, Course.TRAIL, Fade.LATE, 0);
			}
			// rot art: butterflies fluttering up from the band
			if (sp.school().art == School.Art.ROT && t % 3 == 0) {
				spawn("rot_butterfly", head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.5, 0),
					dir.scale(speed * 0.5).add(0, 0.01, 0), 0.32f * vary(), 34, Course.FLUTTER, Fade.LATE, 0);
			}
			t++; return true;
		}
	}
	/* ======================================================================= */
	/*  VORTEX — a column spiralling up from the ground, moving along the cast */
	/*  direction and following the floor. A storm vortex is drawn by          */
	/*  stormTick and widens over the first half of its length.                */
	/* ======================================================================= */
	public static final class Vortex implements Script {
		final FlightSpec sp;
		final int len, density;
		final float height, radius, speed, turn;
		public final boolean storm; // drawn by stormTick, with a widening spread
		final Vec3 dir;           // horizontal travel direction
		double x, z;              // horizontal travel position
		double floor;             // ground at/under x,z (follows slopes/stairs)
		int t;

		public Vortex(FlightSpec sp, Vec3 at, Vec3 dir,
				int len, float height, float radius, float speed, int density, float turn) {
			this(sp, at, dir, len, height, radius, speed, density, turn, false);
		}
		public Vortex(FlightSpec sp, Vec3 at, Vec3 dir,
				int len, float height, float radius, float speed, int density, float turn, boolean storm) {
			this.storm = storm;
			this.sp = sp;
			this.dir = new Vec3(dir.x, 0, dir.z).normalize();
			this.x = at.x; this.z = at.z; this.floor = at.y;
			this.len = len; this.height = height; this.radius = radius;
			this.speed = speed; this.density = density; this.turn = turn;
		}

		public boolean tick() {
			SIZE = sp.size(); // per-spell scale
			RandomSource r = rnd();
			if (t >= len) return false;
			if (t > 0) { x += dir.x * speed; z += dir.z * speed;
				Double f = floorUnder(new Vec3(x, floor + 0.5, z));
				if (f != null) floor = f; } // floor-follow (slopes, stairs)
			Vec3 base = new Vec3(x, floor, z);
			float R = spread(); // ground spread

			if (storm) { stormTick(base, R, r); t++; return true; }
			if (sp.isFire()) {
				if (t == 0) {                                              // one-time ring and flare at the foot
					oriented(fire(sp, "fire_ring24"), base.add(0, 0.05, 0), UP,
						radius * 3.2f, Mode.FLAT, 14, 0);
					spawn(fire(sp, "fire_flare"), base.add(0, 1.5, 0), Vec3.ZERO, 1.6f, 6);
				}
				for (int m = 0; m < density; m++) {
					float a0 = (float) (t * turn + m * Math.PI * 2 / density);
					boolean flame = (m % 2 == 0);                // alternate flames and spews
					FlightParticle p = spawn(
						flame ? "fire_flame" : "flight_fire_spew", base.add(0, 0.1, 0), Vec3.ZERO,
						(flame ? 0.38f : 0.46f) * vary(), 24, Course.COLUMN, Fade.LATE, 0);
					if (p != null) p.column(a0, this);
				}
				// sparse rising embers and smoke at the crown
				if (t % 2 == 0) embers(base.add(0, 0.5 + r.nextDouble() * height, 0), 2, radius);
				if (t % 3 == 0) {
					spawn(fire(sp, "fire_smoke"), base.add(0, height + 0.3, 0),
						new Vec3(dir.x * speed, 0.035, dir.z * speed), 0.7f * vary(), 14, Course.SMOKE, Fade.LATE, 0);
				}
				if (t % 6 == 0) oriented(fire(sp, "fire_ring24"), base.add(0, 0.05, 0), UP,
					R * 2.6f, Mode.FLAT, 14, 0);
				if (t % 8 == 4) {
					spawn(fire(sp, "fire_crack"), base.add(0, 0.02, 0), Vec3.ZERO,
						radius * 2.2f, 20, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 0);
				}
				// occasional flame pillars around the column
				if (!storm && t % 10 == 5) {
					double a = r.nextDouble() * Math.PI * 2, rr = radius * (0.6 + r.nextDouble() * 0.6);
					pillar(base.add(Math.cos(a) * rr, 0, Math.sin(a) * rr),
						1.3f + r.nextFloat() * 0.8f);
				}
				t++; return true;
			}
			// one-time ring and flare at the foot
			if (t == 0) {
				oriented(g(sp, "ring"), base.add(0, 0.05, 0), UP,
					radius * 3.2f, Mode.FLAT, 14, 0);
				spawn(g(sp, "flare"), base.add(0, 1.5, 0), Vec3.ZERO, 1.6f, 6);
			}
			// helixes climb from the floor up the column, alternating spews and trails
			for (int m = 0; m < density; m++) {
				float a0 = (float) (t * turn + m * Math.PI * 2 / density);
				FlightParticle p = spawn(m % 2 == 0 ? g(sp, "spew") : g(sp, "trail"),
					base.add(0, 0.1, 0), Vec3.ZERO,
					(m % 2 == 0 ? 0.4f : 0.34f) * vary(),
					24, Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.column(a0, this);
			}
			if (t % 3 == 0) {                                  // rising cloud at the crown
				spawn(g(sp, "cloud"), base.add(0, height + 0.3, 0),
					new Vec3(dir.x * speed, 0.03, dir.z * speed), 0.8f * vary(), 14, Course.CLOUD, Fade.LATE, 0);
			}
			if (t % 4 == 1) {                                  // sparse twinkles up the spiral
				spawn(g(sp, "twinkle"),
					base.add((r.nextDouble()-.5)*radius*2, 0.3 + r.nextDouble()*height, (r.nextDouble()-.5)*radius*2),
					new Vec3(0, 0.01, 0), 0.4f*vary(), 12);
			}
			if (t % 6 == 0) oriented(g(sp, "ring"), base.add(0, 0.05, 0), UP, R * 2.6f, Mode.FLAT, 14, 0);
			// clouds drifting out from the rim while storming
			if (storm && t % 2 == 0) {
				double a = r.nextDouble() * Math.PI * 2;
				spawn(g(sp, "cloud"), base.add(Math.cos(a) * R, 0.3 + r.nextDouble() * 0.6, Math.sin(a) * R),
					new Vec3(Math.cos(a) * 0.03, 0.01, Math.sin(a) * 0.03), 0.9f * vary(), 16, Course.CLOUD, Fade.LATE, 0);
			}
			t++; return true;
		}

		/**
		 * Storm vortex: two banded helixes climbing from the foot, an outer band of flames, spews or flakes
		 * and a slower inner band of smoke, plus rings, embers or twinkles. The ground spread grows over
		 * the first half of the spell (see {@link #spread()}).
		 */
		void stormTick(Vec3 base, float R, RandomSource r) {
			boolean fire  = sp.isFire();
			boolean frost = sp.school().art == School.Art.FROST;
			String flake = fire ? "fire_flame" : frost ? "frost_flake" : g(sp, "twinkle");
			String own = sp.school().art.prefix + "_fire_smoke";                    // per-art rising wisps, IF it exists
			String smoke = fire ? "fire_smoke" : (!frost && SPRITES.containsKey(own)) ? own : g(sp, "cloud");  // frost keeps its cloud
			// One-time planted burst at the foot.
			if (t == 0) {
				oriented(fire ? "fire_ring24" : g(sp, "ring"), base.add(0, 0.05, 0), UP,
						radius * 3.2f, Mode.FLAT, 14, 0);
				spawn(fire ? "fire_flare" : g(sp, "flare"), base.add(0, 0.8, 0), Vec3.ZERO, 1.6f, 6);
			}
			// Outer band: flames and spews for fire, flakes otherwise.
			int outer = frost ? Math.max(2, density / 2) : density;
			for (int m = 0; m < outer; m++) {
				float a0 = (float) (t * turn + m * Math.PI * 2 / outer);
				String fam = fire ? (m % 4 == 0 ? "fire_flame" : "flight_fire_spew") : flake;  // every fourth a flame
				FlightParticle p = spawn(fam, base.add(0, 0.1, 0), Vec3.ZERO,
						(fire ? (m % 4 == 0 ? 0.30f : 0.44f) : 0.30f) * vary(), 26 + r.nextInt(8),
						Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.band(a0, this, 0.72f + r.nextFloat() * 0.28f, r.nextFloat() * height * 0.4f, 0.22f + r.nextFloat() * 0.06f, 0.018f + r.nextFloat() * 0.012f);
			}
			// Inner band: smoke turning slower, offset from the outer band.
			int inner = frost ? density : Math.max(2, density / 3);
			for (int m = 0; m < inner; m++) {
				float a0 = (float) (t * turn * 0.6 + m * Math.PI * 2 / inner + 1.3);
				FlightParticle p = spawn(smoke, base.add(0, 0.1, 0), Vec3.ZERO,
						(smoke.equals(own) ? 0.85f : 0.6f) * vary(), 28 + r.nextInt(8),
						Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.band(a0, this, frost ? 0.30f + r.nextFloat() * 0.45f : 0.42f + r.nextFloat() * 0.20f, r.nextFloat() * height * 0.3f, 0.13f + r.nextFloat() * 0.05f, 0.016f + r.nextFloat() * 0.01f);
				if (frost && m % 2 == 0) {                         // frost: flakes offset within the inner band
					FlightParticle q = spawn("frost_flake", base.add(0, 0.1, 0), Vec3.ZERO,
							0.26f * vary(), 24 + r.nextInt(6), Course.COLUMN, Fade.LATE, 0);
					if (q != null) q.band(a0 + 0.9f, this, 0.35f + r.nextFloat() * 0.30f, r.nextFloat() * height * 0.45f, 0.17f, 0.020f);
				}
				if (fire && m % 2 == 0) {             // fire: extra flames offset within the inner band
					FlightParticle q = spawn(fire(sp, "fire_flame"), base.add(0, 0.1, 0), Vec3.ZERO,
							0.28f * vary(), 22 + r.nextInt(6), Course.COLUMN, Fade.LATE, 0);
					if (q != null) q.band(a0 + 0.7f, this, 0.42f + r.nextFloat() * 0.2f, r.nextFloat() * height * 0.35f, 0.15f, 0.020f);
				}
			}
			if (t % 6 == 0) oriented(fire ? "fire_ring24" : g(sp, "ring"), base.add(0, 0.05, 0), UP,
					R * 2.6f, Mode.FLAT, 14, 0);
			if (fire && t % 2 == 0) embers(base.add(0, 0.4 + r.nextDouble() * height * 0.5, 0), 2, R);  // rising embers
			if (!fire && t % 4 == 1) spawn(g(sp, "twinkle"),                                 // sparse twinkles
					base.add((r.nextDouble()-.5)*R*2, 0.3 + r.nextDouble()*height*0.6, (r.nextDouble()-.5)*R*2),
					new Vec3(0, 0.01, 0), 0.35f*vary(), 12);
		}

		/** Ground spread at this tick: a storm grows from 35% to the full radius over the first half of its length. */
		public float spread() {
			return storm ? radius * (0.35f + 0.65f * Math.min(1f, t / (len * 0.5f))) : radius;
		}

	}

}
