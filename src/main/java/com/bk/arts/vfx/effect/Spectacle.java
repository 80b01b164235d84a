package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxDensity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A timed script of beats: actions tagged with a tick offset, run in tick order once their tick
 * is reached.
 *
 * <p>Ctx carries the anchor position plus direction helpers, so a beat can be written as a short
 * lambda over the context.
 */
public final class Spectacle implements TickingEffect {

    /**
     * beatTick is the scheduled tick of the beat that is running, not the token's elapsed ticks.
     */
    public record ReleaseClock(AnimationRelease.Token token, int beatTick) {}

    /**
     * Set only while a beat runs and restored afterwards, so code outside a beat reads null.
     */
    private static final ThreadLocal<ReleaseClock> RELEASE_CLOCK = new ThreadLocal<>();

    /** The release clock active inside the currently running beat, if any. */
    public static ReleaseClock releaseClock() {
        return RELEASE_CLOCK.get();
    }

    /** What a beat sees: the level, the caster, the anchor point, the base damage and the aim. */
    public record Ctx(ServerLevel level, LivingEntity caster, Vec3 at, float damage, float yaw, Vec3 origin, float pitchBias, WeaponDirection.Frame weaponFrame) {
        /**
         * Captures the current origin, pitch and weapon frame at construction, so later beats
         * replay the cast-time values.
         */
        public Ctx(ServerLevel level, LivingEntity caster, Vec3 at, float damage, float yaw) {
            this(level, caster, at, damage, yaw, ArtOrigin.current(), ArtOrigin.currentPitch(), WeaponDirection.current());
        }

        /** Live aim. Use for motion that should continue following the caster. */
        public float yaw() {
            // Overrides the record accessor: this reads the caster's current frame, while the
            // stored yaw is only reachable through placementYaw.
            return WeaponDirection.frame(caster).yaw();
        }

        /** Initial cast placement, for positions that are already placed and must remain stable. */
        public float placementYaw() {
            return yaw;
        }

        /** A point ahead of the anchor at the given horizontal distance, along the placement yaw. */
        public Vec3 ahead(double distance) {
            // Yaw is in degrees with 0 facing +z. For example, yaw 90 and distance 2 give an
            // offset of (-2, 0, 0).
            double rad = Math.toRadians(yaw);
            return at.add(-Math.sin(rad) * distance, 0, Math.cos(rad) * distance);
        }

        /** Directly above the anchor point. */
        public Vec3 up(double height) {
            return at.add(0, height, 0);
        }

        public void sound(SoundEvent event, float volume, float pitch) {
            Sfx.play(level, at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, pitch);
        }

        public void sound(Holder<SoundEvent> event, float volume, float pitch) {
            sound(event.value(), volume, pitch);
        }

        /** Damage from the caster around the anchor point, scaled from the base damage. */
        public void hit(double radius, float scale) {
            Bursts.hit(level, caster, at, radius, damage * scale);
        }
    }

    private record Beat(int tick, Consumer<Ctx> action) {}

    private final Ctx ctx;
    private final String reaction;
    private final List<Beat> beats;
    private final double thin;
    private int cursor;
    private int tick;
    private AnimationRelease.Token releaseSource;
    private int releaseMoment;
    private boolean released;

    private Spectacle(Ctx ctx, List<Beat> beats, double thin) {
        this.ctx = ctx;
        this.reaction = StaggerContext.capture(ctx.caster());
        this.beats = beats;
        this.thin = thin;
    }

    /** Start building a spectacle anchored at the given position. */
    public static Builder at(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
        return new Builder(new Ctx(level, caster, at, damage, AimLock.placementYaw(caster)));
    }

    @Override
    public boolean tick() {
        // At a factor of 1 or more, density scaling is skipped entirely.
        if (thin >= 1.0) return tickPinned();
        // A one-element array carries the result out of the lambda.
        boolean[] done = new boolean[1];
        VfxDensity.withFactor(thin, () -> done[0] = tickPinned());
        return done[0];
    }

