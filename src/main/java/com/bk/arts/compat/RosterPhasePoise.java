/*
 * Picks an outgoing stance and poise multiplier, and a melee reaction, from whichever contact
 * phase of one of this mod's roster clips an entity is currently in. It hands both providers to
 * the optional Poise API by reflection. register looks up the API methods and installs multiplier
 * for stance and poise, and reaction for melee reactions, all under one shared id. At hit time
 * both providers go through selection, which matches the clip, checks that it is really playing
 * and picks the phase by elapsed time. A single static flag, set on failure, makes every later
 * lookup fall back to neutral values.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterMeleeSelections;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Registers per-phase outgoing poise/stance multipliers and melee reactions
 * with Epic Fight Poise, resolved from the live clip and its elapsed time.
 */
public final class RosterPhasePoise {
	/**
	 * Once true, selection returns null for every call, so multipliers stay at 1.0 and no reaction
	 * is chosen; nothing resets it.
	 */
	private static boolean disabled;

	/**
	 * Holder class, so the bundled selections are only built the first time a phase is actually
	 * matched.
	 */
	private static final class Profiles {
		static final RosterMeleeSelections VALUE = RosterMeleeSelections.bundled(
				RosterAnimations.timeline());
	}

	private RosterPhasePoise() {
	}

	public static void register() {
		// Classes are named by string and loaded without initialization, so this class links
		// without Poise; a missing class or method ends in the catch.
		try {
			ClassLoader loader = RosterPhasePoise.class.getClassLoader();
			var stance = Class.forName(
					"com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
					.getMethod("registerContext", ResourceLocation.class, BiFunction.class);
			var poise = Class.forName(
					"com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
					.getMethod("registerContext", ResourceLocation.class, BiFunction.class);
			BiFunction<LivingEntity, DynamicAnimation, Double> provider =
					RosterPhasePoise::multiplier;
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
					"bks_weapon_arts", "reviewed_source_phases");
			// One id and one function serve both registrations, so the same value scales stance
			// and poise damage.
			stance.invoke(null, id, provider);
			poise.invoke(null, id, provider);
			// Reactions fail on their own: their errors are caught inside and do not set disabled.
			registerReactions(loader, id);
		} catch (ReflectiveOperationException | LinkageError optional) {
			disabled = true;
			BKWeaponArts.LOGGER.warn("Per-phase source poise API unavailable; normal "
					+ "weapon values retained", optional);
		}
	}

	private static void registerReactions(ClassLoader loader, ResourceLocation id) {
		try {
			var method = Class.forName(
					"com.epicfightaddon.api.StaggerReactions", false, loader)
					.getMethod("registerMeleeContext", ResourceLocation.class, BiFunction.class);
			BiFunction<LivingEntity, StaticAnimation, String> provider =
					RosterPhasePoise::reaction;
			method.invoke(null, id, provider);
		} catch (ReflectiveOperationException | LinkageError optional) {
			BKWeaponArts.LOGGER.warn("Exact source melee reactions unavailable; native "
					+ "Epic Fight stun types retained", optional);
		}
	}

	public static String reaction(LivingEntity entity, StaticAnimation animation) {
		var selection = selection(entity, animation);
		return selection == null ? null : selection.reaction();
	}

	private static Double multiplier(LivingEntity entity, DynamicAnimation animation) {
		var selection = selection(entity, animation);
		// 1.0 is the neutral multiplier, leaving the weapon's ordinary values.
		return selection == null ? 1.0D : selection.outgoingStanceMultiplier();
	}

	private static RosterMeleeSelections.Selection selection(
			LivingEntity entity, DynamicAnimation animation) {
		if (disabled || entity == null || animation == null
				|| animation.getRegistryName() == null) {
			return null;
		}
		// Matching is a linear scan over all timeline clips, comparing against this mod's
		// namespace plus each clip path.
		String id = animation.getRegistryName().toString();
		var clip = RosterAnimations.timeline().clips().values().stream()
				.filter(candidate -> id.equals("bks_weapon_arts:" + candidate.path()))
				.findFirst().orElse(null);
		if (clip == null) {
			return null;
		}
		try {
			var patch = EpicFightCapabilities.getEntityPatch(entity,
					LivingEntityPatch.class);
			if (patch == null || patch.getAnimator() == null) {
				return null;
			}
			// Only the base layer's player counts, and it must hold this exact animation instance;
			// a clip that is not the one playing yields null.
			var player = patch.getAnimator().getPlayerFor(null);
			if (player == null || player.getRealAnimation() == null
					|| player.getRealAnimation().get() != animation) {
				return null;
			}
			double time = player.getElapsedTime();
			var contacts = RosterMeleeSelections.weaponPhases(clip);
			// Latest phase whose contact window has already opened.
			for (int i = contacts.size() - 1; i >= 0; i--) {
				// For example, with phases opening at 0.2 and 0.6, elapsed 0.7 selects phase 1,
				// 0.3 selects phase 0, and 0.1 selects none, giving null.
				if (time >= AttackTickTiming.open(contacts.get(i).preDelay())) {
					return Profiles.VALUE.forPhase(clip, i);
				}
			}
		} catch (RuntimeException | LinkageError optional) {
			// Any runtime failure switches off all further resolution, since nothing resets the
			// flag, rather than failing again on every hit.
			disabled = true;
			BKWeaponArts.LOGGER.warn("Per-phase source poise resolution disabled", optional);
		}
		return null;
	}
}
