/*
 * Runs a ticking blizzard on the server around a fixed centre. Each call to tick advances the age
 * by one, draws three spinning arms of snowflakes plus scattered ground frost, and slows and
 * freezes every target that Bursts.targets finds within the radius. Damage lands only on ticks
 * that are multiples of DAMAGE_EVERY. tick returns true once the effect is done.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A spinning field of snow around a centre that freezes and slows targets within its
 * radius and damages them at a fixed interval.
 */
public class Blizzard implements TickingEffect {

    /**
     * Lifetime in ticks; the fade term in tick reaches zero at this age.
     */
    private static final int DURATION = 70;

    /**
     * Damage lands on ages 12, 24, 36, 48 and 60, which is five hits within the 70-tick lifetime.
     */
    private static final int DAMAGE_EVERY = 12;
    private static final int FLAKES = 26;
    /** Pinwheel arms. */
    private static final int ARMS = 3;
    /** Arm rotation per tick, radians. */
    private static final double SPIN = 0.28;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final net.minecraft.world.phys.Vec3 centre;
    private final double radius;
    private final float damage;
    private int age;
    /** Cached ground height per block column. */
    private final Map<Long, Double> groundByColumn = new HashMap<>();

    private double ground(double x, double z) {
        long key = Math.floorDiv((long) Math.floor(x), 1L) << 32 ^ Math.floorMod((long) Math.floor(z), 4294967296L);
        Double known = groundByColumn.get(key);
        if (known != null) {
            return known;
        }
        double y = Bursts.groundNear(level, new Vec3(x, centre.y, z));
        groundByColumn.put(key, y);
        return y;
    }

    public Blizzard(ServerLevel level, LivingEntity caster, net.minecraft.world.phys.Vec3 centre,
                     double radius, float damage) {
        this.level = level;
        this.caster = caster;
        this.centre = centre;
        this.radius = radius;
        this.damage = damage;
        // The opening freeze sound plays once, at construction, before the first tick.
        Sfx.play(level, centre.x, centre.y, centre.z, SoundEvents.PLAYER_HURT_FREEZE,
            SoundSource.PLAYERS, 1.4f, 0.7f);
    }

    @Override
    public boolean tick() {
        age++;
        // Ramp climbs to 1 over the first 10 ticks and fade falls from 1 over the last 12, so age
        // 58 is the last tick at full strength; at age 70 fade is 0 and the tick ends before
        // anything spawns.
        double ramp = Math.min(1, age / 10.0);
        double fade = Math.min(1, (DURATION - age) / 12.0);
        double strength = ramp * fade;
        if (strength <= 0) return true; // fully faded out

        double spin = age * SPIN;
        for (int arm = 0; arm < ARMS; arm++) {
            // The arms are spaced 2π/3 apart, and each one turns another 0.28 rad per tick with
            // the shared spin.
            double armAngle = spin + arm * (Math.PI * 2 / ARMS);
            for (int i = 0; i < 8; i++) {
                double trail = i / 8.0; // 0 at the inner edge, 1 at the radius
                // Outer points lag behind the arm's leading angle by up to 0.875 × 1.1 ≈ 0.96 rad,
                // which curves each arm. The radius runs from 0.25R at i = 0 up to 0.906R at i =
                // 7, giving 24 flakes per tick.
                double theta = armAngle - trail * 1.1;
                double r = radius * (0.25 + 0.75 * trail);
                double x = centre.x + Math.cos(theta) * r;
                double z = centre.z + Math.sin(theta) * r;
                // flakes rise from the ground
                double y = Bursts.groundNear(level, new net.minecraft.world.phys.Vec3(x, centre.y, z))
                    + level.random.nextDouble() * 2.6;
                // the tangential drift is what makes it a pinwheel turning, not a spray
                double vx = -Math.sin(theta) * 0.35;
                double vz = Math.cos(theta) * 0.35;
                VfxDensity.send(level, ParticleTypes.SNOWFLAKE, x, y, z, 0, vx, -0.04, vz, 1.0);
            }
        }
        // ground frost
        for (int i = 0; i < 5; i++) {
            // The square root spreads the points evenly over the disc's area instead of bunching
            // them at the centre.
            double r = Math.sqrt(level.random.nextDouble()) * radius;
            double theta = level.random.nextDouble() * Math.PI * 2;
            double x = centre.x + Math.cos(theta) * r;
            double z = centre.z + Math.sin(theta) * r;
            // frost sits on the floor, not inside it
            double y = Bursts.groundNear(level, new net.minecraft.world.phys.Vec3(x, centre.y, z)) + 0.2;
            VfxDensity.send(level, ParticleTypes.WHITE_ASH, x, y, z, 2, 0.4, 0.3, 0.4, 0.01);
        }
        for (var target : Bursts.targets(level, caster, centre, radius)) {
            // Frozen ticks grow by 6 each tick but are capped at 40 past the freeze threshold. The
            // slowness (amplifier 1, 25 ticks) is re-applied every tick, so it lasts as long as
            // the target stays inside.
            target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 40, target.getTicksFrozen() + 6));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1, false, false, true));
            // effectHit fires only when hurt reports that the damage actually landed.
            if (age % DAMAGE_EVERY == 0 && target.hurt(Bursts.damage(caster), damage)) {
                VfxPoise.effectHit(target, caster, damage, "none", centre);
            }
        }
        // The ambient sound repeats at ages 18, 36 and 54.
        if (age % 18 == 0) {
            Sfx.play(level, centre.x, centre.y, centre.z, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS,
                0.7f, 1.3f);
        }
        return age >= DURATION;
    }
}
