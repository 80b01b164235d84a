package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.flight.Flight;

import net.neoforged.fml.ModList;

/**
 * Armaments' magic-particles preference, reached by reflection. Without it,
 * the skills send particles at full count.
 */
public final class MagicParticlesLink {

    private MagicParticlesLink() { }

    // Handles to the client and server preference readers; the preference
    // itself is read on every use.
    private static java.lang.invoke.MethodHandle halved;
    private static java.lang.invoke.MethodHandle serverHalved;
    private static boolean serverLooked;

    /** Hook the client-side read once at startup. */
    public static void wire() {
        // Without er_animations, Flight.halved is left untouched and particles stay at full count.
        if (!ModList.get().isLoaded("er_animations")) return;
        try {
            java.lang.invoke.MethodHandles.Lookup lk = java.lang.invoke.MethodHandles.publicLookup();
            Class<?> mp = Class.forName("com.er.client.MagicParticles", false,
                    MagicParticlesLink.class.getClassLoader());
            halved = lk.findStatic(mp, "halved",
                    java.lang.invoke.MethodType.methodType(boolean.class));
            // The preference is read through the handle on every call to Flight.halved, so changes
            // apply without rewiring.
            Flight.halved = MagicParticlesLink::read;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            halved = null;
            BKWeaponArts.LOGGER.warn("[particles] Armaments' magic particles key is not there - the skills stay at full", e);
        }
    }

    /**
     * After a failure the handle is dropped, and every later call returns false without retrying.
     */
    private static boolean read() {
        try {
            return halved != null && (boolean) halved.invokeExact();
        } catch (Throwable t) {
            // Fatal VM errors and thread stops are rethrown instead of being treated as a missing
            // preference.
            rethrowFatal(t);
            halved = null;
            BKWeaponArts.LOGGER.warn("[particles] Armaments' client particle preference failed; skills stay at full", t);
            return false;
        }
    }

    /**
     * The server's copy of the same preference for the given player; false
     * when the server-side API is unavailable.
     */
    public static boolean halved(net.minecraft.server.level.ServerPlayer player) {
        // The server lookup runs lazily, only once. A failed lookup is silent and simply means
        // full counts for everyone.
        if (!serverLooked) {
            serverLooked = true;
            try {
                serverHalved = java.lang.invoke.MethodHandles.publicLookup().findStatic(
                        Class.forName("com.er.status.MagicParticlesServer", false,
                                MagicParticlesLink.class.getClassLoader()), "halved",
                        java.lang.invoke.MethodType.methodType(boolean.class,
                                java.util.UUID.class));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                serverHalved = null;
            }
        }
        if (serverHalved == null) return false;
        try {
            return (boolean) serverHalved.invokeExact(player.getUUID());
        } catch (Throwable e) {
            rethrowFatal(e);
            serverHalved = null;
            BKWeaponArts.LOGGER.warn("[particles] Armaments' server particle preference failed; skills stay at full", e);
            return false;
        }
    }

    private static void rethrowFatal(Throwable failure) {
        if (failure instanceof VirtualMachineError fatal) throw fatal;
        if (failure instanceof ThreadDeath stop) throw stop;
    }

    private static final java.util.Random RND = new java.util.Random();

    /**
     * {@code sendParticles} to each player within 32 blocks, halving the count
     * for players who prefer fewer particles; count-0 sends are dropped at
     * random half the time for them instead.
     */
    public static <T extends net.minecraft.core.particles.ParticleOptions> void send(
            net.minecraft.server.level.ServerLevel level, T type,
            double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        // When the config disables particles, nothing is sent to anyone.
        if (com.bk.arts.config.ArtConfig.disableParticles()) return;
        for (net.minecraft.server.level.ServerPlayer pl : level.players()) {
            if (pl.distanceToSqr(x, y, z) > 1024) continue; // 32 blocks
            // The preference is queried per player on every send, so one call can send different
            // counts to different players.
            boolean half = halved(pl);
            if (count == 0) {
                if (half && RND.nextBoolean()) continue; // a count-0 send cannot be halved by count
                level.sendParticles(pl, type, false, x, y, z, 0, dx, dy, dz, speed);
            } else {
                // Halving floors at 1, so 5 becomes 2 and 1 stays 1. A positive send never turns
                // into count 0, which makes the client read dx, dy and dz differently.
                level.sendParticles(pl, type, false, x, y, z,
                        half ? Math.max(1, count / 2) : count, dx, dy, dz, speed);
            }
        }
    }
}
