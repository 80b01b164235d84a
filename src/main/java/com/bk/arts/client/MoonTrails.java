package com.bk.arts.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;

/**
 * Blade trails with the held weapon's look, for the Moonknight, Crucible and legacy art clips:
 * either one trail per hand and time band, or one per attack phase as a regular Epic Fight
 * attack draws them. Client only.
 */
public final class MoonTrails {

    /** A trail along {@code hand}'s blade from {@code start} to {@code end} seconds into the clip. */
    public record Band(InteractionHand hand, float start, float end) {
    }

    private MoonTrails() {}

    /** One trail per band, on the band's hand. */
    public static void add(AttackAnimation anim, List<Band> bands) {
        EquippedTrailFallback.mark(anim);
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                bands.stream().map(band -> trail(band.hand(), band.start(), band.end(), 0)).toList());
    }

    /**
     * One main-hand trail per attack phase, from its pre-delay to its contact, with
     * {@code interpolations} segments between frames.
     */
    public static void likeAnAttack(AttackAnimation anim, int interpolations) {
        EquippedTrailFallback.mark(anim);
        List<TrailInfo> trails = new ArrayList<>(anim.phases.length);
        for (AttackAnimation.Phase phase : anim.phases) {
            trails.add(trail(InteractionHand.MAIN_HAND, phase.preDelay, phase.contact, interpolations));
        }
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT, List.copyOf(trails));
    }

    /** A trail on the hand's tool joint; {@code interpolations} 0 keeps the default. */
    private static TrailInfo trail(InteractionHand hand, float start, float end, int interpolations) {
        var look = TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R")
                .time(Math.max(0.0F, start), end)
                .itemSkinHand(hand);
        if (interpolations > 0) {
            look.interpolations(interpolations);
        }
        return look.create();
    }
}
