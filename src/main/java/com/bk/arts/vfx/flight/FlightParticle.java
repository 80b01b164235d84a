/*
 * Client-side effect particle that moves along one of several courses and draws its texture-sheet
 * sprite as a camera-facing billboard, flat or crossed quads fixed to an axis, a shaded tumbling
 * cube, or an upright sprite pinned at a chosen point. The package-private setup calls (column,
 * band, pool, shell, thrown, slowingTravel) fill in course state after construction, and tick
 * reads it once per game tick to update velocity or set the position directly. A negative starting
 * age holds the particle hidden and motionless until a delay runs out. render interpolates between
 * ticks, dims the particle by a local visibility factor and sends it to the mode-specific quad
 * builders.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.client.LocalParticleVisibility;
import com.bk.arts.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client particle that follows one of several motion courses and renders as a billboard,
 * flat or crossed quads, a tumbling cube or an upright anchored sprite.
 */
public class FlightParticle extends TextureSheetParticle {
	private final SpriteSet sprites;
	/**
	 * Always at least 1, so the frame maths in pickFrame never divides by zero and the last index
	 * is never negative.
	 */
	private final int frames;

	public enum Course {NONE, FIREBALL, GEYSER, BOMB, SMOKE, JET, COLUMN, CHIP, CLOUD, TRAIL, LEAF, POOL, SHELL, FLUTTER, THROWN, FLAMING_STRIKE}

	public enum Fade {NONE, EARLY, LATE}

	public enum Mode {BILLBOARD, FLAT, CROSS, CUBE, UPRIGHT}

	private final Course course;
	private final Fade fade;
	private final Mode mode;
	private final Vector3f axis;
	private final int frameLife;
	private final float size;
	/**
	 * Random value in [0, 1) drawn once per particle, used as a phase offset so flutter and
	 * fireball lift differ between particles.
	 */
	private final float seed;

	/**
	 * Set the first time a JET particle is blocked; afterwards it moves with its deflected
	 * velocity and is not checked again.
	 */
	private boolean hit;

	/**
	 * When set, tick skips every course and moves by this velocity times ParticleTransition.speed,
	 * and render takes opacity from ParticleTransition instead of the fade.
	 */
	private Vec3 slowingVelocity;

	/**
	 * Spreads the displacement evenly over the ticks (ticks below 1 count as 1) and adds the
	 * current velocity; SMOKE also gets its damping and upward drift folded in once. Alpha starts
	 * at 0 because render sets it from ParticleTransition.opacity each frame.
	 */
	void slowingTravel(Vec3 displacement, int ticks) {
		double driftDrag = this.course == Course.SMOKE ? 0.96D : 1.0D;
		double driftLift = this.course == Course.SMOKE ? 0.0025D : 0.0D;
		this.slowingVelocity = displacement.scale(1.0D / Math.max(1, ticks))
			.add(this.xd * driftDrag, this.yd + driftLift, this.zd * driftDrag);
		this.alpha = 0.0F;
	}

	/**
	 * Start angle in radians for COLUMN and POOL orbits; for BOMB cubes it also serves as the
	 * accumulated tumble angle read by cube.
	 */
	private float a0;
	private Flight.Vortex vortex;

	/**
	 * Pins the particle to a point with zero velocity; courses that do not set the position
	 * themselves then stay there until something moves them.
	 */
	public void bind(Vec3 at) {
		this.setPos(at.x, at.y, at.z);
		this.xd = 0;
		this.yd = 0;
		this.zd = 0;
	}

	public void reaim(Vec3 dir) {
		// Near-zero directions are ignored, because renderVisible normalizes the axis and a zero
		// vector would give NaN corners.
		if (dir.lengthSqr() > 1.0E-8) this.axis.set((float) dir.x, (float) dir.y, (float) dir.z);
	}

	/**
	 * Size fraction at age 0 for FLAT, CROSS and UPRIGHT; when positive the size grows linearly to
	 * full over the lifetime, and 0 keeps the default behaviour.
	 */
	private float growFrom;

	public FlightParticle grow(float from) {
		this.growFrom = from;
		return this;
	}

	/**
	 * Sprite point, as fractions of width and height with v counted from the top, that upright
	 * places on the particle position; the default 0.5, 0.5 centres it.
	 */
	private float au = 0.5F, av = 0.5F;
	private boolean mirror;

