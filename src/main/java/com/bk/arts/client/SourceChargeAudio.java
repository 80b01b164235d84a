package com.bk.arts.client;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.flight.SourceArtParticles;

import java.util.Locale;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/// Attaches client charge audio and particles to animations: the thundercloud
/// flight audio, plus, for frost stomp charge clips other than the early
/// release, a per-tick charge sound and charge particles from tick 4 to 25.
public final class SourceChargeAudio {
    private SourceChargeAudio() {
    }

    /**
     * Thundercloud audio is attached to every clip. The charge events are added only to frost
     * stomp clips that are not the early release.
     */
    public static void attach(ActionAnimation animation, String clip) {
        ThundercloudFlightAudio.attach(animation, clip);
        if (!clip.startsWith("biped_weapon_skill_divine_beast_frost_stomp_")
                || clip.endsWith("early_release")) return;
        // Ticks 4 to 25 give 22 events, from 0.2 to 1.25 seconds at 20 ticks per second.
        for (int tick = 4; tick < 26; tick++) {
            animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20.0F, (patch, playing, args) -> {
                var actor = patch.getOriginal();
                EffectStageConfig.SchoolChoice selected =
                        ReviewedArtVariants.school(actor, clip, EffectStageConfig.SchoolChoice.FROST);
                // One touch per tick keeps the looping sound alive. Locale.ROOT keeps the
                // lowercase school key the same in every locale.
                PersistentTrailAudio.touch(actor, selected.name().toLowerCase(Locale.ROOT));
                // Particles start 0.15 above the feet.
                SourceArtParticles.charge(actor.position().add(0.0D, 0.15D, 0.0D),
                        PiercingFang.school(actor, selected));
            }, AnimationEvent.Side.CLIENT));
        }
    }
}
