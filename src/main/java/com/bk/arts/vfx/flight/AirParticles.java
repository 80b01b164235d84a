/*
 * Builds and spawns client-side drifting particles for the air and aftermath kinds. A named family
 * gets a particle provider that maps the name to an aftermath kind and returns no particle when
 * particles are disabled, or randomly about half the time when the halving flag is set. `spawn`
 * serves callers that already hold a kind, looking up that kind's sprites in `Flight.SPRITES`.
 * Both paths build particles through `create`, which reads the kind's Profile and scales its size
 * by a seeded jitter. Each DriftingParticle then slows and slightly bends its velocity every tick,
 * re-aims along it, and draws two crossed quads with a 16-frame sprite strip and a smooth fade.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.effect.SlashAftermath;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/** Client-only air and aftermath particles. */
@OnlyIn(Dist.CLIENT)
public final class AirParticles {
    private AirParticles() {}

    /**
     * True only for the two death family names; every air family returns false.
     */
    static boolean isAftermathFamily(String name) {
        return name.equals("death_filament") || name.equals("death_vapor");
    }

    /**
     * Particle provider for a named family, creating the matching aftermath
     * kind with the given sprite set.
     */
    static ParticleProvider<SimpleParticleType> provider(String name, SpriteSet sprites) {
        // An unknown name throws here, when the provider is built, rather than when a particle is
        // requested.
        var kind = switch (name) {
            case "air_streak" -> SlashAftermath.ParticleKind.AIR_STREAK;
            case "air_wisp" -> SlashAftermath.ParticleKind.AIR_WISP;
            case "air_mote" -> SlashAftermath.ParticleKind.AIR_MOTE;
            case "death_filament" -> SlashAftermath.ParticleKind.DEATH_EMBER;
            case "death_vapor" -> SlashAftermath.ParticleKind.DEATH_WISP;
            default -> throw new IllegalArgumentException("Unknown aftermath family: " + name);
        };
        // Returning null from the provider creates no particle. Each particle otherwise gets a
        // fresh random seed and unscaled size and opacity.
        return (options, level, x, y, z, dx, dy, dz) -> {
            if (ArtConfig.disableParticles()) {
                return null;
            }
            // When halved, randomly drop about half of the particles.
            if (Flight.halved.getAsBoolean() && level.random.nextBoolean()) {
                return null;
            }
            return create(kind, sprites, level, new Vec3(x, y, z), new Vec3(dx, dy, dz),
                    level.random.nextInt(), 1.0f, 1.0f);
        };
    }

    /**
     * Returns false without adding anything when particles are disabled or no sprite set is
     * registered for the kind's family. Unlike the provider path, this path does not apply
     * halving.
     */
    static boolean spawn(SlashAftermath.ParticleKind kind, ClientLevel level, Vec3 position,
                         Vec3 velocity, int seed, float sizeScale, float opacityScale) {
        if (ArtConfig.disableParticles()) return false;
        var profile = profile(kind);
        var sprites = Flight.SPRITES.get(profile.family());
        if (sprites == null) return false;
        Minecraft.getInstance().particleEngine.add(
                create(kind, sprites, level, position, velocity, seed, sizeScale, opacityScale));
        return true;
    }

    private static DriftingParticle create(SlashAftermath.ParticleKind kind, SpriteSet sprites,
            ClientLevel level, Vec3 position, Vec3 velocity, int seed, float sizeScale, float opacityScale) {
        var profile = profile(kind);
        // unit gives [0, 1), so jitter lies in [0.85, 1.15). For example, unit 0.5 gives 1.0, so
        // an AIR_STREAK at sizeScale 1 is 0.8 long and 0.1 wide. Length and width share the
        // jitter, so the aspect ratio is kept.
        float jitter = 0.85f + 0.3f * (float) unit(seed);
        return new DriftingParticle(level, sprites, position, velocity,
                profile.length() * sizeScale * jitter, profile.width() * sizeScale * jitter,
                profile.life(), seed, profile.opacity() * opacityScale);
    }

