/*
 * Builds Epic Fight trail effects for weapon animations, each copied from the previewer default
 * trail and following the main-hand Tool_R joint. Equipped-weapon trails take their timing from
 * roster contacts or from explicit times, and they mark the animation for the equipped-trail
 * fallback. Destined Death instead unmarks it and gets two fixed trails. Vortex and stance trails
 * share buildTrail, which sets the near and far ends, the tint, the lifetime and the interpolation
 * count.
 */
package com.bk.arts.client;

import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.RosterTimeline;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;

/**
 * The combo trail library, built on TrailInfo.PREVIEWER_DEFAULT_TRAIL.
 *
 * Each trail is attached to an animation through ClientAnimationProperties.TRAIL_EFFECT
 * and follows the "Tool_R" joint of the main hand.
 */
public final class ArtTrails {

    private ArtTrails() {}

    /**
     * Equipped weapon combos: one trail per roster contact, from its pre-delay
     * to its contact.
     */
    public static void addEquippedWeapon(StaticAnimation animation, List<RosterTimeline.Phase> contacts) {
        EquippedTrailFallback.mark(animation);
        // Gives one trail per contact, in list order. The start is AttackTickTiming.open of the
        // contact's pre-delay and the end is AttackTickTiming.close of its contact, both narrowed
        // to float. An empty contact list yields an empty trail list.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                contacts.stream().map(contact -> skinTrail(
                        (float) AttackTickTiming.open(contact.preDelay()),
                        (float) AttackTickTiming.close(contact.contact())))
                        .toList());
    }

    public static void addEquippedWeapon(StaticAnimation animation, float startTime, float endTime) {
        EquippedTrailFallback.mark(animation);
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(skinTrail(startTime, endTime)));
    }

    /**
     * Destined Death carries two blade trails of its own and is removed from
     * the equipped-weapon fallback.
     */
    public static void addDestinedDeath(StaticAnimation animation) {
        // This is the reverse of the marking that both addEquippedWeapon overloads perform.
        EquippedTrailFallback.unmark(animation);
        // Uses two fixed windows, 0.05 to 1.25 and 1.5 to 2.2, in the time units TrailInfo.time
        // takes.
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT, List.of(
                deathFireTrail(0.05F, 1.25F),
                deathFireTrail(1.5F, 2.2F)));
    }

    private static TrailInfo deathFireTrail(float start, float end) {
        // Spans 0.3 to 2.1 along the joint's negative Z axis with 4 interpolations. Colour and
        // lifetime stay at the previewer defaults.
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint("Tool_R")
                .startPos(new Vec3(0, 0, -0.3))
                .endPos(new Vec3(0, 0, -2.1))
                .time(start, end)
                .itemSkinHand(InteractionHand.MAIN_HAND)
                .interpolations(4)
                .create();
    }

    private static TrailInfo skinTrail(float startTime, float endTime) {
        // Keeps the default span and lifetime, sets an equal grey on all three colour channels,
        // and sets block and sky light to 0.
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint("Tool_R")
                .time(startTime, endTime)
                .r(0.847058823f).g(0.847058823f).b(0.847058823f)
                .blockLight(0).skyLight(0)
                .itemSkinHand(InteractionHand.MAIN_HAND)
                .create();
    }

    public static void addVortex(StaticAnimation anim, float startTime, float endTime) {
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(buildTrail("Tool_R", InteractionHand.MAIN_HAND, startTime, endTime,
                        VORTEX_TIP_FAR, VORTEX_LIFETIME, VORTEX_INTERPOLATIONS)));
    }

    /**
     * farZ sets how far along the joint's Z axis the trail reaches. Negative values point the same
     * way as the other trails.
     */
    public static void addStance(StaticAnimation anim, float startTime, float endTime, double farZ) {
        anim.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(buildTrail("Tool_R", InteractionHand.MAIN_HAND, startTime, endTime,
                        new Vec3(0, 0, farZ),
                        STANCE_LIFETIME, STANCE_INTERPOLATIONS)));
    }

    /**
     * Near end shared by every buildTrail trail. deathFireTrail uses the same offset written
     * inline.
     */
    private static final Vec3 TIP_NEAR           = new Vec3(0, 0, -0.3);
    private static final Vec3 VORTEX_TIP_FAR     = new Vec3(0, 0, -2.6);
    private static final int VORTEX_LIFETIME       = 13;
    private static final int STANCE_LIFETIME       = 12;
    private static final int VORTEX_INTERPOLATIONS = 12;
    private static final int STANCE_INTERPOLATIONS = 8;
    private static final float TRAIL_R = 0.92f, TRAIL_G = 0.95f, TRAIL_B = 1.0f;
    //The trail starts slightly before the given start time.
    private static final float START_LEAD = 0.05f;

    /**
     * Applies START_LEAD before the start time. A start of 0.3 begins at 0.25, while a start of
     * 0.02 is clamped to 0 instead of going negative. The end time is used as given.
     */
    private static TrailInfo buildTrail(String joint, InteractionHand hand,
                                                float startTime, float endTime,
                                                Vec3 far, int lifetime, int interpolations) {
        return TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder()
                .joint(joint)
                .startPos(TIP_NEAR)
                .endPos(far)
                .time(Math.max(0f, startTime - START_LEAD), endTime)
                .r(TRAIL_R).g(TRAIL_G).b(TRAIL_B)
                .lifetime(lifetime)
                .interpolations(interpolations)
                .itemSkinHand(hand)
                .create();
    }
}
