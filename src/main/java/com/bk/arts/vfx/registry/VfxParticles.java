/*
 * Declares the mod's particle types in a deferred register under the bks_weapon_arts namespace and
 * exposes their holders. Eleven bead types, one per school name, are registered as bead_<name>
 * with the override-limiter flag set. One ash type and five trail_<name> types are registered with
 * the flag cleared. BEADS and TRAILS list their holders in declaration order for code that
 * iterates them. None of these types exists in the registry until register attaches the deferred
 * register to the mod event bus.
 */
package com.bk.arts.vfx.registry;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod particle types.
 */
public final class VfxParticles {

    private VfxParticles() {}

    /**
     * Every name registered below becomes bks_weapon_arts:<name>.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "bks_weapon_arts");

    /**
     * Static initializers run in textual order, so PARTICLES must stay declared above these
     * fields; below them, it would still be null when bead() calls register.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_HOLY = bead("holy");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_MOON = bead("moon");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_BOLT = bead("bolt");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_FIRE = bead("fire");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_ICE = bead("ice");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_VOID = bead("void");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_BLOOD = bead("blood");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_DUST = bead("dust");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_WIND = bead("wind");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_DEATH = bead("death");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAD_WHITE = bead("white");

    private static DeferredHolder<ParticleType<?>, SimpleParticleType> bead(String school) {
        // The supplier runs only when the registry event fires, so each holder stays unresolved
        // until then.
        return PARTICLES.register("bead_" + school, () -> new SimpleParticleType(true));
    }

    /**
     * Must come after the bead fields: declared earlier, it would receive nulls, and List.of would
     * throw during class initialization.
     */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> BEADS = List.of(
        BEAD_HOLY, BEAD_MOON, BEAD_BOLT, BEAD_FIRE, BEAD_ICE,
        BEAD_VOID, BEAD_BLOOD, BEAD_DUST, BEAD_WIND, BEAD_DEATH, BEAD_WHITE
    );

    /**
     * Unlike the beads, ash passes false for the override-limiter flag.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASH =
        PARTICLES.register("ash", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_FIRE = trail("fire");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_FROST = trail("frost");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_ENDER = trail("ender");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_WIND = trail("wind");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_SCULK = trail("sculk");

    private static DeferredHolder<ParticleType<?>, SimpleParticleType> trail(String kind) {
        return PARTICLES.register("trail_" + kind, () -> new SimpleParticleType(false));
    }

    /**
     * Same ordering rule as BEADS; the order follows the trail declarations.
     */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> TRAILS =
        List.of(TRAIL_FIRE, TRAIL_FROST, TRAIL_ENDER, TRAIL_WIND, TRAIL_SCULK);

    /**
     * Until this attaches the register to the mod bus, no type above is created and the holders
     * cannot be resolved.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
