/*
 * Spawns the client-side particles that float above a slash-aftermath effect entity, one batch per
 * whole tick of its age. tick() first checks for a client level and an aftermath style, then turns
 * the age into a whole tick and keeps per-entity EmissionState in a weak map. A repeated age
 * spawns nothing, and the entry is dropped once the age leaves the lifetime.
 * SlashAftermath.emitParticles walks the authored particles for that age, and the callback thins
 * them per kind, rotates each into world space by roll and yaw, and hands it to
 * AirParticles.spawn.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Authored particles above an aftermath pane, spawned at most once per age
 * value of the entity.
 */
@OnlyIn(Dist.CLIENT)
public final class SlashAftermathParticles {

    private SlashAftermathParticles() {}

    /**
     * Per-pane emission state. It records the authored count of particles
     * considered so far and how many were actually spawned, per particle kind.
     */
    private static final class EmissionState {
        /**
         * Starts at -1 so the first age, which is zero or more after the range check in tick,
         * never matches.
         */
        int lastAge = -1;
        /**
         * Indexed by ParticleKind ordinal; both arrays persist across ages, so thinning works on
         * running totals over the pane's life rather than per tick.
         */
        final int[] authored = new int[SlashAftermath.ParticleKind.values().length];
        final int[] emitted = new int[SlashAftermath.ParticleKind.values().length];
    }

    /**
     * Weak keys let state for an entity that is collected elsewhere vanish even if tick never sees
     * it leave its lifetime.
     */
    private static final Map<VfxEntity, EmissionState> STATES = new WeakHashMap<>();

    public static void tick(VfxEntity entity) {
        if (!(entity.level() instanceof ClientLevel level)) return;
        if (!entity.getStyle().aftermath()) return;
        // Truncates the age at partial tick zero to a whole tick, so 3.9 becomes 3.
        int age = (int) entity.getAge(0.0f);
        if (age < 0 || age >= entity.getLifetime()) {
            STATES.remove(entity);
            return;
        }

        EmissionState state = STATES.computeIfAbsent(entity, ignored -> new EmissionState());
        if (state.lastAge == age) return;
        state.lastAge = age;

        var minecraft = Minecraft.getInstance();
        // Beyond 64 blocks nothing spawns, but lastAge is already advanced, so that age is skipped
        // for good rather than retried.
        if (entity.position().distanceToSqr(minecraft.gameRenderer.getMainCamera().getPosition()) > 64.0 * 64.0) return;

        // A NaN survives Math.max and Math.min as NaN and is then rejected by the isFinite checks
        // below.
        float radius = Math.max(0.0f, Math.min(2.0f, entity.getFrom()));
        float intensity = Math.max(0.0f, Math.min(1.0f, entity.getIntensity()));
        if (!Float.isFinite(radius) || radius <= 0.0f || !Float.isFinite(intensity) || intensity <= 0.0f) return;

        SlashAftermath.Kind effect = kind(entity);
        boolean halved = Flight.halved.getAsBoolean();
        // Fraction of authored particles let through per kind; primary kinds
        // always get at least primaryFloor particles.
        double projectileFactor = 0.35 * (halved ? 0.5 : 1.0);
        int primaryFloor = halved ? 1 : 2;
        float yaw = (float) Math.toRadians(entity.getYaw());
        float roll = (float) Math.toRadians(entity.getRoll());
        Vec3 origin = entity.position();

        SlashAftermath.emitParticles(effect, age, radius, (piece, id, x, y, z, vx, vy, vz) -> {
            boolean primary = piece == SlashAftermath.ParticleKind.AIR_STREAK ||
                              piece == SlashAftermath.ParticleKind.DEATH_EMBER;
            int family = piece.ordinal();
            // Example, not halved: the first AIR_STREAK gives round(1 × 0.35) = 0, raised to the
            // floor of 2, so it spawns. The third gives round(1.05) = 1 and the floor of 2 is
            // already met, so it is skipped. The tenth gives round(3.5) = 4, so it spawns. A
            // non-primary kind first spawns on its second particle, when round(0.7) = 1.
            int target = Math.max(primary ? primaryFloor : 0,
                (int) Math.round(++state.authored[family] * projectileFactor));
            // A failed spawn leaves emitted unchanged, so a later particle of the same kind can
            // make up the shortfall.
            if (state.emitted[family] >= target) return;
            // The local offset is rotated about Z by the negated roll, then about Y by yaw, and is
            // then moved to the origin. Velocity gets the same rotation but no translation.
            Vec3 local = new Vec3(x, y, z).zRot(-roll).yRot(yaw).add(origin);
            Vec3 velocity = new Vec3(vx, vy, vz).zRot(-roll).yRot(yaw);
            if (AirParticles.spawn(piece, level, local, velocity, id, radius, intensity)) state.emitted[family]++;
        });
    }

    /**
     * Any style other than the two waterfowl ones falls back to DESTINED_DEATH.
     */
    private static SlashAftermath.Kind kind(VfxEntity entity) {
        return switch (entity.getStyle()) {
            case WATERFOWL_AFTERMATH -> SlashAftermath.Kind.WATERFOWL;
            case WATERFOWL_FINISHER -> SlashAftermath.Kind.WATERFOWL_FINISHER;
            default -> SlashAftermath.Kind.DESTINED_DEATH;
        };
    }
}
