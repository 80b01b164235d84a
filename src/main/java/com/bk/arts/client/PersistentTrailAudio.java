/*
 * Keeps at most one looping charge sound per living entity, started by touch and kept alive by
 * further touches. touch ignores null, dead or other-level entities and schools with no sound.
 * Otherwise it either records the current game time on the existing voice or, when that voice is
 * stopped, ending or of another school, finishes it and plays a new one. Each voice's position
 * update feeds lastSeen into the keep-alive check shared with its sound. The client tick removes
 * entries whose voice stopped or whose entity is no longer in the current level.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.flight.FadingLoopSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/// Keeps one looping charge sound per entity playing for as long as it is
/// touched every tick; a different school or a stopped sound starts a new one.
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class PersistentTrailAudio {
    /**
     * Entries leave only through the tick sweep or when touch replaces them.
     */
    private static final Map<LivingEntity, Voice> VOICES = new HashMap<>();

    public static void touch(LivingEntity performer, String wakeKey) {
        Minecraft client = Minecraft.getInstance();
        String school = ReviewedChargeSounds.school(wakeKey);
        if (performer == null || client.level != performer.level() || !performer.isAlive()
                || ReviewedChargeSounds.get(school) == null) {
            return;
        }
        Voice voice = VOICES.get(performer);
        // An ending voice is replaced, never revived, because the ending flag only latches on.
        if (voice == null || voice.isStopped() || voice.ending || !voice.school.equals(school)) {
            if (voice != null) voice.finish();
            voice = new Voice(performer, school);
            VOICES.put(performer, voice);
            client.getSoundManager().play(voice);
        } else {
            // Only the time is recorded here; the pulse picks it up at the voice's next position
            // update.
            voice.lastSeen = performer.level().getGameTime();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var level = Minecraft.getInstance().level;
        VOICES.entrySet().removeIf(entry -> entry.getValue().isStopped() || entry.getKey().level() != level);
    }

    /**
     * A mutable holder shared between the voice and the keep-alive lambda passed to the
     * superclass.
     */
    private static final class Pulse {
        long tick;

        Pulse(long tick) {
            this.tick = tick;
        }
    }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity performer;

        final String school;

        final Pulse pulse;

        long lastSeen;

        boolean ending;

        Voice(LivingEntity performer, String school) {
            this(performer, school, new Pulse(performer.level().getGameTime()));
        }

        /**
         * The lambdas are built inside the super call, before any field exists, so they capture
         * the Pulse argument instead of this. The sound continues while the entity is alive and at
         * most one game tick has passed since pulse.tick.
         */
        private Voice(LivingEntity performer, String school, Pulse pulse) {
            super(ReviewedChargeSounds.get(school), SoundSource.PLAYERS, () ->
                    performer.isAlive() && performer.level().getGameTime() - pulse.tick <= 1L,
                    () -> Minecraft.getInstance().level == performer.level());
            this.performer = performer;
            this.school = school;
            this.pulse = pulse;
            this.lastSeen = pulse.tick;
            this.volume = school.equals("poison") ? 0.5F : 1.0F;
            this.pitch = 1.0F;
            // The sound is positioned in the world and fades linearly with distance, following the
            // coordinates set in updatePosition.
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        @Override
        protected void updatePosition() {
            pulse.tick = lastSeen;
            // The |= latches ending on. For example, with lastSeen 100 and game time 102, the gap
            // of 2 exceeds 1, so the voice is ending.
            ending |= !performer.isAlive()
                    || performer.level().getGameTime() - lastSeen > 1L;
            x = performer.getX();
            y = performer.getY() + 1.0D;
            z = performer.getZ();
        }
    }

    private PersistentTrailAudio() {
    }
}
