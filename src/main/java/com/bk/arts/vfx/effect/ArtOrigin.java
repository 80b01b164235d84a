package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Where a cast's effects are born, relative to the caster's body heading, with an optional
 * thread-local origin and pitch override set by {@link #castFrom}.
 */
public final class ArtOrigin {
    private ArtOrigin() {}

    /** Forward of the body, metres. */
    public static final double FORWARD = 1.8;

    /** Fraction of the eye height at which the blade point sits. */
    public static final double HEIGHT = 0.82;

    /** The blade point in front of the caster, or the active override projected to the front. */
    public static Vec3 blade(LivingEntity caster) {
        var forced = OVERRIDE.get();
        // An override replaces the FORWARD offset entirely. Its projection comes from
        // ForwardArcAim.frontOrigin.
        return forced != null ? ForwardArcAim.frontOrigin(caster, forced) : blade(caster, FORWARD, 0.0);
    }

    /** {@link #blade} at an arbitrary forward offset and a drop below the blade line. */
    public static Vec3 blade(LivingEntity caster, double forward, double drop) {
        // Minecraft yaw puts forward at (-sin, cos): at yaw 0 with forward 1.8 the point sits 1.8
        // m towards +Z, and at yaw 90 it sits towards -X.
        double rad = Math.toRadians(WeaponDirection.bodyYaw(caster));
        // Height is eye height × 0.82 minus drop: an eye height of 1.62 puts the blade at about
        // 1.33 m.
        return caster.position().add(-Math.sin(rad) * forward,
            caster.getEyeHeight() * HEIGHT - drop, Math.cos(rad) * forward);
    }

    /** The active {@link #castFrom} origin, or null. */
    private static final ThreadLocal<Vec3> OVERRIDE = new ThreadLocal<>();

    /** The active {@link #castFrom} pitch, or null. */
    private static final ThreadLocal<Float> PITCH_BIAS = new ThreadLocal<>();

    /** The active {@link #castFrom} pitch, or zero. */
    public static float currentPitch() {
        var bias = PITCH_BIAS.get();
        return bias == null ? 0 : bias;
    }

    /** {@link #castFrom(Vec3, Runnable)} that also sets the pitch for the body's duration. */
    public static void castFrom(Vec3 origin, float pitch, Runnable body) {
        // Saves and restores the previous value, so nested calls unwind correctly. When there was
        // none, remove() leaves the thread with no value.
        var previous = PITCH_BIAS.get();
        PITCH_BIAS.set(pitch);
        try {
            castFrom(origin, body);
        } finally {
            if (previous == null) {
                PITCH_BIAS.remove();
            } else {
                PITCH_BIAS.set(previous);
            }
        }
    }

    /** The active {@link #castFrom} origin, or null. */
    public static Vec3 current() {
        return OVERRIDE.get();
    }

    /** Runs {@code body} with {@code origin} as the override, restoring the previous one afterwards. */
    public static void castFrom(Vec3 origin, Runnable body) {
        var previous = OVERRIDE.get();
        OVERRIDE.set(origin);
        try {
            body.run();
        } finally {
            if (previous == null) {
                OVERRIDE.remove();
            } else {
                OVERRIDE.set(previous);
            }
        }
    }

    /** The ground point in front of the caster, at its feet' height. */
    public static Vec3 ground(LivingEntity caster) {
        double rad = Math.toRadians(WeaponDirection.bodyYaw(caster));
        // Same forward offset as blade, but at foot height and never affected by the castFrom
        // override.
        return new Vec3(caster.getX() - Math.sin(rad) * FORWARD,
            caster.getY(), caster.getZ() + Math.cos(rad) * FORWARD);
    }

}
