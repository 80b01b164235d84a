package com.bk.arts.vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Server sound utility: one sound at a position, heard by every nearby player, and the per-family
 * cues of a cast's moments (a moment body layered with the family's voice).
 */
public final class Sfx {

    /** The element family whose voice a cue carries. */
    public enum Family { NONE, FIRE, FROST, LIGHTNING, HOLY, GLINT, GRAVITY, DARK, BLOOD, POISON }

    /** The moment of a cast a cue marks. */
    public enum Moment { SWING, SWING_MEDIUM, THRUST, LAUNCH, LAND, SLAM, CALL, BREATH, BEAM_FIRE }

    private Sfx() {}

    /** Plays {@code event} at a point for every player in range. */
    public static void play(Level level, double x, double y, double z, SoundEvent event, SoundSource source,
                            float volume, float pitch) {
        level.playSound(null, x, y, z, event, source, volume, pitch);
    }

    public static void play(Level level, double x, double y, double z, Holder<SoundEvent> event, SoundSource source,
                            float volume, float pitch) {
        play(level, x, y, z, event.value(), source, volume, pitch);
    }

    /** Plays {@code event} at the centre of a block. */
    public static void play(Level level, BlockPos pos, SoundEvent event, SoundSource source, float volume, float pitch) {
        play(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, event, source, volume, pitch);
    }

    /** The family's cue for a moment at its normal size. */
    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment) {
        moment(level, at, family, moment, 1.0F);
    }

    /**
     * The family's cue for a moment, {@code scale} times as loud; a larger cue also sounds a
     * little deeper.
     */
    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment, float scale) {
        float v = Math.max(0.1F, scale);
        float p = Math.max(0.5F, 1.15F - 0.15F * v);
        switch (moment) {
            case SWING -> cue(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F * v, 1.25F * p);
            case SWING_MEDIUM -> cue(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 1.1F * v, 0.9F * p);
            case THRUST -> cue(level, at, SoundEvents.TRIDENT_THROW, 1.0F * v, 0.9F * p);
            case LAUNCH -> cue(level, at, SoundEvents.TRIDENT_RIPTIDE_1, 0.8F * v, 1.3F * p);
            case LAND -> cue(level, at, SoundEvents.GENERIC_EXPLODE, 0.7F * v, 1.3F * p);
            case SLAM -> {
                cue(level, at, SoundEvents.GENERIC_EXPLODE, 1.1F * v, 0.8F * p);
                cue(level, at, SoundEvents.DEEPSLATE_BREAK, 1.0F * v, 0.6F * p);
            }
            case CALL -> cue(level, at, SoundEvents.EVOKER_PREPARE_SUMMON, 0.9F * v, 1.0F * p);
            case BREATH -> cue(level, at, SoundEvents.BLAZE_SHOOT, 0.7F * v, 0.7F * p);
            case BEAM_FIRE -> cue(level, at, SoundEvents.BEACON_POWER_SELECT, 1.0F * v, 1.4F * p);
        }
        // The family's voice: its impact sound on landing moments, its cast sound otherwise.
        boolean impact = moment == Moment.LAND || moment == Moment.SLAM;
        float vv = 0.9F * v;
        switch (family) {
            case FIRE -> {
                if (impact) cue(level, at, SoundEvents.FIRECHARGE_USE, vv, 0.7F * p);
                else cue(level, at, SoundEvents.BLAZE_SHOOT, vv, 1.1F * p);
            }
            case FROST -> {
                if (impact) cue(level, at, SoundEvents.GLASS_BREAK, vv, 0.7F * p);
                else cue(level, at, SoundEvents.PLAYER_HURT_FREEZE, vv, 1.0F * p);
            }
            case LIGHTNING -> {
                if (impact) cue(level, at, SoundEvents.LIGHTNING_BOLT_IMPACT, vv, 1.2F * p);
                else cue(level, at, SoundEvents.TRIDENT_RETURN, vv, 1.3F * p);
            }
            case HOLY -> {
                if (impact) cue(level, at, SoundEvents.BEACON_POWER_SELECT, vv, 1.1F * p);
                else cue(level, at, SoundEvents.ENCHANTMENT_TABLE_USE, vv, 1.2F * p);
            }
            case GLINT -> {
                if (impact) cue(level, at, SoundEvents.AMETHYST_BLOCK_CHIME, vv, 0.7F * p);
                else cue(level, at, SoundEvents.EVOKER_CAST_SPELL, vv, 1.3F * p);
            }
            case GRAVITY -> cue(level, at, SoundEvents.ENDERMAN_TELEPORT, vv, (impact ? 0.5F : 0.8F) * p);
            case DARK -> cue(level, at, SoundEvents.SOUL_ESCAPE, 1.2F * v, (impact ? 0.6F : 0.9F) * p);
            case BLOOD -> cue(level, at, SoundEvents.MUD_STEP, vv, (impact ? 0.5F : 0.8F) * p);
            case POISON -> {
                if (impact) cue(level, at, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, vv, 0.8F * p);
                else cue(level, at, SoundEvents.PUFFER_FISH_BLOW_OUT, vv, 0.9F * p);
            }
            case NONE -> {
            }
        }
    }

    private static void cue(ServerLevel level, Vec3 at, SoundEvent event, float volume, float pitch) {
        play(level, at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, pitch);
    }

    private static void cue(ServerLevel level, Vec3 at, Holder<SoundEvent> event, float volume, float pitch) {
        cue(level, at, event.value(), volume, pitch);
    }
}
