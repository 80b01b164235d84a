/*
 * On the server, cancels incoming damage to any entity whose Epic Fight animator is within the
 * first half second of either dash step or the backstep slash. The clips are checked in order, and
 * the first one running inside the window cancels the event.
 */
package com.bk.arts.art;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", bus = EventBusSubscriber.Bus.GAME)
public final class MoonIFrames {
	/**
	 * Compared against the animation player's elapsed time, in seconds.
	 */
	private static final float WINDOW_SECONDS = 0.5F;
	private static final String[] DASH_CLIPS = { "bks_weapon_arts:biped/moonknight/biped_dash_left",
			"bks_weapon_arts:biped/moonknight/biped_dash_right",
			"bks_weapon_arts:biped/moonknight/biped_rellana__backstep_right_upward_slash" };

	private MoonIFrames() {
	}

	// Cancels incoming damage during the opening window of a dash clip.
	@SubscribeEvent
	public static void onLivingAttack(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		// Only the server side decides cancellation.
		if (victim == null || victim.level().isClientSide) {
			return;
		}
		LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
		if (patch == null) {
			return;
		}
		for (String clip : DASH_CLIPS) {
			AnimationAccessor<StaticAnimation> accessor = AnimationManager.byKey(clip);
			// A missing accessor ends the check without looking at the remaining clips.
			if (accessor == null) {
				return;
			}
			// An exception from the animator lookup skips only this clip.
			try {
				AnimationPlayer player = patch.getAnimator().getPlayer(accessor).orElse(null);
				// A player that has ended no longer counts, even if its elapsed time is still
				// under the window.
				if (player != null && !player.isEnd() && player.getElapsedTime() < WINDOW_SECONDS) {
					event.setCanceled(true);
					return;
				}
			} catch (RuntimeException ignored) {}
		}
	}
}
