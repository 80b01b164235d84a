package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.registry.VfxParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A swarm of the school's bead particles converging on the caster's blade.
 *
 * <p>Positions are recomputed every server tick and sent to clients; the cloud
 * shrinks toward the blade and a held core grows as the gather progresses.
 */
public final class BladeGather {
    private BladeGather() {
    }

    /** Converging particles spawned per tick while gathered. */
    private static final int PER_TICK = 7;
    /** Radius the cloud condenses from, in blocks. */
    private static final double REACH = 2.2;
    private static final double LIFT = 1.0;
    private static final double BACK = 0.7;

    /**
     * Gather starting immediately and lasting {@code ticks}.
     */
    public static void start(LivingEntity caster, String school, int ticks) {
        start(caster, school, 0, ticks);
    }

    /**
     * Gather lasting {@code ticks} in total, with particles starting after
     * {@code delayTicks}; the progress ramp spans the remaining ticks. Replaces
     * any gather already running for the caster.
     */
    public static void start(LivingEntity caster, String school, int delayTicks, int ticks) {
        // Ticks of zero or less start nothing and leave any running gather untouched.
        if (caster == null || caster.level().isClientSide() || ticks <= 0) {
            return;
        }
        SimpleParticleType bead = beadFor(school);
        long now = caster.level().getGameTime();
        synchronized (ACTIVE) {
            // Matched by identity, so each caster has one gather and the new one replaces the old.
            ACTIVE.removeIf(g -> g.caster == caster);
            // For example, at game time 100 with delay 5 and ticks 20, particles run from 105
            // until 120 and the ramp spans 15 ticks. A delay at or past ticks clamps total to 1
            // and puts the start at or after the end, so the gather is removed before it ever
            // draws.
            ACTIVE.add(new Gather(caster, now + ticks, ticks - Math.max(0, delayTicks),
                    now + Math.max(0, delayTicks), bead));
        }
    }

    private static SimpleParticleType beadFor(String school) {
        // Null and unknown schools both get the dust bead.
        return switch (school == null ? "" : school) {
            case "fire" -> VfxParticles.BEAD_FIRE.get();
            case "ice" -> VfxParticles.BEAD_ICE.get();
            case "blood" -> VfxParticles.BEAD_BLOOD.get();
            case "lightning" -> VfxParticles.BEAD_BOLT.get();
            case "evocation" -> VfxParticles.BEAD_MOON.get();
            case "ender" -> VfxParticles.BEAD_VOID.get();
            case "eldritch" -> VfxParticles.BEAD_DEATH.get();
            case "holy" -> VfxParticles.BEAD_HOLY.get();
            case "nature" -> VfxParticles.BEAD_WIND.get();
            case "white" -> VfxParticles.BEAD_WHITE.get();
            default -> VfxParticles.BEAD_DUST.get();
        };
    }

    private static final class Gather {
        private final LivingEntity caster;
        private final long endTick;
        private final int total;
        private final long startTick;
        private final SimpleParticleType bead;

        private Gather(LivingEntity caster, long endTick, int total, long startTick, SimpleParticleType bead) {
            this.caster = caster;
            this.endTick = endTick;
            this.total = Math.max(1, total);
            this.startTick = startTick;
            this.bead = bead;
        }
    }

    private static final List<Gather> ACTIVE = new ArrayList<>();

    /**
     * Clear every in-flight gather at server stop so the static list does not
     * keep the stopped server's entities reachable.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (ACTIVE) {
            ACTIVE.clear();
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<Gather> live;
        synchronized (ACTIVE) {
            if (ACTIVE.isEmpty()) {
                return;
            }
            // Each gather is timed against its own caster's level, and dead casters are dropped at
            // once.
            ACTIVE.removeIf(g -> !g.caster.isAlive() || g.caster.level().getGameTime() >= g.endTick);
            if (ACTIVE.isEmpty()) {
                return;
            }
            // Snapshot so the particles are sent outside the lock.
            live = new ArrayList<>(ACTIVE);
        }
        for (Gather g : live) {
            if (!(g.caster.level() instanceof ServerLevel level)) {
                continue;
            }
            if (level.getGameTime() < g.startTick) {
                continue; // not started yet
            }
            long left = g.endTick - level.getGameTime();
            // Progress runs from 0 at startTick to just under 1. With total 15, tick 105 gives 0
            // and tick 119 gives 1 - 1/15 ≈ 0.93.
            float progress = 1f - (float) left / Math.max(1, g.total);
            Vec3 blade = ArtOrigin.blade(g.caster, 1.1, -1.0);
            // The charge condenses from the outer reach toward the blade.
            double reach = REACH * (1.0 - progress * 0.75);
            for (int i = 0; i < PER_TICK; i++) {
                // Random point on a vertically flattened shell of radius reach.
                double a = level.random.nextDouble() * Math.PI * 2;
                double b = level.random.nextDouble() * Math.PI * 2;
                double ox = Math.cos(a) * Math.cos(b) * reach;
                // The vertical spread is scaled by 0.6, so the cloud is flatter than it is wide.
                double oy = Math.sin(b) * reach * 0.6;
                double oz = Math.sin(a) * Math.cos(b) * reach;
                // Velocity points back at the blade so the bead drifts inward.
                VfxDensity.send(level, g.bead, blade.x + ox, blade.y + oy, blade.z + oz,
                        0, -ox, -oy, -oz, 0.2 + 0.25 * progress);
            }
            // Held core — grows with progress.
            int held = Math.round(PER_TICK * progress);
            // The core count is round(7 × progress): 0 at the start and 7 at 0.93.
            for (int i = 0; i < held; i++) {
                // Core offsets stay within ±0.17 blocks of the blade point.
                double cx = (level.random.nextDouble() - 0.5) * 0.34;
                double cy = (level.random.nextDouble() - 0.5) * 0.34;
                double cz = (level.random.nextDouble() - 0.5) * 0.34;
                VfxDensity.send(level, g.bead, blade.x + cx, blade.y + cy, blade.z + cz, 0, cx, cy, cz, 0.04);
            }
        }
    }
}
