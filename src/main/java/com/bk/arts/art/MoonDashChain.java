/*
 * Keeps per-player server state for moon-knight chaining in three UUID-keyed static maps. lock
 * sets an expiry tick, queue schedules an attack ten ticks after a dash step, and holdClick
 * buffers one input. Each post-tick, fireSlash runs before fireHeldClick, so a buffered input is
 * replayed through WeaponArts.input only once no lock is active and no slash is pending. clear and
 * clearAll drop the entries.
 */
package com.bk.arts.art;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", bus = EventBusSubscriber.Bus.GAME)
public final class MoonDashChain {
	/**
	 * Used both as the delay before a queued slash fires and as the step's share of a chained
	 * lock.
	 */
	private static final int STEP_CHAIN_TICKS = 10;
	/**
	 * Keyed by bare clip name; chainTicks strips everything up to the last slash before the
	 * lookup.
	 */
	private static final Map<String, Integer> CHAIN_TICKS = Map.ofEntries(
			Map.entry("biped_rellana_upward_cross", 21),
			Map.entry("biped_rellana_cross_down", 21),
			Map.entry("biped_rellana_basic1", 14),
			Map.entry("biped_rellana_afterbasic_spin", 24),
			Map.entry("biped_rellana_right_upward_slash_cross", 14),
			Map.entry("biped_rellana__backstep_right_upward_slash", 27),
			Map.entry("biped_dash_left_rellana_slice_stab", 20),
			Map.entry("biped_dash_right_rellana_slice_upper_slash", 22),
			Map.entry("biped_rellana_preult", 22),
			Map.entry("biped_rellana_knights_demise", 61));
	/**
	 * Applies to any clip not listed, including a dash step locked on its own.
	 */
	private static final int DEFAULT_CHAIN_TICKS = 20;

	private record PendingSlash(String stepClip, String attackClip, long fireAt) {
	}

	private record HeldClick(ArtInput input, int dirs) {
	}

	private static final Map<UUID, PendingSlash> PENDING = new HashMap<>();
	private static final Map<UUID, Long> LOCKED_UNTIL = new HashMap<>();
	private static final Map<UUID, HeldClick> HELD = new HashMap<>();

	private MoonDashChain() {
	}

	// A step followed by a chained attack locks for the step plus the attack's chain window.
	public static void lock(ServerPlayer player, String clipKey, String chainedKey) {
		// A step chained into "biped_rellana_basic1" locks for 10 + 14 = 24 ticks. Without a
		// chained key, only the clip's own entry counts.
		int ticks = chainedKey != null ? STEP_CHAIN_TICKS + chainTicks(chainedKey) : chainTicks(clipKey);
		LOCKED_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + ticks);
	}

	private static int chainTicks(String clipKey) {
		// Turns "bks_weapon_arts:biped/moonknight/biped_rellana_preult" into
		// "biped_rellana_preult" for 22 ticks; a key with no slash is looked up whole.
		int cut = clipKey.lastIndexOf('/');
		return CHAIN_TICKS.getOrDefault(cut < 0 ? clipKey : clipKey.substring(cut + 1), DEFAULT_CHAIN_TICKS);
	}

	/**
	 * The lock ends on the expiry tick itself. Expired entries stay in the map until clear but no
	 * longer lock.
	 */
	public static boolean locked(ServerPlayer player) {
		Long until = LOCKED_UNTIL.get(player.getUUID());
		return until != null && player.serverLevel().getGameTime() < until;
	}

	/**
	 * A newer click replaces the buffered one, so only the latest is replayed.
	 */
	public static void holdClick(ServerPlayer player, ArtInput input, int dirs) {
		HELD.put(player.getUUID(), new HeldClick(input, dirs));
	}

	/**
	 * A second queue before firing replaces the earlier pending slash.
	 */
	public static void queue(ServerPlayer player, String stepClip, String attackClip) {
		PENDING.put(player.getUUID(), new PendingSlash(stepClip, attackClip, player.serverLevel().getGameTime() + STEP_CHAIN_TICKS));
	}

	public static void clear(ServerPlayer player) {
		PENDING.remove(player.getUUID());
		LOCKED_UNTIL.remove(player.getUUID());
		HELD.remove(player.getUUID());
	}

	public static void clearAll() {
		PENDING.clear();
		LOCKED_UNTIL.clear();
		HELD.clear();
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		long now = player.serverLevel().getGameTime();
		fireSlash(player, now);
		fireHeldClick(player, now);
	}

	// Plays the queued attack only if the dash step is still running; otherwise releases the lock.
	private static void fireSlash(ServerPlayer player, long now) {
		PendingSlash pending = PENDING.get(player.getUUID());
		if (pending == null || now < pending.fireAt()) {
			return;
		}
		// Removed before the checks below, so a failed check drops the slash instead of retrying
		// it next tick.
		PENDING.remove(player.getUUID());
		ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		if (patch == null || !StanceTracker.isInStance(player)) {
			return;
		}
		AnimationAccessor<StaticAnimation> step = AnimationManager.byKey(pending.stepClip());
		AnimationAccessor<StaticAnimation> attack = AnimationManager.byKey(pending.attackClip());
		if (step == null || attack == null) {
			return;
		}
		try {
			// A missing, finished or failing step player means the dash ended early. The lock is
			// released so buffered input can fire.
			AnimationPlayer slot = patch.getAnimator().getPlayer(step).orElse(null);
			if (slot == null || slot.isEnd()) {
				LOCKED_UNTIL.remove(player.getUUID());
				return;
			}
		} catch (RuntimeException ignored) {
			LOCKED_UNTIL.remove(player.getUUID());
			return;
		}
		patch.playAnimationSynchronized(attack, 0.0F);
	}

	private static void fireHeldClick(ServerPlayer player, long now) {
		// Waits while locked or while a slash is pending. Because fireSlash runs first in the same
		// tick, a slash it just consumed no longer blocks this.
		if (!HELD.containsKey(player.getUUID()) || locked(player) || PENDING.containsKey(player.getUUID())) {
			return;
		}
		// remove both reads and consumes the click, so it is replayed once.
		HeldClick held = HELD.remove(player.getUUID());
		WeaponArts.input(player, held.input(), held.dirs());
	}
}
