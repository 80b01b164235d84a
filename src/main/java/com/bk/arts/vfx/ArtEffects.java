package com.bk.arts.vfx;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.Art;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Plays art effects on the server, either at once or queued until the caster's
 * animation release is ready. Damage scales with the caster's attack damage.
 */
public final class ArtEffects {
    /** Distance ahead of the caster used by {@link #playAhead}, in blocks. */
    private static final double AHEAD = 2.0;

    private ArtEffects() {
    }

    /** Play {@code art} centered on the caster. */
    public static void play(LivingEntity caster, Art art, float damageMultiplier) {
        // A forward of 0 skips the yaw step entirely.
        play(caster, art, damageMultiplier, 0);
    }

    /**
     * Play {@code art} at a point {@code forward} blocks ahead of the caster,
     * along its placement yaw. Does nothing off the server.
     */
    public static void play(LivingEntity caster, Art art, float damageMultiplier, double forward) {
        if (caster == null || !(caster.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 at = caster.position();
        if (forward != 0) {
            // Step ahead along the caster's placement yaw.
            double yaw = Math.toRadians(AimLock.placementYaw(caster));
            // With yaw in degrees, the step is (-sin, 0, cos). Yaw 0 moves along +Z and yaw 90
            // along -X, so forward 2 at yaw 90 lands 2 blocks toward -X. Height never changes.
            at = at.add(-Math.sin(yaw) * forward, 0, Math.cos(yaw) * forward);
        }
        // For example, attack damage 7 with a multiplier of 1.5 gives 10.5.
        float damage = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier);
        // The lambda cannot capture at because it is reassigned, so it gets this effectively final
        // copy.
        Vec3 spawn = at;
        WeaponDirection.run(caster, () -> art.cast(level, caster, spawn, damage));
    }

    /** Play {@code art} {@link #AHEAD} blocks ahead of the caster. */
    public static void playAhead(LivingEntity caster, Art art, float damageMultiplier) {
        play(caster, art, damageMultiplier, AHEAD);
    }

    /**
     * Queue {@code art} to play once the caster's animation release is ready and
     * {@code delayTicks} have passed.
     */
    public static void schedule(LivingEntity caster, String artName, float damageMultiplier, int delayTicks, double forward) {
        if (caster == null || caster.level().isClientSide) {
            return;
        }
        Art art;
        try {
            // artName must match an Art constant exactly, including case. An unknown name is
            // logged and nothing is queued.
            art = Art.valueOf(artName);
        } catch (IllegalArgumentException e) {
            BKWeaponArts.LOGGER.error("[art-effect] no such effect '{}' — nothing will play", artName);
            return;
        }
        synchronized (QUEUE) {
            // Negative delays are clamped to 0. Drop and roll stay null, so this entry plays from
            // the caster's position.
            QUEUE.add(new Pending(caster, AnimationRelease.capture(caster),
                    Math.max(0, delayTicks), art, damageMultiplier, forward, null, null,
                    StaggerContext.capture(caster)));
        }
    }

    /**
     * Like {@link #schedule}, but the effect is cast from the blade point given by
     * {@code forward} and {@code drop}.
     */
    public static void scheduleFrom(LivingEntity caster, String artName, float damageMultiplier,
                                    int delayTicks, double forward, double drop) {
        scheduleFull(caster, artName, damageMultiplier, delayTicks, forward, drop, -1);
    }

    /**
     * {@link #scheduleFrom} with an explicit {@code roll} for the Moonveil arts;
     * a negative {@code roll} means none.
     */
    public static void scheduleFull(LivingEntity caster, String artName, float damageMultiplier,
                                    int delayTicks, double forward, double drop, float roll) {
        if (caster == null || caster.level().isClientSide) {
            return;
        }
        Art art;
        try {
            art = Art.valueOf(artName);
        } catch (IllegalArgumentException e) {
            BKWeaponArts.LOGGER.error("[art-effect] no such effect '{}' — nothing will play", artName);
            return;
        }
        synchronized (QUEUE) {
            QUEUE.add(new Pending(caster, AnimationRelease.capture(caster),
                    Math.max(0, delayTicks), art, damageMultiplier, forward, drop,
                    roll < 0 ? null : roll, StaggerContext.capture(caster)));
        }
    }

    /** Fire one queued effect. */
    private static void cast(Pending p) {
        // Run under the stagger reaction captured when the effect was queued.
        StaggerContext.with(p.reaction(), () -> {
            castCaptured(p);
            return null;
        });
    }

    /** The placement of {@link #cast}: Moonveil arts with a roll land on the ground, the rest play normally. */
    private static void castCaptured(Pending p) {
        // The ground path needs all three: a roll, an art whose name starts with MOONVEIL, and a
        // server level. It ignores forward. Anything else plays normally at forward.
        if (p.roll() != null && p.art().name().startsWith("MOONVEIL") && p.caster().level() instanceof ServerLevel level) {
            Vec3 at = ArtOrigin.ground(p.caster());
            float damage = (float) (p.caster().getAttributeValue(Attributes.ATTACK_DAMAGE) * p.damage());
            Art.moonveilFor(level, p.caster(), at, damage, p.art(), p.roll());
            return;
        }
        play(p.caster(), p.art(), p.damage(), p.forward());
    }

    /** Drop any pending effect for this caster. */
    public static void cancel(LivingEntity caster) {
        synchronized (QUEUE) {
            // Entries are matched by identity, so only those queued for this exact entity object
            // are dropped.
            QUEUE.removeIf(p -> p.caster() == caster);
        }
    }

    /** Drop the queue at server stop; pending entries hold live entity references. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    /**
     * A null drop means no blade origin and a null roll means no roll. reaction is the stagger
     * context captured at queue time.
     */
    private record Pending(LivingEntity caster, AnimationRelease.Token release, int delayTicks, Art art,
                           float damage, double forward, Double drop, Float roll, String reaction) {
    }
    /**
     * Every access holds this list's monitor, and casts run after the lock is released.
     */
    private static final List<Pending> QUEUE = new ArrayList<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<Pending> due = null;
        synchronized (QUEUE) {
            if (QUEUE.isEmpty()) {
                return;
            }
            // Walking backward keeps index removal from skipping the next entry. As a result, due
            // fills in reverse queue order.
            for (int i = QUEUE.size() - 1; i >= 0; i--) {
                Pending p = QUEUE.get(i);
                // Entries with a cancelled release are discarded without casting.
                if (p.release().cancelled()) {
                    QUEUE.remove(i);
                } else if (p.release().ready(p.delayTicks())) {
                    if (due == null) {
                        due = new ArrayList<>();
                    }
                    due.add(p);
                    QUEUE.remove(i);
                }
            }
        }
        if (due != null) {
            // Cast outside the lock; entries with a drop cast from the blade point.
            for (Pending p : due) {
                // The entry is already out of the queue, so one that fails this second check is
                // dropped, not retried.
                if (!p.release().ready(p.delayTicks())) {
                    continue;
                }
                if (p.drop() != null) {
                    ArtOrigin.castFrom(ArtOrigin.blade(p.caster(), p.forward(), p.drop()),
                            () -> cast(p));
                } else {
                    cast(p);
                }
            }
        }
    }
}