	public FlightParticle anchor(float u, float v, boolean mirror) {
		this.au = u;
		this.av = v;
		this.mirror = mirror;
		return this;
	}

	FlightParticle(ClientLevel level, SpriteSet sprites, int frames, Vec3 pos, Vec3 vel,
	               float size, int life, Course course, Fade fade, Mode mode, Vec3 axis, int frameLife, int delay) {
		super(level, pos.x, pos.y, pos.z, 0, 0, 0);
		this.sprites = sprites;
		this.frames = Math.max(1, frames);
		this.xd = vel.x;
		this.yd = vel.y;
		this.zd = vel.z;
		this.size = size;
		this.quadSize = size * 0.5F;
		this.lifetime = life;
		// A negative age counts down the delay: tick returns early and render draws nothing until
		// age reaches 0.
		this.age = -delay;
		this.course = course;
		this.fade = fade;
		this.mode = mode;
		this.axis = axis == null ? new Vector3f(0, 1, 0) : new Vector3f((float) axis.x, (float) axis.y, (float) axis.z);
		this.frameLife = frameLife;
		// Built-in gravity and friction are neutral because each course applies its own forces and
		// damping in tick.
		this.gravity = 0;
		this.friction = 1.0F;
		// Only these three courses collide with blocks; JET relies on it to detect a hit and BOMB
		// to land.
		this.hasPhysics = course == Course.JET || course == Course.BOMB || course == Course.FIREBALL;
		this.seed = level.random.nextFloat();
		this.alpha = delay > 0 ? 0 : 1;
		this.bCol = gCol = rCol = 1;
		this.tumbleAxis = new Vector3f(level.random.nextFloat() - .5F, level.random.nextFloat() - .5F, level.random.nextFloat() - .5F).normalize();
		this.tumbleRate = (level.random.nextFloat() - .5F) * 0.5F;
		this.fixedFrame = level.random.nextInt(this.frames);
		this.alpha = delay > 0 ? 0 : 1;
		this.pickFrame();
	}

	/**
	 * Defaults leave THROWN moving in a straight line at constant speed until thrown is called.
	 */
	private float thrownDrag = 1, thrownGravity = 0;

	/**
	 * Each tick THROWN multiplies velocity by drag, then subtracts gravity from the vertical
	 * speed.
	 */
	void thrown(float drag, float gravity) {
		this.thrownDrag = drag;
		this.thrownGravity = gravity;
	}

	private boolean band;
	private float bandR, bandH0, bandSpin, bandRise;

	/**
	 * Calls column first so the vortex and start angle are set, then marks the particle as a band
	 * that orbits at a fixed fraction r of the vortex spread.
	 */
	void band(float a0, Flight.Vortex vortex, float r, float h0, float spin, float rise) {
		this.column(a0, vortex);
		this.band = true;
		this.bandR = r;
		this.bandH0 = h0;
		this.bandSpin = spin;
		this.bandRise = rise;
	}

	private Vec3 anchor;
	private float r0, lift;

	/**
	 * Sets up POOL: the particle circles the centre starting at angle a0 and radius r0, with lift
	 * as the extra height at the start.
	 */
	void pool(Vec3 centre, float a0, float r0, float lift) {
		this.anchor = centre;
		this.a0 = a0;
		this.r0 = r0;
		this.lift = lift;
	}

	private Vec3 shellDir;

	/**
	 * Sets up SHELL: d is scaled by a radius that shrinks from r0 to 0, so d should have length 1
	 * for r0 to be the true start distance.
	 */
	void shell(Vec3 centre, Vec3 d, float r0) {
		this.anchor = centre;
		this.shellDir = d;
		this.r0 = r0;
	}

	void column(float a0, Flight.Vortex vortex) {
		this.a0 = a0;
		this.vortex = vortex;
	}

	// tumble
	private final Vector3f tumbleAxis;
	private final float tumbleRate;
	/**
	 * Random frame index in [0, frames), used when the sprite should not animate.
	 */
	private final int fixedFrame;

	/** atlas slot: steps evenly through the frames, or stays put for a fixed one */
	private void pickFrame() {
		this.pickFrame((double) this.age);
	}

