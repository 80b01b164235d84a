/*
 * Supplies protection windows (extra poise and hyper armor) to the optional Poise API while one of
 * this mod's clips plays. register runs once when Poise is loaded: it first registers the
 * per-phase multipliers, then reflectively locates the API and caches the Bonus constructor. The
 * registered provider, bonus, resolves the active window through active and wraps it in a Bonus.
 * active also serves callers directly, as hyperArmor does. Two flags disable the two halves
 * independently: disabled for the Poise bridge and profileResolutionDisabled for window lookup.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterMeleeSelections;
import com.bk.arts.art.RosterProtectionProfiles;
import com.bk.arts.art.RosterTimeline;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class RosterProtection {
	/**
	 * Makes register idempotent; it is set before any lookup, so a failed attempt is not repeated.
	 */
	private static boolean registered;
	private static boolean disabled;
	private static boolean profileResolutionDisabled;
	/**
	 * Cached Bonus(double, boolean) constructor; usable only while disabled is false, and cleared
	 * by disable.
	 */
	private static Constructor<?> bonusConstructor;

	/**
	 * Holder class, so the bundled profiles are built on first use by active.
	 */
	private static final class Profiles {
		static final RosterProtectionProfiles VALUE = RosterProtectionProfiles.bundled();
	}

	private RosterProtection() {
	}

	/** Resolve the reviewed protection window for the clip now playing. */
	public static RosterProtectionProfiles.Protection active(LivingEntityPatch<?> patch) {
		if (profileResolutionDisabled || patch == null) {
			return null;
		}
		try {
			// The animator or player can be absent; each missing piece gives null rather than an
			// exception.
			if (patch.getAnimator() == null) {
				return null;
			}
			var player = patch.getAnimator().getPlayerFor(null);
			// An empty or finished player has no window to report.
			if (player == null || player.isEmpty() || player.isEnd()) {
				return null;
			}
			var animation = player.getAnimation();
			if (animation == null || animation.get() == null
					|| animation.get().getRegistryName() == null) {
				return null;
			}
			// Lookup is by full registry name and elapsed time: a clip at elapsed 0.4 gets
			// whatever window covers 0.4, or null outside all windows.
			return Profiles.VALUE.active(
					animation.get().getRegistryName().toString(),
					player.getElapsedTime());
		} catch (RuntimeException | LinkageError optional) {
			// A failure here turns off window lookup for good, so active, hyperArmor and bonus all
			// behave as if no window applies.
			profileResolutionDisabled = true;
			BKWeaponArts.LOGGER.warn(
					"Reviewed protection profile resolution failed; source windows disabled",
					optional);
			return null;
		}
	}

	public static boolean hyperArmor(LivingEntityPatch<?> patch) {
		var profile = active(patch);
		// No window means no hyper armor.
		return profile != null && profile.hyperArmor();
	}

	public static void register() {
		if (registered || !ModList.get().isLoaded("epicfight_poise")) {
			return;
		}
		registered = true;
		// Per-phase multipliers are registered even if the protection API below is missing, since
		// they have their own fallback.
		RosterPhasePoise.register();
		try {
			ClassLoader loader = RosterProtection.class.getClassLoader();
			Class<?> api = Class.forName(
					"com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
			Class<?> bonus = Class.forName(
					"com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader);
			Method register = api.getMethod("registerExactContext",
					ResourceLocation.class, Function.class);
			// The result is unused; the lookup only requires this method to exist, so an API
			// without it ends in disable instead of registering the provider.
			api.getMethod("exactContexts", LivingEntity.class);
			bonusConstructor = bonus.getConstructor(double.class, boolean.class);
			Function<LivingEntity, Object> provider = RosterProtection::bonus;
			// The provider is called per entity; a null result from it means no extra bonus.
			register.invoke(null, ResourceLocation.fromNamespaceAndPath(
					"bks_weapon_arts", "reviewed_protection"), provider);
		} catch (ReflectiveOperationException | LinkageError optional) {
			disable(optional);
		}
	}

	private static Object bonus(LivingEntity entity) {
		// Server side only; client entities and a disabled bridge get no bonus.
		if (disabled || entity == null || entity.level().isClientSide) {
			return null;
		}
		try {
			var patch = EpicFightCapabilities.getEntityPatch(
					entity, LivingEntityPatch.class);
			var profile = active(patch);
			// Built reflectively because the Bonus type is only reachable through the optional
			// API.
			return profile == null ? null
					: bonusConstructor.newInstance(profile.extraPoise(),
							profile.hyperArmor());
		} catch (ReflectiveOperationException | LinkageError optional) {
			// A failing constructor call disables the bridge, so later calls return null at once.
			disable(optional);
			return null;
		}
	}

	private static void disable(Throwable optional) {
		// Logged only on the first failure, so repeated calls do not flood the log.
		if (!disabled) {
			BKWeaponArts.LOGGER.warn("Reviewed source armor windows need the exact-window "
					+ "Poise API; protection omitted, no whole-clip fallback", optional);
		}
		disabled = true;
		bonusConstructor = null;
	}

	/** Register only clips whose every source phase has the same multiplier. */
	private static void registerOutgoing() {
		try {
			RosterTimeline timeline = RosterAnimations.timeline();
			Map<String, Double> completeClips = new LinkedHashMap<>();
			Map<RosterMeleeSelections.Key, RosterMeleeSelections.Selection> selections =
					RosterMeleeSelections.bundled(timeline).all();
			for (var entry : selections.entrySet()) {
				var clip = timeline.clip(entry.getKey().clip());
				var contacts = RosterMeleeSelections.weaponPhases(clip);
				double multiplier = entry.getValue().outgoingStanceMultiplier();
				boolean same = contacts.stream().allMatch(phase -> {
					var choice = selections.get(new RosterMeleeSelections.Key(
							clip.id(), phase.sourceEvent()));
					return choice != null && choice.outgoingStanceMultiplier() == multiplier;
				});
				if (same) {
					completeClips.put(clip.path(), multiplier);
				}
			}
			ClassLoader loader = RosterProtection.class.getClassLoader();
			var poise = Class.forName(
					"com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
					.getMethod("registerMultiplier", ResourceLocation.class, double.class);
			var stance = Class.forName(
					"com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
					.getMethod("registerMultiplier", ResourceLocation.class, double.class);
			for (var entry : completeClips.entrySet()) {
				ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
						"bks_weapon_arts", entry.getKey());
				stance.invoke(null, id, entry.getValue());
				poise.invoke(null, id, entry.getValue());
			}
		} catch (ReflectiveOperationException | LinkageError optional) {
			BKWeaponArts.LOGGER.warn("Reviewed melee stance/poise multipliers unavailable; "
					+ "normal weapon values retained", optional);
		}
	}
}
