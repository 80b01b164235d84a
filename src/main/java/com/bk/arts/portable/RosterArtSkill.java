/*
 * Runs a weapon art as a chain of timeline clips, keeping one Session per server player in a weak
 * map. A cast plays the art's entry stage, or a queued follow-up stage, and queues that stage's
 * "end" connection. Art-button presses through handleInput may swap the queue for a follow-up
 * route. Each post-tick, tick checks that the clip is still playing on the same weapon and
 * advances the elapsed time. When the queued route opens, tick starts the next stage directly or
 * recasts the skill with committing set; a failed check removes the session.
 */
package com.bk.arts.portable;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class RosterArtSkill extends PortableArtSkill {
    /**
     * Weak keys let entries for players no longer referenced elsewhere be dropped; while a player
     * has an entry, canExecute refuses fresh casts.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
    private final RosterArtSkills.Entry entry;

    /**
     * Per-cast state: the playing stage, the level and exact weapon stack at start, the start game
     * time, the last observed elapsed time in previous, and the connection to run next.
     */
    private static final class Session {
        // committing is set while a queued follow-up is being cast through the skill container
        final RosterArtSkill skill; final String stage; final ServerLevel level; final ItemStack weapon; final long started; double previous; boolean seenClip, ended, committing; RosterTimeline.Connection queued;
        /**
         * The captured stack is later compared by identity, and started feeds the start-up grace
         * period in tick.
         */
        Session(RosterArtSkill skill, String stage, ServerPlayer player) { this.skill = skill; this.stage = stage; level = player.serverLevel(); weapon = player.getMainHandItem(); started = level.getGameTime(); }
    }

    /**
     * Activation routes to cast with this skill's entry rather than running an animation of its
     * own.
     */
    public RosterArtSkill(WeaponInnateSkill.Builder<?> builder, RosterArtSkills.Entry entry) { super(builder, patch -> cast(patch, entry), PortableErArts.BLANK_ICON); this.entry = entry; }
    @Override public boolean canExecute(SkillContainer container) {
        if (!super.canExecute(container)) return false;
        if (container.getExecutor() instanceof ServerPlayerPatch patch) {
            if (!eligible(patch, this)) return false;
            Session session = SESSIONS.get(patch.getOriginal());
            // With a live session, only this same skill's recast during its own commit passes; any
            // other cast waits until the session is removed.
            return session == null || session.skill == this && session.committing;
        }
        return true;
    }

    @Override public boolean isExecutableState(PlayerPatch<?> patch) {
        // During a commit the parent check is bypassed, leaving only "not spectating" and the
        // entity state allowing skills.
        if (patch.getOriginal() instanceof ServerPlayer player) { Session session = SESSIONS.get(player); if (session != null && session.skill == this && session.committing) return !player.isSpectator() && patch.getEntityState().canUseSkill(); }
        return super.isExecutableState(patch);
    }

    public float manaCost(PlayerPatch<?> patch) {
        // The cost follows the stage about to play: the queued target during a commit, otherwise
        // the entry stage.
        String committedStage = entry.entryStage();
        if (patch.getOriginal() instanceof ServerPlayer player) {
            Session session = SESSIONS.get(player);
            if (session != null && session.skill == this && session.committing && session.queued != null) committedStage = session.queued.to();
        }
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(entry.art(), committedStage);
        boolean air = clip != null && "biped_weapon_skill_gold_breaker_attack1".equals(clip.id()) && com.bk.arts.vfx.effect.RosterEffectBindings.hasSelectedEffect("biped_weapon_skill_gold_breaker_attack1_end", (net.minecraft.world.entity.LivingEntity) patch.getOriginal());
        // Returns the configured own magical art cost for the crucible wings attack clip, for the
        // gold breaker attack1 clip with its "_end" effect selected, or for any clip with a
        // selected effect; every other case, including an unknown stage, costs 0.
        return clip != null && (clip.id().equals("biped_weapon_skill_crucible_wings_attack1") || air || com.bk.arts.vfx.effect.RosterEffectBindings.hasSelectedEffect(clip.id(), (net.minecraft.world.entity.LivingEntity) patch.getOriginal())) ? com.bk.arts.config.SkillCostConfig.ownMagicalArtCost() : 0F;
    }

    public void appendScrollInstructions(List<Component> tooltip) {
        RosterTimeline.Art art = RosterAnimations.timeline().art(entry.art());
        // The follow-up hint appears when any connection branch starts with "followup"; the
        // alternate hint appears only when a "followup_2" branch exists.
        if (art.connections().stream().anyMatch(route -> route.branch().startsWith("followup"))) tooltip.add(Component.translatable("tooltip.bks_weapon_arts.roster_followup").withStyle(net.minecraft.ChatFormatting.GRAY));
        if (art.connections().stream().anyMatch(route -> route.branch().equals("followup_2"))) tooltip.add(Component.translatable("tooltip.bks_weapon_arts.roster_alternate").withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    private static boolean eligible(ServerPlayerPatch patch, RosterArtSkill expected) {
        ServerPlayer player = patch.getOriginal();
        String id = "bks_weapon_arts:" + expected.entry.id();
        // Requires a living, non-spectating, unmounted player in Epic Fight mode whose main-hand
        // stamp, after redirect, names this entry's id, and whose catalogue skill is this very
        // instance.
        return player.isAlive() && !player.isSpectator() && player.getVehicle() == null && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT && id.equals(PortableArts.redirect(ArtStamp.get(player.getMainHandItem()))) && ArtCatalogue.skill(id) == expected;
    }

    /**
     * Compares by reference, so swapping to an equal copy of the stack still counts as a different
     * weapon.
     */
    private static boolean sameWeapon(ServerPlayer player, Session session) { return player.serverLevel() == session.level && player.getMainHandItem() == session.weapon; }
    private static void cast(ServerPlayerPatch patch, RosterArtSkills.Entry entry) {
        String id = "bks_weapon_arts:" + entry.id();
        if (!(ArtCatalogue.skill(id) instanceof RosterArtSkill expected) || !eligible(patch, expected)) return;
        ServerPlayer player = patch.getOriginal(); Session session = SESSIONS.get(player); String stage = entry.entryStage();
        // An existing session lets a cast through only as this skill's commit with a queued route
        // on the same weapon; the queued target stage then replaces the entry stage.
        if (session != null) { if (session.skill != expected || !session.committing || session.queued == null || !sameWeapon(player, session)) return; stage = session.queued.to(); }
        start(patch, expected, stage);
    }

    private static void start(ServerPlayerPatch patch, RosterArtSkill skill, String stage) {
        var animation = RosterAnimations.stage(skill.entry.art(), stage); if (animation == null) return;
        patch.playAnimationSynchronized(animation, 0F); Session session = new Session(skill, stage, patch.getOriginal());
        // start replaces any earlier session; the default queue is the stage's "end" connection,
        // which may be null.
        RosterTimeline.Art art = RosterAnimations.timeline().art(skill.entry.art()); session.queued = art.connection(stage, "end");
        SESSIONS.put(patch.getOriginal(), session);
    }

    /**
     * Returns true when a live session consumes the input; an invalid session is dropped and the
     * input passed on.
     */
    public static boolean handleInput(ServerPlayer player, ArtInput input) {
        Session session = SESSIONS.get(player); if (session == null) return false;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) { SESSIONS.remove(player); return false; }
        if (input != ArtInput.ART_PRESS && input != ArtInput.ART_RELEASE) return false;
        // Release is consumed without effect; only a press picks a route.
        if (input == ArtInput.ART_RELEASE) return true;
        RosterTimeline.Art art = RosterAnimations.timeline().art(session.skill.entry.art());
        // A plain "followup" branch wins; otherwise shift chooses "followup_2" over "followup_1",
        // so with shift held on a stage offering both, followup_2 is picked.
        RosterTimeline.Connection route = art.connection(session.stage, "followup"); if (route == null) route = art.connection(session.stage, player.isShiftKeyDown() ? "followup_2" : "followup_1");
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        // The route is queued only if not yet expired at the last observed time; a late press
        // keeps the current queue, and the press is consumed either way.
        if (route != null && !route.expired(session.previous, clip.duration())) session.queued = route; return true;
    }

    /**
     * Ends of animations other than the current stage's clip are ignored.
     */
    public static void animationEnded(String animationId, LivingEntityPatch<?> patch, boolean completed) {
        if (!(patch.getOriginal() instanceof ServerPlayer player)) return; Session session = SESSIONS.get(player); if (session == null) return;
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        if (!clip.id().equals(animationId)) return;
        // A completed clip whose queued route is still available at full duration is marked ended
        // so the next tick can fire it; an interrupted clip, or one with no route, ends the
        // session.
        if (completed && session.queued != null && session.queued.available(session.previous, clip.duration(), clip.duration())) session.ended = true;
        else SESSIONS.remove(player);
    }

    /**
     * Subscribes playerTick to post player ticks for this mod id.
     */
    @EventBusSubscriber(modid = "bks_weapon_arts")
    public static final class Events {
        private Events() {}
        @SubscribeEvent public static void playerTick(PlayerTickEvent.Post event) { RosterArtSkill.playerTick(event); }
    }

    public static void playerTick(PlayerTickEvent.Post event) { if (event.getEntity() instanceof ServerPlayer player) tick(player); }

    private static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player); if (session == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null || !sameWeapon(player, session) || !eligible(patch, session.skill)) { SESSIONS.remove(player); return; }
        RosterTimeline.Clip clip = RosterAnimations.timeline().stage(session.skill.entry.art(), session.stage);
        var target = RosterAnimations.byName(clip.id()); AnimationPlayer animationPlayer = patch.getAnimator().getPlayerFor(null);
        // terminal covers a session marked ended whose player shows this clip or the empty
        // animation, letting the queued route still fire after the clip finished.
        boolean playing = animationPlayer != null && animationPlayer.getAnimation() != null && target.registryName().equals(animationPlayer.getAnimation().registryName()),
                terminal = session.ended && animationPlayer != null && animationPlayer.getAnimation() != null && (playing || animationPlayer.getAnimation().get() == Animations.EMPTY_ANIMATION);
        // When not playing, the session survives only during start-up: not ended, clip never seen,
        // and within the transition in ticks plus 2; a 0.25 s transition gives ceil(5) + 2 = 7
        // ticks.
        if (!playing && !terminal) { if (session.ended || session.seenClip || player.serverLevel().getGameTime() - session.started > Math.ceil(clip.transition() * 20D) + 2D) SESSIONS.remove(player); return; }
        session.seenClip = true; double elapsed = terminal ? clip.duration() : animationPlayer.getElapsedTime();
        // previous must only grow for the available and expired windows, so a non-finite reading
        // or time going backwards ends the session.
        if (!Double.isFinite(elapsed) || elapsed < session.previous) { SESSIONS.remove(player); return; }
        // At clip end, observed is at least the duration, so windows closing exactly at the end
        // still open.
        double observed = terminal || animationPlayer.isEnd() ? Math.max(elapsed, clip.duration()) : elapsed;
        // Gold breaker timing can start the queued stage as soon as its strike point is reached,
        // ahead of the route's window.
        if (session.queued != null && GoldBreakerTiming.shouldStrike(clip.id(), elapsed)) { start(patch, session.skill, session.queued.to()); return; }
        if (session.queued != null && session.queued.available(session.previous, observed, clip.duration())) {
            // A "clip_end" trigger starts the next stage directly, without the skill container.
            if ("clip_end".equals(session.queued.trigger())) { start(patch, session.skill, session.queued.to()); return; }
            // Otherwise recast through the ART slot with committing set, so the overrides above
            // and cast accept the queued stage; finally clears committing and the queue even if
            // casting throws. A successful cast stores a new session, so the old one stops here.
            SkillContainer skillContainer = patch.getSkill(ArtSkillSlot.ART); session.committing = true; try { if (skillContainer != null && skillContainer.getSkill() == session.skill) skillContainer.requestCasting(patch, null); }
            finally { session.committing = false; session.queued = null; } if (SESSIONS.get(player) != session) return;
        }
        // A route whose window has passed is dropped, and previous advances only after every check
        // above.
        if (session.queued != null && session.queued.expired(observed, clip.duration())) session.queued = null; session.previous = elapsed;
        // The session ends once the clip finishes or turns terminal without a route having started
        // a new one.
        if (terminal || animationPlayer.isEnd()) SESSIONS.remove(player);
    }
}
