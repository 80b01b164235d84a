/*
 * Registers the permission-level-2 /bkartroster command, which plays a roster art stage on the
 * calling player through Epic Fight and lets the player queue a branch that chains into the next
 * stage. Per-player sessions live in a weak map. play() calls start(), which plays the clip and
 * records a fresh session, and queue() stores the requested branch. Each server player tick
 * compares the running animation with the session's clip, tracks elapsed time, and starts the
 * connected stage once the queued route becomes available. animationEnded() handles a clip
 * finishing first by storing the next stage for the following tick to play. Sessions are dropped
 * on death, on a change of animation, when time runs backwards, or when a clip ends without a
 * follow-up.
 */
package com.bk.arts.art;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Explicitly commanded review playback for roster clips. Weapon contact stays active during playback;
 * this is never a neutral preview.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterReviewPlayback {
	/**
	 * previous is the last elapsed time a tick observed and serves as the lower end of each
	 * overlap check. seenClip records that a tick has matched the clip at least once.
	 * completedNextStage is set only by animationEnded().
	 */
	private static final class Session {
		final String art;
		final String stage;
		final long started;
		double previous;
		boolean seenClip;
		String pendingBranch;
		String completedNextStage;

		Session(String art, String stage, long started) {
			this.art = art;
			this.stage = stage;
			this.started = started;
		}
	}

	/**
	 * Weak keys let a player object that is no longer referenced elsewhere drop out of the map.
	 */
	private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();

	private RosterReviewPlayback() {
	}

	/**
	 * The bare command prints usage. Stage suggestions read the art argument already typed and
	 * offer nothing for an unknown art.
	 */
	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("bkartroster")
			.requires(source -> source.hasPermission(2))
			.executes(context -> {
				context.getSource().sendSuccess(() -> Component.literal(
					"Roster review: /bkartroster play <art> [stage], then /bkartroster next <branch>. "
						+ "49 authored clips; weapon contact can damage targets; unbound magic is silent."), false);
				return 1;
			})
			.then(Commands.literal("play")
				.then(Commands.argument("art", StringArgumentType.word())
					.suggests((context, builder) -> SharedSuggestionProvider.suggest(
						RosterAnimations.timeline().arts().keySet(), builder))
					.executes(context -> play(context.getSource(),
						StringArgumentType.getString(context, "art"), null))
					.then(Commands.argument("stage", StringArgumentType.word())
						.suggests((context, builder) -> {
							RosterTimeline.Art art = RosterAnimations.timeline()
								.art(StringArgumentType.getString(context, "art"));
							return SharedSuggestionProvider.suggest(art == null
								? List.of() : art.stages().keySet(), builder);
						})
						.executes(context -> play(context.getSource(),
							StringArgumentType.getString(context, "art"),
							StringArgumentType.getString(context, "stage"))))))
			.then(Commands.literal("next")
				.then(Commands.argument("branch", StringArgumentType.word())
					.suggests((context, builder) -> SharedSuggestionProvider.suggest(List.of(
						"followup", "followup_1", "followup_2", "end"), builder))
					.executes(context -> queue(context.getSource(),
						StringArgumentType.getString(context, "branch")))))
			.then(Commands.literal("clear").executes(context -> {
				// Non-player sources fail in getPlayerOrException. Clearing removes the whole
				// session, so tracking stops while the current animation keeps playing.
				SESSIONS.remove(context.getSource().getPlayerOrException());
				context.getSource().sendSuccess(() -> Component.literal(
					"Queued roster continuation cleared."), false);
				return 1;
			})));
	}

	/**
	 * With no stage given, the art's entry stage is used. start() reports false when no accessor
	 * exists for the stage, the player has no Epic Fight patch, or the player is dead.
	 */
	private static int play(CommandSourceStack source, String artId, String stage)
		throws CommandSyntaxException {
		RosterTimeline.Art art = RosterAnimations.timeline().art(artId);
		if (art == null) return fail(source, "Unknown roster art.");
		String selected = stage == null ? art.entry() : stage;
		if (!art.stages().containsKey(selected)) return fail(source, "Unknown stage for " + artId + ".");
		ServerPlayer player = source.getPlayerOrException();
		if (!start(player, artId, selected)) return fail(source, "Epic Fight player animation is not ready.");
		source.sendSuccess(() -> Component.literal("Playing " + artId + "/" + selected
			+ " for review. Weapon contact is active; this does not change your weapon's assigned art."), false);
		return 1;
	}

	/**
	 * Queueing again overwrites the earlier branch.
	 */
	private static int queue(CommandSourceStack source, String branch) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		Session session = SESSIONS.get(player);
		if (session == null) return fail(source, "Start a roster review clip first.");
		RosterTimeline.Art art = RosterAnimations.timeline().art(session.art);
		RosterTimeline.Connection connection = art.connection(session.stage, branch);
		if (connection == null) return fail(source, "No " + branch + " connection from this stage.");
		RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.art, session.stage);
		// Only combo-window routes can expire. With windows 0.4 to 0.6 and a last seen time of
		// 0.7, no window ends after 0.7, so the request is refused.
		if (connection.expired(session.previous, clip.duration())) return fail(source,
			"The source follow-up windows have ended.");
		session.pendingBranch = branch;
		source.sendSuccess(() -> Component.literal("Queued " + branch + " at the authored connection window."), false);
		return 1;
	}

	/**
	 * This method is also called from tick() to advance stages. Each call replaces any session
	 * with a new one: no queued branch, previous at 0, seenClip false, and the start time set to
	 * the current game time.
	 */
	public static boolean start(ServerPlayer player, String artId, String stage) {
		AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor = RosterAnimations.stage(artId, stage);
		ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		if (accessor == null || patch == null || !player.isAlive()) return false;
		patch.playAnimationSynchronized(accessor, 0.0F);
		SESSIONS.put(player, new Session(artId, stage, player.level().getGameTime()));
		return true;
	}

	/**
	 * Ignores non-players, players without a session, and clips other than the session's current
	 * one. When the clip finishes with a branch whose route is available over previous to
	 * duration, the session stays and the next tick starts that stage. Any other outcome ends the
	 * session.
	 */
	static void animationEnded(String clipId, LivingEntityPatch<?> patch, boolean finished) {
		if (!(patch.getOriginal() instanceof ServerPlayer player)) return;
		Session session = SESSIONS.get(player);
		if (session == null) return;
		RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.art, session.stage);
		if (!clip.id().equals(clipId)) return;
		if (finished && session.pendingBranch != null) {
			RosterTimeline.Connection route = RosterAnimations.timeline().art(session.art)
				.connection(session.stage, session.pendingBranch);
			// Passing the duration as the current time satisfies any clip_end route, and it also
			// satisfies a combo window that ends after the last observed time.
			if (route.available(session.previous, clip.duration(), clip.duration())) {
				session.completedNextStage = route.to();
				return;
			}
		}
		SESSIONS.remove(player);
	}

	@SubscribeEvent
	public static void playerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) tick(player);
	}

	private static void tick(ServerPlayer player) {
		Session session = SESSIONS.get(player);
		if (session == null) return;
		ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
		RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.art, session.stage);
		AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor =
			RosterAnimations.byName(clip.id());
		// matches is true only when the animation currently playing has the same registry name as
		// the session's clip.
		AnimationPlayer playing = patch == null ? null : patch.getAnimator().getPlayerFor(null);
		boolean matches = playing != null && playing.getAnimation() != null
			&& accessor.registryName().equals(playing.getAnimation().registryName());
		// After a finished clip, the next stage starts if Epic Fight is showing either its empty
		// animation or the same clip. Any other animation means the player moved on, and the
		// session is dropped.
		if (session.completedNextStage != null) {
			boolean empty = playing != null && playing.getAnimation() != null
				&& playing.getAnimation().get() == Animations.EMPTY_ANIMATION;
			if (!player.isAlive() || (!empty && !matches)) SESSIONS.remove(player);
			else start(player, session.art, session.completedNextStage);
			return;
		}
		// Before the clip has been seen, a grace period applies. A transition of 0.25 s gives
		// ceil(5.0) + 2 = 7 ticks, so the session is dropped once more than 7 game ticks have
		// passed since start.
		if (!player.isAlive() || !matches) {
			// Drop the session once the clip is gone, or if it never started within its transition time.
			if (!player.isAlive() || session.seenClip || player.level().getGameTime()
				- session.started > Math.ceil(clip.transition() * 20.0D) + 2.0D) SESSIONS.remove(player);
			return;
		}
		session.seenClip = true;
		double current = playing.getElapsedTime();
		// Keeping previous monotonic is required because available() rejects intervals where
		// previous exceeds current.
		if (!Double.isFinite(current) || current < session.previous) {
			SESSIONS.remove(player);
			return;
		}
		if (session.pendingBranch != null) {
			RosterTimeline.Art art = RosterAnimations.timeline().art(session.art);
			RosterTimeline.Connection connection = art.connection(session.stage, session.pendingBranch);
			// Once the player reports the end, time counts as at least the duration, so clip_end
			// routes and windows reaching the end can fire on this tick.
			double through = playing.isEnd() ? Math.max(current, clip.duration()) : current;
			// With window 0.4 to 0.6, previous 0.35 and current 0.42, the interval overlaps and
			// the next stage starts immediately. GoldBreakerTiming.shouldStrike can also trigger
			// the start regardless of the windows.
			if (GoldBreakerTiming.shouldStrike(clip.id(), current)
				|| connection.available(session.previous, through, clip.duration())) {
				start(player, session.art, connection.to());
				return;
			}
			// An expired route is dropped silently while the clip keeps being tracked.
			if (connection.expired(through, clip.duration())) session.pendingBranch = null;
		}
		// previous is updated only after the branch check, so the next tick's interval begins
		// exactly where this one ended and no window can slip between ticks.
		session.previous = current;
		if (playing.isEnd()) SESSIONS.remove(player);
	}

	/**
	 * Returning 0 is Brigadier's result for a command that did nothing.
	 */
	private static int fail(CommandSourceStack source, String message) {
		source.sendFailure(Component.literal(message));
		return 0;
	}
}
