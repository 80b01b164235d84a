/*
 * Pairs each of the ten surge families with the particle type its beads use and two fixed colours,
 * a bright core and a hazy edge. The constructor stores each particle as a supplier without
 * calling it, so the type is fetched only when particle() is called. byOrdinal turns a stored or
 * synced integer back into a palette.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.VfxParticles;

import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;

/**
 * The colour palette of a surge: the particle its beads fly as, plus a core and a haze colour.
 */
public enum SurgePalette {
    HOLY(VfxParticles.BEAD_HOLY),
    MOON(VfxParticles.BEAD_MOON),
    BOLT(VfxParticles.BEAD_BOLT),
    FIRE(VfxParticles.BEAD_FIRE),
    ICE(VfxParticles.BEAD_ICE),
    VOID(VfxParticles.BEAD_VOID),
    BLOOD(VfxParticles.BEAD_BLOOD),
    DUST(VfxParticles.BEAD_DUST),
    WIND(VfxParticles.BEAD_WIND),
    DEATH(VfxParticles.BEAD_DEATH);

    private final Supplier<SimpleParticleType> particle;

    SurgePalette(final Supplier<SimpleParticleType> particle) {
        this.particle = particle;
    }

    /** The particle this family flies as. */
    public SimpleParticleType particle() {
        // Calls the supplier on every use; the result is not cached here.
        return this.particle.get();
    }

    /** The bright core colour. */
    public int core() {
        return switch (this) {
            case HOLY -> 0xFFF0C0;
            case MOON -> 0xDCE8FF;
            case BOLT -> 0xEFFBFF;
            case FIRE -> 0xFFE08A;
            case ICE -> 0xE4F8FF;
            case VOID -> 0xF0C0FF;
            case BLOOD -> 0xFFC0C0;
            case DUST -> 0xE8DCC8;
            case WIND -> 0xE8FFF4;
            case DEATH -> 0xFFD8C8;
        };
    }

    /** The hazy edge colour. */
    public int haze() {
        return switch (this) {
            case HOLY -> 0xF0CC6E;
            case MOON -> 0x5E7BD9;
            case BOLT -> 0xEFE071;
            case FIRE -> 0xE8621E;
            case ICE -> 0x9AD4F0;
            case VOID -> 0xB050E0;
            case BLOOD -> 0xC02A2A;
            case DUST -> 0x9A8A70;
            case WIND -> 0xB0D9C0;
            case DEATH -> 0xE03010;
        };
    }

    public static SurgePalette byOrdinal(final int o) {
        final SurgePalette[] all = values();
        // Any index outside 0 to 9, such as -1 or 10, falls back to MOON rather than throwing, so
        // a bad stored value still gives a palette.
        return o >= 0 && o < all.length ? all[o] : MOON;
    }
}