	private void pickFrame(double at) {
		// A negative frameLife, like CUBE mode, asks for one fixed frame for the whole life.
		if (this.mode == Mode.CUBE || this.frameLife < 0) {
			this.setSprite(this.sprites.get(this.fixedFrame, this.frames - 1));
			return;
		}
		// Frames run evenly over frameLife ticks, or over the whole lifetime when frameLife is 0.
		// Example: 4 frames, span 20, age 10 gives floor(10 * 4 / 20) = 2; after the span the
		// index stays at the last frame.
		int span = this.frameLife > 0 ? this.frameLife : this.lifetime;
		int f = at < 0 ? 0 : Math.min(this.frames - 1, (int) Math.floor(at * this.frames / span));
		this.setSprite(this.sprites.get(f, this.frames - 1));
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		// Compared before the increment, so a particle with delay 3 sits hidden for three ticks
		// and starts at age 0 on the fourth.
		if (this.age++ < 0) return;
		if (this.age >= this.lifetime) {
			this.remove();
			return;
		}
		this.pickFrame();
		// u is the life fraction from 0 up to just below 1 and drives fades, sizes and scripted
		// paths.
		float u = (float) this.age / this.lifetime;
		this.alpha = switch (this.fade) {
			case NONE -> 1;
			// EARLY stays opaque until u = 0.375, then drops linearly; at u = 0.5 alpha is 1.6 *
			// 0.5 = 0.8.
			case EARLY -> Math.min(1, 1.6F * (1 - u));
			// LATE stays opaque through u = 0.4, then falls linearly to 0 at u = 1; at u = 0.7
			// alpha is 0.5.
			case LATE -> u < 0.4F ? 1 : Math.max(0, 1 - (u - 0.4F) / 0.6F);
		};
		if (this.slowingVelocity != null) {
			// The speed factor is read for the tick just finished (age - 1) because age was
			// already incremented above.
			double speed = ParticleTransition.speed(this.age - 1);
			this.move(this.slowingVelocity.x * speed, this.slowingVelocity.y * speed, this.slowingVelocity.z * speed);
			return;
		}
		switch (this.course) {
			case CHIP -> {
				this.yd -= 0.006D;
			}
			case FLUTTER -> {
				// Damped velocity plus small sine pushes with per-particle phases; the vertical
				// push rises while the sine is above 0.2 and sinks otherwise, so the particle
				// bobs.
				this.xd = this.xd * 0.9D + Math.sin(this.age * 0.7D + this.seed * 9) * 0.006D;
				this.zd = this.zd * 0.9D + Math.cos(this.age * 0.6D + this.seed * 7) * 0.006D;
				this.yd = this.yd * 0.85D + (Math.sin(this.age * 1.1D + this.seed * 5) > 0.2D ? 0.006D : -0.003D);
			}
			case THROWN -> {
				this.xd *= this.thrownDrag;
				this.yd *= this.thrownDrag;
				this.zd *= this.thrownDrag;
				this.yd -= this.thrownGravity;
			}
			case COLUMN -> {
				if (this.vortex != null && this.band) {
					// a band rising and circling at its own radius around the vortex
					float R = this.vortex.spread();
					// Height climbs bandRise per tick from bandH0 and is capped at the vortex
					// height; the angle advances bandSpin radians per tick.
					float h = Math.min(this.vortex.height, this.bandH0 + this.bandRise * this.age);
					float a = this.a0 + this.age * this.bandSpin;
					this.setPos(this.vortex.x + Math.cos(a) * R * this.bandR,
						this.vortex.floor + 0.1 + h,
						this.vortex.z + Math.sin(a) * R * this.bandR);
					this.quadSize = this.size * 0.5F * (0.95F + 0.25F * u);
					return;
				} else if (this.vortex != null && this.vortex.storm) {
					// storm: the spiral widens outward and rises as it ages
					float R = this.vortex.spread();
					// Radius starts at 15% of the spread and reaches all of it at the end of life,
					// widening fastest early because of the 0.7 power.
					float r = R * (0.15F + 0.85F * (float) Math.pow(u, 0.7D));
					float h = this.vortex.height * (0.08F + 0.5F * u);
					float a = this.a0 + this.age * 0.33F;
					this.setPos(this.vortex.x + Math.cos(a) * r, this.vortex.floor + 0.1 + h, this.vortex.z + Math.sin(a) * r);
					this.quadSize = this.size * 0.5F * (0.9F + 0.5F * u);
					return;
				} else if (this.vortex != null) {
					// Piecewise height: 85% of the vortex height by u = 0.6, then the last 15%
					// over the rest of life. Radius grows with height from 30% to 100% of the
					// vortex radius.
					float h = this.vortex.height * (u < 0.6F ? 0.85F * u / 0.6F : 0.85F + 0.15F * (u - 0.6F) / 0.4F);
					float r = this.vortex.radius * (0.3F + 0.7F * h / this.vortex.height);
					float a = this.a0 + this.age * 0.29F;
					this.setPos(this.vortex.x + Math.cos(a) * r, this.vortex.floor + 0.1 + h, this.vortex.z + Math.sin(a) * r);
					// Size shrinks from 1.25 to 0.85 times over the first 30% of life, then grows
					// to 1.3 times by the end.
					this.quadSize = this.size * 0.5F * (u < 0.3F ? 1.25F - 0.4F * (u / 0.3F) : 0.85F + 0.45F * ((u - 0.3F) / 0.7F));
					return;
				}
				// without a vortex the particle moves by its own velocity
			}
			case FIREBALL -> {
				// Drag 0.94 on ages 1 and 2, 0.75 on ages 3 and 4, then 0.35 from age 5, when a
				// per-particle upward push between 0.0275 and 0.05 per tick begins.
				double drag = this.age < 3 ? 0.94D : this.age < 5 ? 0.75D : 0.35D;
				this.xd *= drag;
				this.yd *= drag;
				this.zd *= drag;
				if (this.age >= 5) this.yd += 0.05D * (0.55D + 0.45D * this.seed);
			}
			case GEYSER -> {
				this.xd *= 0.9D;
				this.yd *= 0.9D;
				this.zd *= 0.9D;
				this.yd += 0.004D;
			}
			case SMOKE -> {
				this.yd += 0.0025D;
				this.xd *= 0.96D;
				this.zd *= 0.96D;
			}
			case BOMB -> {
				this.yd -= 0.014D;
				this.xd *= 0.98D;
				this.zd *= 0.98D;
				// Velocity is cleared once on the ground so the particle stays where it landed
				// instead of sliding.
				if (this.onGround) {
					this.xd = 0;
					this.yd = 0;
					this.zd = 0;
				}
				// cube bodies tumble while airborne
				if (this.mode == Mode.CUBE && !this.onGround) this.a0 += this.tumbleRate;
			}
			case SHELL -> { // contracts along its direction toward the centre
				if (this.anchor != null && this.shellDir != null) {
					// Distance from the centre shrinks linearly from r0 to 0 over the lifetime.
					float rr = this.r0 * (1 - u);
					this.setPos(this.anchor.x + this.shellDir.x * rr, this.anchor.y + this.shellDir.y * rr, this.anchor.z + this.shellDir.z * rr);
					return;
				}
			}
			case POOL -> { // spirals inward around the centre while sinking
				if (this.anchor != null) {
					// Radius shrinks as 1 - u * u, slow at first and fast at the end; the angle
					// turns 3.6 radians over the life and the height sinks from lift + 0.08 to
					// 0.08 above the centre.
					float rr = this.r0 * (1 - u * u);
					float a = this.a0 + u * 3.6F;
					this.setPos(this.anchor.x + Math.cos(a) * rr, this.anchor.y + 0.08D + this.lift * (1 - u), this.anchor.z + Math.sin(a) * rr);
					return;
				}
			}
			case LEAF -> {
				// Sway phases depend on the current position, so nearby leaves drift differently.
				this.xd = this.xd * 0.95D + Math.sin(this.age * 0.4D + this.z) * 0.004D;
				this.zd = this.zd * 0.95D + Math.cos(this.age * 0.35D + this.x) * 0.004D;
				// Falls 0.001 faster each tick down to a limit of 0.02 per tick.
				this.yd = Math.max(-0.02D, this.yd - 0.001D);
			}
			case CLOUD -> {
				this.xd *= 0.97D;
				this.yd *= 0.97D;
				this.zd *= 0.97D;
			}
			case TRAIL -> { // after the launch kick it slows and drifts upward
				// Ages 1 to 3 keep the launch speed; from age 4 speed is cut to 72% each tick with
				// a small upward drift.
				if (this.age >= 4) {
					this.xd *= 0.72D;
					this.yd *= 0.72D;
					this.zd *= 0.72D;
					this.yd += 0.003D;
				}
			}
			case FLAMING_STRIKE -> { // slows at tick 4, then holds still
				if (this.age == 4) {
					this.xd *= 0.4D;
					this.yd *= 0.4D;
					this.zd *= 0.4D;
				} else if (this.age > 4) {
					this.xd = 0;
					this.yd = 0;
					this.zd = 0;
				}
			}
			default -> {
			}
		}
		if (this.course == Course.JET && !this.hit) {
			// a collision shows up as movement shorter than the requested velocity
			double bx = this.xd, by = this.yd, bz = this.zd;
			this.move(this.xd, this.yd, this.zd);
			// Movement is measured against the requested velocity; a gap above 1e-4 on any axis
			// means a block clipped the move.
			boolean blocked = Math.abs(this.x - this.xo - bx) > 1.0E-4 || Math.abs(this.y - this.yo - by) > 1.0E-4
				|| Math.abs(this.z - this.zo - bz) > 1.0E-4;
			if (blocked) {
				this.hit = true;
				double s = Math.sqrt(bx * bx + by * by + bz * bz);
				// deflect sideways with a fraction of the original speed
				Vec3 along = new Vec3(this.xd, this.yd, this.zd);
				// The velocity left after the blocked move can be almost zero, so a random mostly
				// horizontal direction stands in.
				if (along.lengthSqr() < 1.0E-6) along = new Vec3(this.random.nextGaussian(), 0.2, this.random.nextGaussian());
				Vec3 side = along.normalize()
					.add((this.random.nextDouble() - 0.5) * 0.9, 0.05, (this.random.nextDouble() - 0.5) * 0.9).normalize().scale(s * 0.35);
				this.xd = side.x;
				this.yd = side.y;
				this.zd = side.z;
			}
			// JET has already moved this tick, so the shared move below must not run a second
			// time.
			return;
		}
		this.move(this.xd, this.yd, this.zd);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return TranslucentParticleRenderType.TYPE;
	}