    /**
     * The switch expression has no default, so adding a kind without a profile fails to compile.
     * The family string is also the key for the sprite lookup in spawn.
     */
    private static Profile profile(SlashAftermath.ParticleKind kind) {
        return switch (kind) {
            case AIR_STREAK -> new Profile("air_streak", 0.8f, 0.1f, 8, 0.75f);
            case AIR_WISP -> new Profile("air_wisp", 0.7f, 0.14f, 12, 0.45f);
            case AIR_MOTE -> new Profile("air_mote", 0.09f, 0.025f, 6, 0.35f);
            case DEATH_EMBER -> new Profile("death_filament", 0.45f, 0.065f, 9, 0.85f);
            case DEATH_WISP -> new Profile("death_vapor", 0.75f, 0.17f, 14, 0.55f);
        };
    }

    /** Hashes an int to a stable value in [0, 1). */
    static double unit(int seed) {
        int mixed = seed;
        mixed ^= mixed >>> 16;
        mixed *= 0x7feb352d;
        mixed ^= mixed >>> 15;
        mixed *= 0x846ca68b;
        mixed ^= mixed >>> 16;
        // The mixed int is read as unsigned and divided by 2^32. Even the largest value,
        // 4294967295, stays just below 1.
        return Integer.toUnsignedLong(mixed) / 4_294_967_296.0;
    }

    private record Profile(String family, float length, float width, int life, float opacity) {
    }

    /**
     * Keeps its own direction axis for drawing. That axis follows the velocity through reaim.
     */
    private static final class DriftingParticle extends FlightParticle {
        private final double phase;
        private final float opacity;
        private final float halfLength;
        private final float halfWidth;
        private final SpriteSet directionalSprites;
        private final Vec3 bendAxis;
        private Vec3 directionalAxis;