    private boolean tickPinned() {
        // The stagger reaction captured when the spectacle was built is reinstated on every tick.
        return StaggerContext.with(reaction, this::tickWithOrigin);
    }

    private boolean tickWithOrigin() {
        // Nothing was captured, so the castFrom wrapper is not needed.
        if (ctx.origin() == null && ctx.pitchBias() == 0.0f) return runDue();
        // Run the due beats with the origin and pitch captured at cast time.
        boolean[] done = new boolean[1];
        ArtOrigin.castFrom(ctx.origin(), ctx.pitchBias(), () -> done[0] = runDue());
        return done[0];
    }

    private boolean runDue() {
        // While the release is pending, the tick follows the token's elapsed ticks. A jump runs
        // every beat it passes over. Once released, the local counter continues from that value.
        if (releaseSource != null && !released) {
            // A cancelled release finishes the effect and drops all remaining beats.
            if (releaseSource.cancelled()) return true;
            tick = releaseSource.elapsedTicks();
            released = releaseSource.ready(releaseMoment);
        }
        // Relies on beats being sorted in play(). Every beat at or before the current tick runs in
        // this call.
        while (cursor < beats.size() && beats.get(cursor).tick() <= tick) {
            Beat beat = beats.get(cursor++);
            try {
                ReleaseClock old = RELEASE_CLOCK.get();
                // Only beats scheduled at or before the release moment see a release clock. Later
                // beats see none.
                if (releaseSource != null && beat.tick() <= releaseMoment) {
                    RELEASE_CLOCK.set(new ReleaseClock(releaseSource, beat.tick()));
                } else {
                    RELEASE_CLOCK.remove();
                }
                try {
                    WeaponDirection.with(ctx.weaponFrame(), () -> beat.action().accept(ctx));
                } finally {
                    if (old == null) RELEASE_CLOCK.remove();
                    else RELEASE_CLOCK.set(old);
                }
            } catch (WeaponDirection.Unavailable unavailable) {
                // No weapon direction available: skip this beat.
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("weapon art beat at tick {} failed", beat.tick(), e);
            }
        }
        // The first call handles tick 0.
        tick++;
        // An empty script finishes on its first tick.
        return cursor >= beats.size();
    }

    public static final class Builder {
        private final Ctx ctx;
        private final List<Beat> beats = new ArrayList<>();
        private double thin = 1.0;
        private AnimationRelease.Token releaseSource;
        private int releaseMoment;

        private Builder(Ctx ctx) {
            this.ctx = ctx;
        }

        public Builder thin(double factor) {
            this.thin = factor;
            return this;
        }

        /**
         * Drive beat timing from the caster's animation release token up to {@code tick}. If the
         * release is cancelled, the remaining beats are dropped.
         */
        public Builder releaseAt(int tick) {
            this.releaseSource = AnimationRelease.capture(ctx.caster());
            this.releaseMoment = Math.max(0, tick);
            return this;
        }

        /** Schedule an action at a tick offset from the start. */
        public Builder on(int tick, Consumer<Ctx> action) {
            beats.add(new Beat(Math.max(0, tick), action));
            return this;
        }

        /** Evenly spaced repeats of an indexed action, starting at {@code from}. */
        public Builder repeat(int from, int count, int step, StepAction action) {
            for (int i = 0; i < count; i++) {
                final int index = i;
                // Not clamped like on(). Negative ticks still run on the first tick, and a count
                // of 0 or less adds nothing.
                beats.add(new Beat(from + i * step, c -> action.accept(c, index)));
            }
            return this;
        }

        public void play() {
            // List.sort is stable, so beats at the same tick run in the order they were added.
            beats.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
            Spectacle spectacle = new Spectacle(ctx, beats, thin);
            spectacle.releaseSource = releaseSource;
            spectacle.releaseMoment = releaseMoment;
            EffectTicker.add(spectacle);
        }
    }

    @FunctionalInterface
    public interface StepAction {
        void accept(Ctx ctx, int stepIndex);
    }
}
