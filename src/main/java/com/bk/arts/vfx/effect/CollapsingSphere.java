/*
 * Runs a ticking implosion: for 18 ticks a particle sphere shrinks from radius 9 to 1.2 and pulls
 * targets toward the centre at its current radius. On the last tick it bursts, damaging everything
 * within 3.2 of the centre, and tick returns true.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.VfxDensity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A sphere that shrinks in on itself, pulling targets inward, then bursts at its centre. */
public class CollapsingSphere implements TickingEffect {
    private static final int DURATION = 18;
    private static final double START_RADIUS = 9.0;
    private static final double END_RADIUS = 1.2;
    private static final int START_MOTES = 10;
    private static final int END_MOTES = 90;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 centre;
    private final double pull;
    private final float damage;
    private int age;

    public CollapsingSphere(ServerLevel level, LivingEntity caster, Vec3 centre,
                             double pull, float damage) {
        this.level = level;
        this.caster = caster;
        this.centre = centre;
        this.pull = pull;
        this.damage = damage;
    }

    @Override
    public boolean tick() {
        age++;
        float t = Math.min(1f, age / (float) DURATION);
        // Squaring t keeps the shrink slow at first and fast at the end. At age 9, t = 0.5 and
        // eased = 0.25, so r = 9 − 7.8 × 0.25 = 7.05, while the mote count grows linearly to
        // round(10 + 80 × 0.5) = 50.
        double eased = t * t;
        double r = START_RADIUS + (END_RADIUS - START_RADIUS) * eased;
        int density = Math.round(START_MOTES + (END_MOTES - START_MOTES) * t);
        Bursts.sphere(level, centre, r, ParticleTypes.REVERSE_PORTAL, density, -0.35);
        // The outer PORTAL shell appears from age 5 (t ≈ 0.28) and always has at least 2 motes.
        if (t > 0.25f)
            Bursts.sphere(level, centre, r * 1.12, ParticleTypes.PORTAL, Math.max(2, density / 4), -0.2);
        // The pull uses this tick's shrinking radius, so its reach narrows along with the sphere.
        Bursts.pullIn(level, caster, centre, r, pull);
        if (age == 1)
            Sfx.play(level, centre.x, centre.y, centre.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.3f, 0.55f);
        if (age < DURATION)
            return false;

        // At age 18 the sphere has already been drawn at its end radius of 1.2 on this same tick;
        // the burst follows it.
        VfxDensity.send(level, ParticleTypes.REVERSE_PORTAL, centre.x, centre.y + 1.0, centre.z, 120, 0.4, 0.7, 0.4, 0.45);
        VfxDensity.send(level, ParticleTypes.DRAGON_BREATH, centre.x, centre.y + 0.6, centre.z, 40, 0.5, 0.3, 0.5, 0.05);
        Bursts.hit(level, caster, centre, 3.2, damage);
        Sfx.play(level, centre.x, centre.y, centre.z, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 1.1f, 1.4f);
        return true;
    }
}
