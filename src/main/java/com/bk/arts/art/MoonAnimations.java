/*
 * Builds the moon-knight set of Epic Fight animations and stores each in a static accessor, which
 * stays null until build has run. build hands the builder a clip key and a factory for each
 * accessor. Attack factories go through attack, twoPhase or dashStep, which turn clip-time contact
 * windows into phase times by subtracting the blend-in transition. All three then share finish for
 * the combo lock, movement window and speed properties. Blade trail bands are registered only on
 * the client, through trails and addBands.
 */
package com.bk.arts.art;

import com.bk.arts.client.MoonTrails;
import com.bk.arts.client.MoonTrails.Band;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class MoonAnimations {
	public static AnimationAccessor<StaticAnimation> MOON_IDLE;
	public static AnimationAccessor<MovementAnimation> MOON_WALK;
	public static AnimationAccessor<AttackAnimation> MOON_DASH_L_STEP;
	public static AnimationAccessor<AttackAnimation> MOON_DASH_R_STEP;
	public static AnimationAccessor<AttackAnimation> MOON_DASH_L_STAB;
	public static AnimationAccessor<AttackAnimation> MOON_DASH_R_SLASH;
	public static AnimationAccessor<AttackAnimation> MOON_U_CROSS;
	public static AnimationAccessor<AttackAnimation> MOON_CROSS_DOWN;
	public static AnimationAccessor<AttackAnimation> MOON_BASIC1;
	public static AnimationAccessor<AttackAnimation> MOON_SPIN;
	public static AnimationAccessor<AttackAnimation> MOON_R_CROSS;
	public static AnimationAccessor<AttackAnimation> MOON_BACKSTEP;
	public static AnimationAccessor<AttackAnimation> MOON_PREULT;
	public static AnimationAccessor<AttackAnimation> MOON_DEMISE;

	/**
	 * Blend-in time given to every attack except MOON_DEMISE. The helpers subtract it from each
	 * clip-time value, so a contact at 0.35 s in the clip becomes 0.2 in the phase.
	 */
	private static final float TRANSITION = 0.15F;
	/**
	 * MOON_DEMISE uses this longer blend, so its contacts shift by 0.2 rather than 0.15.
	 */
	private static final float DEMISE_TRANSITION = 0.2F;
	/**
	 * BLADE is used only by dashStep; every other attack gets SHORT_BLADE through pairs.
	 */
	private static final Collider BLADE = new MultiOBBCollider(10, 0.1, 0.2, 1.325, 0.0, 0.0, -0.825);
	private static final Collider SHORT_BLADE = new MultiOBBCollider(10, 0.1, 0.2, 1.25, 0.0, 0.0, -0.75);

	private MoonAnimations() {
	}

	/**
	 * Timings passed below are in clip seconds, in the order contact start, contact end, chain,
	 * recovery and clip length; the helpers shift and cap them.
	 */
	static void build(AnimationManager.AnimationBuilder builder) {
		HumanoidArmature arm = Armatures.BIPED.get();
		String prefix = "biped/moonknight/";
		MOON_IDLE = builder.nextAccessor(prefix + "biped_rellana_idle",
				accessor -> new StaticAnimation(true, accessor, Armatures.BIPED));
		MOON_WALK = builder.nextAccessor(prefix + "biped_rellana_walk",
				accessor -> new MovementAnimation(true, accessor, Armatures.BIPED));
		// Both dash steps use a 0.6 s clip, so dashStep gives them identical phase timing.
		MOON_DASH_L_STEP = builder.nextAccessor(prefix + "biped_dash_left",
				accessor -> dashStep(accessor, arm, 0.6F));
		MOON_DASH_R_STEP = builder.nextAccessor(prefix + "biped_dash_right",
				accessor -> dashStep(accessor, arm, 0.6F));
		// First phase hits with the right blade from 0.35 to 0.5 s and the second with the left
		// from 0.55 to 0.65 s. Here the recovery, 1.3 - 0.15 = 1.15, equals the clip length.
		MOON_DASH_L_STAB = builder.nextAccessor(prefix + "biped_dash_left_rellana_slice_stab",
				accessor -> twoPhase(accessor, arm, TRANSITION,
						Blades.RIGHT, 0.35F, 0.5F, Blades.LEFT, 0.55F, 0.65F, 1.15F, 1.3F, 1.15F));
		MOON_DASH_R_SLASH = builder.nextAccessor(prefix + "biped_dash_right_rellana_slice_upper_slash",
				accessor -> twoPhase(accessor, arm, TRANSITION,
						Blades.RIGHT, 0.45F, 0.6F, Blades.LEFT, 0.65F, 0.75F, 1.25F, 1.4F, 1.5F));
		MOON_U_CROSS = builder.nextAccessor(prefix + "biped_rellana_upward_cross",
				accessor -> attack(accessor, arm, Blades.BOTH,
						0.45F, 0.55F, 1.2F, 1.35F, 1.15F));
		MOON_CROSS_DOWN = builder.nextAccessor(prefix + "biped_rellana_cross_down",
				accessor -> attack(accessor, arm, Blades.BOTH,
						0.45F, 0.6F, 1.2F, 1.35F, 1.15F));
		MOON_BASIC1 = builder.nextAccessor(prefix + "biped_rellana_basic1",
				accessor -> attack(accessor, arm, Blades.RIGHT,
						0.35F, 0.45F, 0.85F, 1.0F, 1.05F));
		MOON_SPIN = builder.nextAccessor(prefix + "biped_rellana_afterbasic_spin",
				accessor -> attack(accessor, arm, Blades.BOTH,
						0.75F, 0.85F, 1.35F, 1.5F, 1.5F));
		MOON_R_CROSS = builder.nextAccessor(prefix + "biped_rellana_right_upward_slash_cross",
				accessor -> attack(accessor, arm, Blades.RIGHT,
						0.45F, 0.6F, 0.85F, 1.0F, 1.1F));
		// finish leaves a movement window of only 0 to 0.5 s here (0.6 - 0.15 + 0.05). The
		// MOVE_TIME added afterwards spans the whole 1.45 s clip.
		MOON_BACKSTEP = builder.nextAccessor(prefix + "biped_rellana__backstep_right_upward_slash", accessor -> {
			AttackAnimation anim = attack(accessor, arm, Blades.RIGHT, 0.45F, 0.6F, 1.5F, 1.6F, 1.45F);
			anim.addProperty(ActionAnimationProperty.MOVE_TIME, TimePairList.create(0.0F, 1.45F));
			return anim;
		});
		MOON_PREULT = builder.nextAccessor(prefix + "biped_rellana_preult",
				accessor -> twoPhase(accessor, arm, TRANSITION,
						Blades.RIGHT, 0.45F, 0.55F, Blades.LEFT, 0.6F, 0.75F, 1.25F, 1.4F, 1.4F));
		// Both phases use both blades, so this is the only two-phase attack here that gets the
		// twinBlade damage multiplier.
		MOON_DEMISE = builder.nextAccessor(prefix + "biped_rellana_knights_demise",
				accessor -> twoPhase(accessor, arm, DEMISE_TRANSITION,
						Blades.BOTH, 1.0F, 1.1F, Blades.BOTH, 2.55F, 2.65F, 3.25F, 3.4F, 3.35F));
	}

	private enum Blades {
		RIGHT,
		LEFT,
		BOTH
	}

	/**
	 * Maps a blade choice to joint/collider pairs. RIGHT is tool R, LEFT is tool L and BOTH is
	 * both in that order, each with SHORT_BLADE in a fresh array.
	 */
	private static AttackAnimation.JointColliderPair[] pairs(HumanoidArmature arm, Blades blades) {
		return switch (blades) {
			case RIGHT -> new AttackAnimation.JointColliderPair[] {
					AttackAnimation.JointColliderPair.of(arm.toolR, SHORT_BLADE)};
			case LEFT -> new AttackAnimation.JointColliderPair[] {
					AttackAnimation.JointColliderPair.of(arm.toolL, SHORT_BLADE)};
			case BOTH -> new AttackAnimation.JointColliderPair[] {
					AttackAnimation.JointColliderPair.of(arm.toolR, SHORT_BLADE),
					AttackAnimation.JointColliderPair.of(arm.toolL, SHORT_BLADE)};
		};
	}

	/**
	 * Single-phase attack. For MOON_BASIC1: start 0.35 - 0.15 = 0.2, end 0.3, unlock min(0.85,
	 * 1.05) = 0.85. The phase then receives 0, 0.25, 0.2, 0.3, 0.85 and 1.05.
	 */
	private static AttackAnimation attack(AnimationAccessor<AttackAnimation> self, HumanoidArmature arm,
			Blades blades, float contactStart, float contactEnd, float chain, float recovery, float clipLength) {
		float start = contactStart - TRANSITION;
		float end = contactEnd - TRANSITION;
		// Capping at clipLength keeps this value inside the clip. For MOON_U_CROSS, 1.35 - 0.15 =
		// 1.2 is cut to 1.15.
		float unlock = Math.min(recovery - TRANSITION, clipLength);
		AttackAnimation anim = new AttackAnimation(TRANSITION, self, Armatures.BIPED,
				new AttackAnimation.Phase(0.0F, end - 0.05F, start, end, unlock, clipLength,
						InteractionHand.MAIN_HAND, pairs(arm, blades)));
		finish(anim, TRANSITION, chain, end);
		if (blades == Blades.BOTH) {
			twinBlade(anim);
		}
		// No second phase, so the trailing zeros are never read; trails skips them when blades2 is
		// null.
		trails(anim, blades, null, start, end, 0.0F, 0.0F);
		return anim;
	}

	// Swings that hit with both blades deal extra damage.
	private static void twinBlade(AttackAnimation anim) {
		anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(1.6F));
	}

	/**
	 * Two phases split at the midpoint between the first contact's end and the second's start. For
	 * MOON_DASH_L_STAB: s1 0.2, e1 0.35, s2 0.4, e2 0.5, seam 0.375, unlock min(1.15, 1.15) =
	 * 1.15.
	 */
	private static AttackAnimation twoPhase(AnimationAccessor<AttackAnimation> self, HumanoidArmature arm,
			float transition, Blades blades1, float c1Start, float c1End, Blades blades2, float c2Start, float c2End,
			float chain, float recovery, float clipLength) {
		float s1 = c1Start - transition;
		float e1 = c1End - transition;
		float s2 = c2Start - transition;
		float e2 = c2End - transition;
		float seam = (e1 + s2) / 2.0F;
		float unlock = Math.min(recovery - transition, clipLength);
		AttackAnimation anim = new AttackAnimation(transition, self, Armatures.BIPED,
				new AttackAnimation.Phase(0.0F, seam, s1, e1, seam, seam, InteractionHand.MAIN_HAND, pairs(arm, blades1)),
				new AttackAnimation.Phase(seam, e2 - 0.05F, s2, e2, unlock, clipLength, InteractionHand.MAIN_HAND, pairs(arm, blades2)));
		// e2 is passed so movement lasts until just after the second contact.
		finish(anim, transition, chain, e2);
		// The multiplier needs both blades in both phases. A mixed pair such as right then left
		// gets none.
		if (blades1 == Blades.BOTH && blades2 == Blades.BOTH) {
			twinBlade(anim);
		}
		trails(anim, blades1, blades2, s1, e1, s2, e2);
		return anim;
	}

	/**
	 * For clipLength 0.6: end 0.75, start 0.6. The phase receives 0, 0.7, 0.6, 0.6, 0.6 and 0.6,
	 * and finish gets chain 0.65 and last contact 0.6.
	 */
	private static AttackAnimation dashStep(AnimationAccessor<AttackAnimation> self, HumanoidArmature arm, float clipLength) {
		float end = clipLength + TRANSITION;
		float start = end - TRANSITION;
		AttackAnimation anim = new AttackAnimation(TRANSITION, self, Armatures.BIPED,
				new AttackAnimation.Phase(0.0F, end + 0.1F - TRANSITION, start, end - TRANSITION,
						Math.min(end - TRANSITION, clipLength), clipLength, InteractionHand.MAIN_HAND,
						arm.toolR, BLADE));
		finish(anim, TRANSITION, end - 0.1F, end - TRANSITION);
		// Dash steps register no trail bands.
		anim.addProperty(ActionAnimationProperty.MOVE_ON_LINK, false);
		return anim;
	}

	/**
	 * Combos are blocked until chain - transition, e.g. 0.85 - 0.15 = 0.7 for MOON_BASIC1.
	 * Movement runs to 0.05 s past the last contact. Play speed is held at the constant source
	 * with an attack speed factor of zero, keeping clip timing independent of attack speed.
	 */
	private static void finish(AttackAnimation anim, float transition, float chain, float lastContactEnd) {
		anim.newTimePair(0.0F, chain - transition)
				.addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
		anim.addProperty(ActionAnimationProperty.MOVE_TIME,
				TimePairList.create(0.0F, lastContactEnd + 0.05F));
		anim.addProperty(StaticAnimationProperty.PLAY_SPEED_MODIFIER,
				Animations.ReusableSources.CONSTANT_ONE);
		anim.addProperty(AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
	}

	// Registers blade trail bands; only relevant on the client.
	private static void trails(AttackAnimation anim, Blades blades1, Blades blades2,
			float s1, float e1, float s2, float e2) {
		// Dedicated servers return here, so MoonTrails is reached only on the client.
		if (FMLEnvironment.dist != Dist.CLIENT) {
			return;
		}
		// At most two bands per phase and two phases, hence four.
		List<Band> bands = new ArrayList<>(4);
		// Each band starts 0.1 s before its contact window.
		addBands(bands, blades1, s1 - 0.1F, e1);
		if (blades2 != null) {
			addBands(bands, blades2, s2 - 0.1F, e2);
		}
		MoonTrails.add(anim, bands);
	}

	/**
	 * RIGHT adds only a main-hand band, LEFT only an off-hand band, and BOTH adds both.
	 */
	private static void addBands(List<Band> bands, Blades blades, float start, float end) {
		if (blades != Blades.LEFT) {
			bands.add(new Band(InteractionHand.MAIN_HAND, start, end));
		}
		if (blades != Blades.RIGHT) {
			bands.add(new Band(InteractionHand.OFF_HAND, start, end));
		}
	}
}
