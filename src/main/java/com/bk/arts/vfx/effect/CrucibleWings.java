package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/** Crucible Wings spawns a wing effect that follows the caster. */
public final class CrucibleWings {
	public static final String CLIP = "biped_weapon_skill_crucible_wings_attack1";

	private CrucibleWings() {
	}

	/** Registers the server-side event that spawns the wings shortly after the clip starts. */
	public static void attach(ActionAnimation animation, String clipId) {
		// Other clips are left without this event.
		if (!CLIP.equals(clipId)) {
			return;
		}
		animation.addEvents(AnimationEvent.InTimeEvent.create(0.05F, (patch, anim, params) -> {
			LivingEntity owner = patch.getOriginal();
			// The effect entity is spawned only on the server level. It follows the owner and uses
			// a lifetime of 75.
			if (owner.level() instanceof ServerLevel level) {
				VfxEntity.of(level, owner.position(), VfxStyle.CRUCIBLE_WINGS)
						.follow(owner)
						.lifetime(75)
						.spawn();
			}
		}, AnimationEvent.Side.SERVER));
	}
}
