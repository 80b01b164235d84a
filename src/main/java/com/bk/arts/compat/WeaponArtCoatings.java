/*
 * Applies a weapon coating through the Armaments bridge when a weapon art is cast or one of this
 * mod's clips starts, without repeating the same coat. For animations from other namespaces,
 * beforeCast snapshots weapon, animation generation, tick and school, and afterCast coats only if
 * that same cast started a new action animation on that tick. animationStarted handles this mod's
 * own clips, skipping end stages and preferring a clip's bound school. Both routes end in apply,
 * which maps the school with coating, calls WeaponCoatingLink and remembers the result per caster
 * in a shared weak map.
 */
package com.bk.arts.compat;

import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.bk.arts.vfx.flight.School;

import java.util.Locale;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Applies weapon coatings when an art cast is committed or one of this mod's
 * clips starts, at most once per weapon, animation generation and school.
 */
public final class WeaponArtCoatings {
	/**
	 * Last successful coat per caster; weak keys let entries disappear once the entity is no
	 * longer referenced elsewhere.
	 */
	private static final WeakHashMap<LivingEntity, Applied> APPLIED = new WeakHashMap<>();

	private WeaponArtCoatings() {
	}

	public static void clear() {
		// Forgets every record, so the next apply for any caster reaches the bridge again.
		APPLIED.clear();
	}

	/** Identity and time of the weapon carrying an art when its cast is attempted. */
	public record CastAttempt(ItemStack weapon, long generation, long tick, String school) {
	}

	/** Snapshot the caster's weapon and school before a weapon art is cast. */
	public static CastAttempt beforeCast(SkillContainer container, ServerPlayerPatch patch) {
		// Only weapon arts in the art slot that are not locked own moves qualify; otherwise null,
		// which afterCast ignores.
		if (container.getSlot() != ArtSkillSlot.ART
				|| !ArtCatalogue.isWeaponArt(container.getSkill())
				|| ArtCatalogue.isLockedOwnMove(container.getSkill())
				|| patch == null) {
			return null;
		}
		LivingEntity caster = patch.getOriginal();
		if (caster == null || caster.level().isClientSide || !caster.isAlive()) {
			return null;
		}
		// The stack is kept as an object reference, so afterCast detects a swapped weapon by
		// identity, not by contents.
		return new CastAttempt(caster.getMainHandItem(),
				AnimationRelease.generation(caster), caster.level().getGameTime(),
				selectedSchool(caster));
	}

	/** Once the cast has started a new action animation on the same tick, apply the coat. */
	public static void afterCast(CastAttempt attempt, ServerPlayerPatch patch,
			boolean accepted) {
		if (attempt == null || !accepted || patch == null) {
			return;
		}
		LivingEntity caster = patch.getOriginal();
		// The generation must have advanced: snapshot 4 and now 5 means a new animation started,
		// still 4 means the cast started nothing. A negative snapshot is rejected.
		if (caster == null || caster.getMainHandItem() != attempt.weapon()
				|| caster.level().getGameTime() != attempt.tick()
				|| attempt.generation() < 0L
				|| AnimationRelease.generation(caster) <= attempt.generation()) {
			return;
		}
		AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
		AssetAccessor<? extends StaticAnimation> animation =
				player == null ? null : player.getRealAnimation();
		// Only action animations count, so a cast that led to something else is not coated.
		if (player == null || player.isEmpty() || player.isEnd()
				|| animation == null || !(animation.get() instanceof ActionAnimation)) {
			return;
		}
		// This mod's own clips are coated in animationStarted.
		if (animation.registryName() != null
				&& "bks_weapon_arts".equals(animation.registryName().getNamespace())) {
			return;
		}
		apply(caster, attempt.school());
	}

	/** Coats the weapon when one of this mod's clips starts, skipping end stages. */
	public static void animationStarted(Animator animator,
			AssetAccessor<? extends StaticAnimation> animation) {
		// Other namespaces are handled by afterCast instead.
		if (animation == null || animation.registryName() == null
				|| !"bks_weapon_arts".equals(animation.registryName().getNamespace())) {
			return;
		}
		AnimationPlayer player = animator.getPlayerFor(null);
		// The started clip must be the one actually playing on the base layer, so a clip that was
		// replaced at once does not coat the weapon.
		if (player == null || player.isEmpty() || player.isEnd()
				|| player.getRealAnimation() != animation) {
			return;
		}
		LivingEntity caster = animator.getEntityPatch().getOriginal();
		if (caster == null || caster.level().isClientSide || !caster.isAlive()) {
			return;
		}
		String path = animation.registryName().getPath();
		// The clip id is the last path segment, e.g. path "a/b/c" gives "c".
		String clipId = path.substring(path.lastIndexOf('/') + 1);
		var clip = RosterAnimations.timeline().clip(clipId);
		if (clip != null) {
			var art = RosterAnimations.timeline().art(clip.skill());
			var stage = art == null ? null
					: art.stages().get(RosterAnimations.timeline().stageOf(clipId));
			if (stage != null && "end".equals(stage.role())) {
				return;
			}
		} else if (!(animation.get() instanceof AttackAnimation)) {
			// Clips missing from the timeline still coat, but only when they are attack
			// animations.
			return;
		}
		// A school bound to a timeline clip wins; clips without one, or outside the timeline, use
		// the caster's selected school.
		String color = clip == null ? null : RosterEffectBindings.coatingSchool(clipId, caster);
		apply(caster, color == null ? selectedSchool(caster) : color);
	}

	private static String selectedSchool(LivingEntity caster) {
		// NONE is passed as the requested choice, so the result depends on the caster; a null
		// school means no coating.
		School school = PiercingFang.school(caster, EffectStageConfig.SchoolChoice.NONE);
		return school == null ? null : school.name();
	}

	/** Translate school names to the coating API names. */
	public static String coating(String school) {
		if (school == null) {
			return null;
		}
		// Lower-casing with Locale.ROOT makes matching case-insensitive in every locale, e.g.
		// "MAGIC" and "gravity" both give "gravity"; unrecognised names give null, which apply
		// rejects.
		return switch (school.toLowerCase(Locale.ROOT)) {
			case "fire", "fiery" -> "fire";
			case "magic", "gravity" -> "gravity";
			case "blood", "bloody" -> "blood";
			case "death", "destined_death" -> "death";
			case "frost", "frosty" -> "frost";
			case "lightning", "storm" -> "lightning";
			case "holy" -> "holy";
			case "poison", "poisonous" -> "poison";
			case "dark", "sculk" -> "sculk";
			default -> null;
		};
	}

	public static boolean apply(LivingEntity caster, String school) {
		String kind = coating(school);
		if (kind == null || caster == null || !caster.isAlive() || caster.level().isClientSide) {
			return false;
		}
		long generation = AnimationRelease.generation(caster);
		// A negative generation means no usable animation state, so nothing is applied.
		if (generation < 0L) {
			return false;
		}
		ItemStack weapon = caster.getMainHandItem();
		Applied previous = APPLIED.get(caster);
		// Same stack object, same generation and same coating count as already done and report
		// success without calling the bridge; a different school in the same generation coats
		// again.
		if (previous != null && previous.weapon == weapon && previous.generation == generation
				&& previous.school.equals(kind)) {
			return true;
		}
		if (!WeaponCoatingLink.apply(caster, kind)) {
			return false;
		}
		// Recorded only after the bridge succeeds, so a failed attempt is tried again next time.
		APPLIED.put(caster, new Applied(weapon, generation, kind));
		return true;
	}

	private record Applied(ItemStack weapon, long generation, String school) {
	}

}
