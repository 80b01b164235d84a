package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;

import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Remembers a caster's body heading so effects placed later in a cast still face where it began.
 * Window locks come from the watcher when the turn lock engages; plain captures come from capture.
 * Both expire HOLD_TICKS (60) game ticks after they are stored.
 */
public final class AimLock {
    private static final int HOLD_TICKS = 60;
    private AimLock() {}

    private record Aim(float yaw, float pitch, long expires, boolean window) {
    }

    /** Captured headings per caster, with their expiry game time. */
    private static final Map<LivingEntity, Aim> LOCKED = new WeakHashMap<>();
    /** Game time at which a delayed capture is due, per caster. */
    private static final Map<LivingEntity, Long> PENDING = new WeakHashMap<>();

    private record Seen(Object anim, float elapsed, boolean locked) {
    }

    /** Previous watch-tick state per caster; a rewind of {@code anim} is a new cast. */
    private static final Map<LivingEntity, Seen> SEEN = new WeakHashMap<>();

    /**
     * Arm a capture for a caster {@code delayTicks} from now; a delay that is not positive
     * captures immediately. Server side only.
     */
    public static void captureIn(LivingEntity caster, int delayTicks) {
        if (caster == null || caster.level().isClientSide) {
            return;
        }
        // A later capture is stored as a due game time: armed at time 1000 with a delay of 5, it
        // fires once the caster's clock reaches 1005.
        if (delayTicks <= 0) {
            capture(caster);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(caster, caster.level().getGameTime() + delayTicks);
        }
    }

    public static void capture(LivingEntity caster) {
        if (caster == null || caster.level().isClientSide) {
            return;
        }
        synchronized (LOCKED) {
            // Don't let a capture overwrite a live window lock the watcher already stored.
            Aim held = LOCKED.get(caster);
            // A window lock wins over a plain capture only while it is live; once its expiry has
            // passed, the capture replaces it.
            if (held != null && held.window() && caster.level().getGameTime() <= held.expires()) {
                return;
            }
            // Pitch is always stored as zero, so a held aim is horizontal only.
            LOCKED.put(caster, new Aim(WeaponDirection.bodyYaw(caster), 0f,
                    caster.level().getGameTime() + HOLD_TICKS, false));
        }
    }

    /** A still-valid captured heading, or null. */
    private static Aim held(LivingEntity caster) {
        // Refresh the watcher first on the server.
        if (!caster.level().isClientSide) watch(caster);
        synchronized (LOCKED) {
            Aim aim = LOCKED.get(caster);
            // Expiry is inclusive: an aim expiring at 1060 is still returned at 1060 and is null
            // at 1061.
            return aim == null || caster.level().getGameTime() > aim.expires() ? null : aim;
        }
    }

    /** The heading a geometry effect snapshotted at cast; body heading as the fallback. */
    public static float placementYaw(LivingEntity caster) {
        if (caster == null) {
            return 0f;
        }
        Aim aim = held(caster);
        return aim == null ? WeaponDirection.bodyYaw(caster) : aim.yaw();
    }

    public static net.minecraft.world.phys.Vec3 placementLook(LivingEntity caster) {
        // Always horizontal: pitch zero, yaw from the held aim or the body.
        return net.minecraft.world.phys.Vec3.directionFromRotation(0f, placementYaw(caster));
    }

    /**
     * Reads the weapon frame directly and never consults the lock.
     */
    public static float yawOr(LivingEntity caster) {
        return WeaponDirection.frame(caster).yaw();
    }

    public static float pitchOr(LivingEntity caster) {
        return WeaponDirection.frame(caster).pitch();
    }

    /** The frame's 3-D direction. */
    public static net.minecraft.world.phys.Vec3 lookOr(LivingEntity caster) {
        return WeaponDirection.frame(caster).direction();
    }

    /** The frame's yaw, as {@link #yawOr}. */
    public static float consume(LivingEntity caster) {
        return yawOr(caster);
    }

    // ── watcher ──────────────────────────────────────────────────────────────

    /**
     * Track one caster's action animation and lock its body heading when the turn lock
     * engages, either on a fresh cast or when the lock newly turns on.
     */
    static void watch(LivingEntity e) {
        var patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch == null) {
            return;
        }
        Object anim = null;
        float elapsed = 0f;
        boolean locked;
        // Any runtime failure while reading the animator skips this tick and leaves SEEN and
        // LOCKED untouched.
        try {
            var animator = patch.getServerAnimator();
            var player = animator == null ? null : animator.animationPlayer;
            if (player != null && !player.isEmpty() && !player.isEnd()) {
                var playing = player.getAnimation().get();
                // only action animations count
                if (playing instanceof ActionAnimation) {
                    anim = playing;
                    elapsed = player.getElapsedTime();
                }
            }
            locked = anim != null && patch.getEntityState().turningLocked();
        } catch (RuntimeException ex) {
            return;
        }
        Seen last = SEEN.get(e);
        // A different animation, or a rewind of the same one, is a new cast.
        boolean fresh = anim != null && (last == null || last.anim() != anim
            || elapsed + 1e-4f < last.elapsed());
        if (fresh) {
            // a finished swing's window lock must not survive into the next one
            synchronized (LOCKED) {
                Aim held = LOCKED.get(e);
                if (held != null && held.window()) LOCKED.remove(e);
            }
        }
        // Seize the body heading on a fresh cast's locked tick, or when the lock newly engages.
        if (locked && (fresh || !last.locked())) {
            synchronized (LOCKED) {
                LOCKED.put(e, new Aim(WeaponDirection.bodyYaw(e), 0f,
                    e.level().getGameTime() + HOLD_TICKS, true));
            }
        }
        if (anim != null) {
            SEEN.put(e, new Seen(anim, elapsed, locked));
        } else {
            // Forgetting the caster here makes the next action animation fresh, even if it is the
            // same object.
            SEEN.remove(e);
        }
    }

    /**
     * Highest priority so headings are refreshed before lower-priority listeners of this event
     * run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        for (var player : event.getServer().getPlayerList().getPlayers()) {
            watch((LivingEntity) player);
        }
        // Fire pending captures whose due time has come on the caster's own world clock;
        // drop dead or missing casters.
        List<LivingEntity> due = null;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) {
                return;
            }
            var it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                var caster = e.getKey();
                if (caster == null || !caster.isAlive()) {
                    it.remove();
                } else if (caster.level().getGameTime() >= e.getValue()) {
                    if (due == null) {
                        due = new ArrayList<>();
                    }
                    due.add(caster);
                    it.remove();
                }
            }
        }
        if (due != null) {
            for (var caster : due) {
                capture(caster);
            }
        }
    }

}