	@Override
	protected int getLightColor(float partialTick) {
		// Packs full block and sky light, so the particle shows at full brightness whatever the
		// world lighting.
		return 0xF000F0;
	}

	@Override
	public float getQuadSize(float partialTick) {
		return this.quadSize;
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTick) {
		if (this.age < 0) return;
		if (this.slowingVelocity != null) {
			double visualAge = this.age + partialTick;
			// Frame and opacity use the fractional age so both change smoothly between ticks.
			this.alpha = (float) ParticleTransition.opacity(visualAge, this.lifetime);
			this.pickFrame(visualAge);
		} else this.pickFrame(this.age + partialTick);
		double px = Mth.lerp(partialTick, this.xo, this.x);
		double py = Mth.lerp(partialTick, this.yo, this.y);
		double pz = Mth.lerp(partialTick, this.zo, this.z);
		// The visibility check should use the point where the upright sprite is drawn, so the same
		// anchor offset as upright is applied to the probe point.
		if (this.mode == Mode.UPRIGHT) {
			float u = (this.age + partialTick) / Math.max(1, this.lifetime);
			float sz = this.growFrom > 0 ? this.size * (this.growFrom + (1 - this.growFrom) * Math.min(1, u)) : this.size;
			Vector3f left = camera.getLeftVector();
			double horizontal = Math.sqrt(left.x() * left.x() + left.z() * left.z());
			double shift = (0.5F - (this.mirror ? 1 - this.au : this.au)) * sz;
			if (horizontal > 1.0E-6) {
				px -= left.x() / horizontal * shift;
				pz -= left.z() / horizontal * shift;
			}
			py += (this.av - 0.5F) * sz;
		}
		float savedAlpha = this.alpha;
		// Alpha is scaled only for this frame and restored in the finally block; otherwise the
		// factor would compound over frames, because tick does not reset alpha for NONE fade or
		// slowing particles.
		this.alpha *= LocalParticleVisibility.factor(camera, partialTick, px, py, pz, this.getQuadSize(partialTick));
		try {
			this.renderVisible(buffer, camera, partialTick);
		} finally {
			this.alpha = savedAlpha;
		}
	}

