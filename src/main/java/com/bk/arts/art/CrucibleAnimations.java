/*
 * Registers two Epic Fight sword attack animations on the humanoid armature and stores their
 * accessors in public static fields when build runs with the animation builder. The downward
 * attack goes through the attack helper, which shifts the authored contact seconds back by the
 * transition time and derives the phase, combo lock, move window and trail from them. It also gets
 * three server-side quake cues. The rush builds its two contact phases directly. Both share the
 * blade collider and authoredSpeed, and trail bands are added only on the client.
 */
package com.bk.arts.art;

import com.bk.arts.client.MoonTrails;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class CrucibleAnimations {
    /**
     * Assigned by build from builder.nextAccessor, and null before that runs.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> CRUCIBLE_DOWNWARD;
    public static AnimationManager.AnimationAccessor<AttackAnimation> CRUCIBLE_RUSH;

    /**
     * Passed as the blend time to every AttackAnimation here and also subtracted from authored
     * times in attack, so the two uses must stay in step.
     */
    private static final float TRANSITION = 0.15F;
    private static final Collider BLADE = new MultiOBBCollider(10, 0.1, 0.2, 1.325, 0.0, 0.0, -0.825);

    private CrucibleAnimations() {
    }

    static void build(AnimationManager.AnimationBuilder builder) {
        HumanoidArmature arm = Armatures.BIPED.get();

        // Crucible Downward Attack, with quake cues on the server.
        CRUCIBLE_DOWNWARD = builder.nextAccessor(
                "biped/crucible/biped_crucible_downward_attack",
                accessor -> {
                    // Authored contact 1.90–2.05 with clip length 2.75 becomes a phase contact of
                    // 1.75–1.90, an unlock of min(2.85, 2.75) = 2.75, a combo lock until 2.25 and
                    // movement until 1.95.
                    AttackAnimation anim = attack(accessor, arm, 1.90F, 2.05F, 2.40F, 3.00F, 2.75F);
                    // The quake cue times are not shifted by TRANSITION, so the ground shatter at
                    // 1.90 lands at the end of the shifted contact window rather than its start.
                    anim.addEvents(
                            AnimationEvent.InTimeEvent.create(
                                    0.10F,
                                    (AnimationEvent.E0) (entitypatch, playing, args) -> CrucibleQuake.cue(entitypatch),
                                    AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(
                                    0.65F,
                                    (AnimationEvent.E0) (entitypatch, playing, args) -> CrucibleQuake.erupt(entitypatch),
                                    AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(
                                    1.90F,
                                    (AnimationEvent.E0) (entitypatch, playing, args) -> CrucibleQuake.groundShatter(entitypatch),
                                    AnimationEvent.Side.SERVER));
                    return anim;
                });

        // Crucible Rush. Two separate contact phases.
        CRUCIBLE_RUSH = builder.nextAccessor(
                "biped/crucible/biped_crucible_rush",
                accessor -> {
                    float len = 2.75F;
                    // These times bypass the attack helper's shift. The first phase spans 0–1.40
                    // with contact 0.90–1.10, and the second spans 1.40–2.75 with contact
                    // 1.65–1.85, since Math.min(2.75, len) is just len.
                    AttackAnimation anim = new AttackAnimation(
                            TRANSITION, accessor, Armatures.BIPED,
                            new AttackAnimation.Phase(0.0F, 1.40F, 0.90F, 1.10F, 1.40F, 1.40F,
                                    InteractionHand.MAIN_HAND, arm.toolR, BLADE),
                            new AttackAnimation.Phase(1.40F, 1.80F, 1.65F, 1.85F,
                                    Math.min(2.75F, len), len,
                                    InteractionHand.MAIN_HAND, arm.toolR, BLADE));
                    // Combo inputs stay locked until 2.55, shortly before the 2.75 clip length.
                    anim.newTimePair(0.0F, 2.55F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
                    anim.addProperty(
                            AnimationProperty.ActionAnimationProperty.MOVE_TIME,
                            TimePairList.create(new float[] {0.0F, 1.90F}));
                    authoredSpeed(anim);
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        // These bands carry their own times rather than being derived from the
                        // phase windows.
                        MoonTrails.add(anim, List.of(
                                new MoonTrails.Band(InteractionHand.MAIN_HAND, 0.80F, 1.10F),
                                new MoonTrails.Band(InteractionHand.MAIN_HAND, 1.55F, 1.85F)));
                    }
                    return anim;
                });
    }

    private static AttackAnimation attack(
            AnimationManager.AnimationAccessor<AttackAnimation> self, HumanoidArmature arm,
            float contactStart, float contactEnd, float chain, float recovery, float clipLength) {
        // Authored times are shifted back by the transition time.
        float start = contactStart - TRANSITION;
        float end = contactEnd - TRANSITION;
        // Capped at the clip length so the unlock never falls past the end of the clip.
        float unlock = Math.min(recovery - TRANSITION, clipLength);
        AttackAnimation anim = new AttackAnimation(
                TRANSITION, self, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, end - 0.05F, start, end, unlock, clipLength,
                        InteractionHand.MAIN_HAND, arm.toolR, BLADE));
        // Combo attacks stay locked until the authored chain time, shifted like the contact times.
        anim.newTimePair(0.0F, chain - TRANSITION).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.addProperty(
                AnimationProperty.ActionAnimationProperty.MOVE_TIME,
                TimePairList.create(new float[] {0.0F, end + 0.05F}));
        authoredSpeed(anim);
        // The trail opens 0.10 before contact and closes with it.
        trail(anim, start - 0.10F, end);
        return anim;
    }

    private static void authoredSpeed(AttackAnimation anim) {
        // The modifier ignores the incoming speed and elapsed times and returns 1.20 on every
        // call, so playback runs at a fixed rate.
        anim.addProperty(
                AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                (AnimationProperty.PlaybackSpeedModifier)
                        (self, entitypatch, speed, prevElapsedTime, elapsedTime) -> 1.20F);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
    }

    private static void trail(AttackAnimation anim, float start, float end) {
        // Ensures MoonTrails, from the client package, is only called on the client distribution.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        MoonTrails.add(anim, List.of(new MoonTrails.Band(InteractionHand.MAIN_HAND, start, end)));
    }
}
