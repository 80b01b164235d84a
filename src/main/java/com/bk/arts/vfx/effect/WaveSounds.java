package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Sounds for travelling waves, selected by sound style:
 *
 * <ul>
 *   <li><b>Impact</b> is an explosion layered with a low {@code DEEPSLATE_BREAK}.</li>
 *   <li><b>Travel</b> is a {@code ROOTED_DIRT_BREAK} layered with a lower {@code BASALT_BREAK},
 *       with some styles adding an extra break sound.</li>
 * </ul>
 */
public final class WaveSounds {

    /** Random pitch spread applied to each travel sound. */
    private static final float PITCH_JITTER = 0.12f;
    private static final float IMPACT_VOLUME = 1.0f;
    private static final float IMPACT_PITCH = 1.15f;
    private static final float TRAVEL_VOLUME = 0.8f;
    private static final float TRAVEL_PITCH = 0.7f;

    /** Every Nth row adds a soft deepslate-placing sweep. */
    private static final int SWEEP_EVERY = 5;

    private WaveSounds() {}

    /** Plays the impact cue for the given sound style. */
    public static void impact(ServerLevel level, Vec3 at, int style) {
        // Styles 1–3 and 6–9 share the standard boom. Unlisted styles fall to the default volume
        // and pitch.
        switch (style) {
            case 1, 2 -> {
                boom(level, at, IMPACT_VOLUME, IMPACT_PITCH);
            }
            case 3 -> {
                boom(level, at, IMPACT_VOLUME, IMPACT_PITCH);
            }
            case 4 -> {
                boom(level, at, 1.4f, 1.0f);
            }
            case 5 -> {
                play(level, at, SoundEvents.WARDEN_SONIC_CHARGE, 0.8f, 1.3f);
                boom(level, at, IMPACT_VOLUME, IMPACT_PITCH);
            }
            case 6, 7, 8 -> {
                boom(level, at, IMPACT_VOLUME, IMPACT_PITCH);
            }
            case 9 -> {
                boom(level, at, IMPACT_VOLUME, IMPACT_PITCH);
                play(level, at, SoundEvents.ANVIL_LAND, 0.7f, 0.5f);
            }
            default -> {
                boom(level, at, 1.1f, 0.95f);
            }
        }
    }

    /** Plays a row's travel sound; when {@code every} is above 1, only every Nth row sounds. */
    public static void travel(ServerLevel level, Vec3 at, int style, int row, int every) {
        // Row 0 always passes this filter. An every value of 1 or less plays on all rows.
        if (every > 1 && row % every != 0) return;
        // Pitch ranges from 0.88 to 1.12.
        float pitch = 1.0f + (level.random.nextFloat() - 0.5f) * 2.0f * PITCH_JITTER;
        // Applies only to rows that passed the filter. With every = 2, the sweep plays on rows 10,
        // 20 and so on.
        if (row > 0 && row % SWEEP_EVERY == 0) {
            play(level, at, SoundEvents.DEEPSLATE_PLACE, 0.5f, 0.6f);
        }
        switch (style) {
            case 1 -> {
                tear(level, at, TRAVEL_VOLUME, 0.55f * pitch);
            }
            case 2 -> {
                tear(level, at, TRAVEL_VOLUME, 0.95f * pitch);
            }
            case 3 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
            }
            case 4 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
            }
            case 5 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
            }
            case 6 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
                play(level, at, SoundEvents.STONE_BREAK, 0.5f, TRAVEL_PITCH * pitch);
            }
            case 7 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
                play(level, at, SoundEvents.POINTED_DRIPSTONE_BREAK, 0.5f, 0.6f * pitch);
            }
            case 8 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
            }
            case 9 -> {
                tear(level, at, TRAVEL_VOLUME, TRAVEL_PITCH * pitch);
            }
            default -> {
                tear(level, at, 0.85f, 0.6f * pitch);
                play(level, at, SoundEvents.DEEPSLATE_BREAK, 0.5f, 0.55f * pitch);
            }
        }
    }

    private static void boom(ServerLevel level, Vec3 at, float volume, float pitch) {
        // Explosion layered with a lower deepslate break.
        play(level, at, SoundEvents.GENERIC_EXPLODE, volume, pitch);
        // At the standard impact, the deepslate layer plays at 0.9 volume and about 0.52 pitch.
        play(level, at, SoundEvents.DEEPSLATE_BREAK, volume * 0.9f, pitch * 0.45f);
    }

    private static void tear(ServerLevel level, Vec3 at, float volume, float pitch) {
        // Dirt break layered with a quieter, lower basalt break.
        play(level, at, SoundEvents.ROOTED_DIRT_BREAK, volume, pitch);
        // At the standard travel, this is about 0.52 volume and 0.56 pitch before jitter.
        play(level, at, SoundEvents.BASALT_BREAK, volume * 0.65f, pitch * 0.8f);
    }

    private static void play(ServerLevel level, Vec3 at, SoundEvent event, float volume, float pitch) {
        Sfx.play(level, at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, pitch);
    }

    private static void play(ServerLevel level, Vec3 at, Holder<SoundEvent> event, float volume, float pitch) {
        play(level, at, event.value(), volume, pitch);
    }
}