	private void renderVisible(VertexConsumer buffer, Camera camera, float partialTick) {
		if (this.mode == Mode.BILLBOARD) {
			super.render(buffer, camera, partialTick);
			return;
		}
		if (this.mode == Mode.CUBE) {
			this.cube(buffer, camera, partialTick);
			return;
		}
		if (this.mode == Mode.UPRIGHT) {
			this.upright(buffer, camera, partialTick);
			return;
		}
		// interpolate between the previous and current tick position for smooth motion
		Vec3 cam = camera.getPosition();
		float x = (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x());
		float y = (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y());
		float z = (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z());

		Vector3f ex = new Vector3f(this.axis).normalize();
		// Picks a helper vector that is not nearly parallel to the axis so the cross product below
		// does not collapse to zero.
		Vector3f up = Math.abs(ex.y) > 0.95F ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
		Vector3f ez = new Vector3f(ex).cross(up).normalize();
		Vector3f ey = new Vector3f(ez).cross(ex).normalize();

		float u = (this.age + partialTick) / Math.max(1, this.lifetime);
		// Without growFrom the quad grows from 55% to full size over the first third of life.
		float emerge = this.growFrom > 0
			? this.growFrom + (1 - this.growFrom) * Math.min(1, u)
			: u < 0.33F ? 0.55F + 0.45F * (u / 0.33F) : 1.0F;
		float half = this.size * 0.5F * emerge;
		int light = this.getLightColor(partialTick);

		if (this.mode == Mode.FLAT) {
			// FLAT lies in the plane perpendicular to the axis; the second call swaps the edge
			// vectors, reversing the winding so the face shows from both sides.
			this.quad(buffer, x, y, z, ey, ez, half, light);
			this.quad(buffer, x, y, z, ez, ey, half, light);
		} else {
			// CROSS draws two planes that both contain the axis, each twice with opposite winding.
			this.quad(buffer, x, y, z, ex, ey, half, light);
			this.quad(buffer, x, y, z, ey, ex, half, light);
			this.quad(buffer, x, y, z, ex, ez, half, light);
			this.quad(buffer, x, y, z, ez, ex, half, light);
		}
	}