        DriftingParticle(ClientLevel level, SpriteSet sprites, Vec3 position, Vec3 velocity,
                         float length, float width, int life, int seed, float opacity) {
            // A velocity with squared length at or below 1e-8 falls back to +x, so a zero vector
            // is never normalized.
            super(level, sprites, 16, position, velocity, length, life, FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.CROSS,
                    velocity.lengthSqr() > 1.0E-8 ? velocity.normalize() : new Vec3(1, 0, 0), 0, 0);
            // XOR-ing the seed gives the turn phase a different hash output from the size jitter.
            this.phase = unit(seed ^ 0x2e9514db) * Math.PI * 2.0;
            this.opacity = Math.max(0.0f, Math.min(1.0f, opacity));
            this.halfLength = length * 0.5f;
            this.halfWidth = width * 0.5f;
            this.directionalSprites = sprites;
            this.directionalAxis = velocity.lengthSqr() > 1.0E-8 ? velocity.normalize() : new Vec3(1, 0, 0);
            // When the axis is near vertical, crossing it with +y would give an almost-zero
            // vector. Switching to +z keeps bendAxis well defined.
            Vec3 up = Math.abs(this.directionalAxis.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            this.bendAxis = this.directionalAxis.cross(up).normalize();
            this.alpha = this.opacity;
        }

        @Override
        public void reaim(Vec3 direction) {
            super.reaim(direction);
            // A near-zero direction leaves the previous axis in place instead of producing a NaN
            // axis.
            if (direction.lengthSqr() > 1.0E-8) {
                directionalAxis = direction.normalize();
            }
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            if (age < 0) {
                return;
            }
            int frameCount = 16;
            // The frame is (age + partialTick) × 16 / lifetime, capped at 15. For example,
            // lifetime 8, age 3 and partialTick 0.5 give 3.5 × 16 / 8 = frame 7.
            int frame = Math.min(frameCount - 1, (int) Math.floor((age + partialTick) * (double) frameCount / lifetime));
            setSprite(directionalSprites.get(frame, frameCount - 1));
            Vec3 cam = camera.getPosition();
            // Positions are interpolated between the last and current tick and made relative to
            // the camera.
            float x = (float) (Mth.lerp(partialTick, xo, this.x) - cam.x);
            float y = (float) (Mth.lerp(partialTick, yo, this.y) - cam.y);
            float z = (float) (Mth.lerp(partialTick, zo, this.z) - cam.z);
            Vector3f along = new Vector3f((float) directionalAxis.x, (float) directionalAxis.y, (float) directionalAxis.z);
            Vector3f up = Math.abs(along.y) > 0.95f ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
            Vector3f side = new Vector3f(along).cross(up).normalize();
            // topUp is perpendicular to both along and side. The two quads therefore cross along
            // the axis and show width from any angle around it.
            Vector3f topUp = new Vector3f(side).cross(along).normalize();
            int light = getLightColor(partialTick);
            float alpha = visibility(age + partialTick);
            for (Vector3f right : new Vector3f[]{topUp, side}) {
                directionalQuad(buffer, x, y, z, along, right, alpha, light);
            }
        }

        /**
         * Emits the four corners and then the same four in reverse order, so the quad is drawn
         * with both windings and is visible from either side.
         */
        private void directionalQuad(VertexConsumer buffer, float x, float y, float z,
                Vector3f along, Vector3f across, float alpha, int light) {
            directionalCorner(buffer, x, y, z, along, across, alpha, -1, -1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, -1, 1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, 1, 1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, 1, -1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, 1, -1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, 1, 1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, -1, 1, light);
            directionalCorner(buffer, x, y, z, along, across, alpha, -1, -1, light);
        }

        private void directionalCorner(VertexConsumer buffer, float x, float y, float z,
                Vector3f along, Vector3f across, float alpha, int alongSign, int acrossSign, int light) {
            // Each corner sits halfLength along the axis and halfWidth across it from the center,
            // with signs picking the side. The negative-along end maps to U0 and the
            // negative-across edge maps to V1.
            buffer.addVertex(
                            x + along.x * alongSign * halfLength + across.x * acrossSign * halfWidth,
                            y + along.y * alongSign * halfLength + across.y * acrossSign * halfWidth,
                            z + along.z * alongSign * halfLength + across.z * acrossSign * halfWidth)
                    .setUv(alongSign < 0 ? getU0() : getU1(), acrossSign < 0 ? getV1() : getV0())
                    .setColor(rCol, gCol, bCol, alpha)
                    .setLight(light);
        }

        private float visibility(float value) {
            // Fades from 0 at age 1 to 1 at the lifetime using smoothstep. For example, lifetime 9
            // at age 5 gives raw 4 / 8 = 0.5, fade 0.5, and half opacity. Math.max guards a
            // lifetime of 1 against a zero divisor.
            float raw = Mth.clamp((value - 1.0f) / Math.max(1, lifetime - 1), 0.0f, 1.0f);
            float fade = raw * raw * (3.0f - 2.0f * raw);
            return opacity * (1.0f - fade);
        }

        @Override
        public void tick() {
            // Velocity keeps 80% of itself each tick. From age 2 it is also rotated by at most
            // 0.006 radians about bendAxis.
            Vec3 release = new Vec3(xd, yd, zd).scale(0.80);
            if (age >= 2) {
                // A slight oscillating turn about the bend axis, phased per particle.
                double turn = Math.sin(phase + age * 0.31) * 0.006;
                release = release.scale(Math.cos(turn))
                        .add(bendAxis.cross(release).scale(Math.sin(turn)));
            }
            // The new velocity is written back before super.tick() so the base tick sees it.
            xd = release.x;
            yd = release.y;
            zd = release.z;
            super.tick();
            // Stored alpha follows the fade at whole-tick age. render recomputes it with
            // partialTick.
            alpha = visibility(age);
            // Re-aims only while moving, so a particle whose speed has decayed to near zero keeps
            // its last heading.
            if (release.lengthSqr() > 1.0E-8) {
                reaim(release);
            }
        }
    }
}