	private void upright(VertexConsumer buffer, Camera camera, float partialTick) {
		Vec3 cam = camera.getPosition();
		float x = (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x());
		float y = (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y());
		float z = (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z());
		Vector3f left = camera.getLeftVector();
		// Horizontal right vector from the camera; if the camera looks straight up or down it is
		// near zero and world x is used.
		Vector3f a = new Vector3f(-left.x(), 0, -left.z());
		if (a.lengthSquared() < 1.0E-6F) a.set(1, 0, 0);
		a.normalize();
		Vector3f b = new Vector3f(0, 1, 0);
		float u = (this.age + partialTick) / Math.max(1, this.lifetime);
		float sz = this.growFrom > 0 ? this.size * (this.growFrom + (1 - this.growFrom) * Math.min(1, u)) : this.size;
		float half = sz * 0.5F;
		float uu = this.mirror ? 1 - this.au : this.au;
		// Offsets the quad centre so the sprite point (uu, av) lands on the particle. Example: av
		// = 0 moves the centre down by half the size, putting the sprite's top edge at the
		// particle.
		float ox = (0.5F - uu) * sz, oy = (this.av - 0.5F) * sz;
		x += a.x * ox + b.x * oy;
		y += a.y * ox + b.y * oy;
		z += a.z * ox + b.z * oy;
		int light = this.getLightColor(partialTick);
		float u0 = this.getU0(), u1 = this.getU1(), v0 = this.getV0(), v1 = this.getV1();
		// Mirroring swaps the horizontal texture coordinates, and uu above uses 1 - au so the
		// anchor follows the flipped image.
		if (this.mirror) {
			float t = u0;
			u0 = u1;
			u1 = t;
		}
		this.vertex(buffer, x - a.x * half - b.x * half, y - a.y * half - b.y * half, z - a.z * half - b.z * half, u0, v1, light);
		this.vertex(buffer, x - a.x * half + b.x * half, y - a.y * half + b.y * half, z - a.z * half + b.z * half, u0, v0, light);
		this.vertex(buffer, x + a.x * half + b.x * half, y + a.y * half + b.y * half, z + a.z * half + b.z * half, u1, v0, light);
		this.vertex(buffer, x + a.x * half - b.x * half, y + a.y * half - b.y * half, z + a.z * half - b.z * half, u1, v1, light);
	}

	private void cube(VertexConsumer buffer, Camera camera, float partialTick) {
		Vec3 cam = camera.getPosition();
		float x = (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x());
		float y = (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y());
		float z = (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z());
		// Rotation by the current tumble angle a0 about the random tumble axis, applied to every
		// face normal and corner.
		Quaternionf rot = new Quaternionf().setAngleAxis(this.a0, this.tumbleAxis.x, this.tumbleAxis.y, this.tumbleAxis.z);
		float h = this.size * 0.5F;
		int light = this.getLightColor(partialTick);
		// faces: normal, then four corners
		float[][] faces = {
			{0, 1, 0, -1, 1, -1, 1, 1, -1, 1, 1, 1, -1, 1, 1},
			{0, -1, 0, -1, -1, 1, 1, -1, 1, 1, -1, -1, -1, -1, -1},
			{0, 0, 1, -1, -1, 1, -1, 1, 1, 1, 1, 1, 1, -1, 1},
			{0, 0, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1, -1, -1, -1},
			{1, 0, 0, 1, -1, 1, 1, 1, 1, 1, 1, -1, 1, -1, -1},
			{-1, 0, 0, -1, -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1},
		};
		float u0 = this.getU0(), u1 = this.getU1(), v0 = this.getV0(), v1 = this.getV1();
		// per-face shading from the rotated normal's height, so facets read apart
		float keepR = this.rCol, keepG = this.gCol, keepB = this.bCol;
		for (float[] f : faces) {
			Vector3f n = new Vector3f(f[0], f[1], f[2]).rotate(rot);
			// Shade follows the rotated normal's height: an upward face gets 1.0, a sideways one
			// 0.72 and a downward one 0.44.
			float shade = 0.72F + 0.28F * n.y;
			this.rCol = keepR * shade;
			this.gCol = keepG * shade;
			this.bCol = keepB * shade;
			float[][] uv = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
			for (int i = 0; i < 4; i++) {
				Vector3f p = new Vector3f(f[3 + i * 3] * h, f[4 + i * 3] * h, f[5 + i * 3] * h).rotate(rot);
				this.vertex(buffer, x + p.x, y + p.y, z + p.z, uv[i][0], uv[i][1], light);
			}
		}
		// Restore the tint so later frames and other draws do not inherit the last face's shade.
		this.rCol = keepR;
		this.gCol = keepG;
		this.bCol = keepB;
	}

	/**
	 * Corners are centre plus or minus half along a and b; swapping a and b reverses the winding.
	 */
	private void quad(VertexConsumer buffer, float x, float y, float z, Vector3f a, Vector3f b, float half, int light) {
		float u0 = this.getU0(), u1 = this.getU1(), v0 = this.getV0(), v1 = this.getV1();
		this.vertex(buffer, x - a.x * half - b.x * half, y - a.y * half - b.y * half, z - a.z * half - b.z * half, u0, v1, light);
		this.vertex(buffer, x - a.x * half + b.x * half, y - a.y * half + b.y * half, z - a.z * half + b.z * half, u0, v0, light);
		this.vertex(buffer, x + a.x * half + b.x * half, y + a.y * half + b.y * half, z + a.z * half + b.z * half, u1, v0, light);
		this.vertex(buffer, x + a.x * half - b.x * half, y + a.y * half - b.y * half, z + a.z * half - b.z * half, u1, v1, light);
	}

	private void vertex(VertexConsumer buffer, float x, float y, float z, float u, float v, int light) {
		// Colour and alpha are read at call time, so the per-face shade in cube and the temporary
		// visibility alpha in render reach each vertex.
		buffer.addVertex(x, y, z).setUv(u, v).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
	}
}
