/*
 * Turns the bundled roster timeline into Epic Fight animations. timeline() loads the JSON once,
 * definitions() turns each clip into a validated float Definition, and build() registers one
 * accessor per definition under its clip id. Clips without weapon hits become ActionAnimations, or
 * one of the two gold breaker subclasses. Clips with hits become AttackAnimations, with phases cut
 * at hit boundaries and tuned from the melee selections. Both kinds get the same entity-state
 * windows from states() and server events from events(). ACCESSORS is shared static state: build()
 * clears and refills it, and accessors(), byName() and stage() read it.
 */
package com.bk.arts.art;

import com.bk.arts.client.ArtTrails;
import com.bk.arts.client.SourceChargeAudio;
import com.bk.arts.client.VisualTrailProfiles;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.vfx.effect.CrucibleWings;
import com.bk.arts.vfx.effect.DestinedDeathTrail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.damagesource.StunType;

/** Builds the weapon-art animations from the bundled roster timeline. */
public final class RosterAnimations {
    private static final String RESOURCE =
            "/assets/bks_weapon_arts/weapon_art_roster.json";
    /**
     * Volatile so that the double-checked read in timeline() sees a fully read timeline published
     * by another thread.
     */
    private static volatile RosterTimeline timeline;
    /**
     * Holder class: VALUE, and the profile read behind it, is created on first use inside
     * attack(), and that read calls timeline() itself.
     */
    private static final class MeleeSelections {
        static final RosterMeleeSelections VALUE =
                RosterMeleeSelections.bundled(RosterAnimations.timeline());
    }

    /**
     * Keeps definitions in registration order. Only build() writes it, and it has no
     * synchronization of its own.
     */
    private static final Map<String,
            AnimationManager.AnimationAccessor<? extends StaticAnimation>> ACCESSORS =
            new LinkedHashMap<>();

    /** Timing view of a clip; the complete clip is in {@link RosterTimeline}. */
    public record Hit(float open, float close) {}
    public record Window(float start, float end) {}
    public record Definition(String id, String path, float duration,
            float recovery, float chain, float transition, List<Hit> weaponHits,
            List<Window> turnLocks) {}

    private RosterAnimations() {}

    /**
     * A read-only view, not a snapshot, so a later build() shows through it.
     */
    public static Map<String, AnimationManager.AnimationAccessor<? extends StaticAnimation>> accessors() {
        return Collections.unmodifiableMap(ACCESSORS);
    }

    public static AnimationManager.AnimationAccessor<? extends StaticAnimation>
            byName(String name) {
        // Returns null for an unknown id or before build() has run.
        return ACCESSORS.get(name);
    }

    public static AnimationManager.AnimationAccessor<? extends StaticAnimation>
            stage(String art, String stage) {
        // Resolves the art and stage through the timeline to a clip id. It is null when the
        // timeline has no such stage, and also when that clip was never registered.
        var clip = timeline().stage(art, stage);
        return clip == null ? null : byName(clip.id());
    }

    public static RosterTimeline timeline() {
        RosterTimeline loaded = timeline;
        if (loaded != null) return loaded;
        // The second null check inside the lock stops two threads that both saw null from reading
        // the resource twice.
        synchronized (RosterAnimations.class) {
            if (timeline == null) {
                try (InputStream stream = RosterAnimations.class
                        .getResourceAsStream(RESOURCE)) {
                    // getResourceAsStream returns null for a missing resource, so that case is
                    // turned into a clear failure instead of a reader error.
                    if (stream == null) {
                        throw new IllegalStateException("Missing animation roster: " + RESOURCE);
                    }
                    timeline = RosterTimeline.read(new InputStreamReader(stream,
                            StandardCharsets.UTF_8));
                }
                catch (IOException exception) {
                    throw new IllegalStateException("Cannot read animation roster", exception);
                }
            }
            return timeline;
        }
    }

    static void build(AnimationManager.AnimationBuilder builder) {
        // Clearing first means a repeated build drops accessors from an earlier run instead of
        // mixing them in.
        ACCESSORS.clear();
        for (Definition definition : definitions()) {
            // A clip with no weapon hits has no attack phases, so it becomes a plain action
            // animation. Every other clip goes through attack().
            if (definition.weaponHits().isEmpty()) {
                AnimationManager.AnimationAccessor<ActionAnimation> accessor =
                        builder.nextAccessor(definition.path(), self -> {
                            // The two gold breaker clip ids get their own ActionAnimation
                            // subclasses. Every other hitless clip gets a biped ActionAnimation
                            // with the roster transition time.
                            ActionAnimation animation = "biped_weapon_skill_gold_breaker_attack1_end".equals(definition.id())
                                    ? new GoldBreakerLanding(definition.transition(), self)
                                    : "biped_weapon_skill_gold_breaker_attack1".equals(definition.id())
                                    ? new GoldBreakerFlight(definition.transition(), self)
                                    : new ActionAnimation(definition.transition(), self,
                                            Armatures.BIPED);
                            states(animation, definition);
                            events(animation, definition);
                            return animation;
                        });
                ACCESSORS.put(definition.id(), accessor);
            }
            else {
                AnimationManager.AnimationAccessor<AttackAnimation> accessor =
                        builder.nextAccessor(definition.path(),
                                self -> attack(self, definition));
                ACCESSORS.put(definition.id(), accessor);
            }
        }
    }

    private static AttackAnimation attack(
            AnimationManager.AnimationAccessor<AttackAnimation> self,
            Definition definition) {
        HumanoidArmature arm = Armatures.BIPED.get();
        List<Hit> hits = definition.weaponHits();
        // Reads the raw clip for the same id. weaponPhases throws unless its Tool_R phases match
        // the clip's weaponHits, so index i below names the same contact in hits, sourcePhases and
        // the selections.
        RosterTimeline.Clip source = timeline().clip(definition.id());
        List<RosterTimeline.Phase> sourcePhases =
                RosterMeleeSelections.weaponPhases(source);
        List<RosterTimeline.Phase> weaponTrails = new ArrayList<>();
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[hits.size()];
        // Phases tile the clip: each one starts where the previous one ended.
        float start = 0.0f;
        for (int i = 0; i < hits.size(); i++) {
            Hit hit = hits.get(i);
            boolean last = i == hits.size() - 1;
            // A phase ends at the next hit's open, or at the clip duration for the last hit.
            // Recovery only extends past the hit for the last phase. Example: hits (0.2, 0.4) and
            // (0.6, 0.8), duration 1.2, recovery 1.0. Phase 0 covers 0 to 0.6 with recovery 0.6.
            // Phase 1 covers 0.6 to 1.2 with recovery max(0.8, 1.0) = 1.0.
            float end = last ? definition.duration() : hits.get(i + 1).open();
            float recovery = last ? Math.max(hit.close(), definition.recovery()) : end;
            // Antic and pre-delay both sit at the hit's open, and contact at its close, so the hit
            // window is exactly the extended roster hit.
            phases[i] = new AttackAnimation.Phase(start, hit.open(),
                    hit.open(), hit.close(), recovery, end,
                    InteractionHand.MAIN_HAND, arm.toolR, null);
            // The swing sound is replaced with an empty sound for every phase of these two clip
            // families.
            if (definition.id().contains("thundercloud_form") || definition.id().contains("waterfowl_dance")) {
                phases[i].addProperty(AnimationProperty.AttackPhaseProperty.SWING_SOUND, SoundEvents.EMPTY);
            }
            // Looks up the profile row for the i-th Tool_R phase's source event. The result is
            // null when that contact has no row, and the phase then keeps its default damage and
            // stun.
            com.bk.arts.art.RosterMeleeSelections.Selection selected =
                    MeleeSelections.VALUE.forPhase(source, i);
            if (selected != null) {
                phases[i].addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                        ValueModifier.multiplier(selected.healthMultiplier()));
                // Maps the profile reaction to a stun type: knockdown, blowaway, launch and slam
                // knock down; long, push and weakpoint give a long stun. Everything else, such as
                // minimum, short, medium or breath, gives a short stun.
                phases[i].addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                        switch (selected.reaction()) {
                            case "knockdown", "blowaway", "launch", "slam" ->
                                    StunType.KNOCKDOWN;
                            case "long", "push", "weakpoint" ->
                                    StunType.LONG;
                            default -> StunType.SHORT;
                        });
            }
            // Collects the raw source phase when the contact is listed as trail-only or its
            // selection asks for a trail.
            if (MeleeSelections.VALUE.weaponTrail(source, i)) {
                weaponTrails.add(sourcePhases.get(i));
            }
            start = end;
        }
        boolean usesFootEffect =
                definition.id().equals("biped_weapon_skill_storm_stomp_attack1")
                        || definition.id().equals("biped_weapon_skill_storm_assault_attack1");
        // Only the storm stomp and storm assault clips use GroundEffectAttack. All others get a
        // plain biped AttackAnimation.
        AttackAnimation animation = usesFootEffect
                ? new GroundEffectAttack(definition.transition(), self, phases)
                : new AttackAnimation(definition.transition(), self, Armatures.BIPED, phases);
        // A zero attack-speed factor with a basis of 1 keeps the wielder's attack speed out of
        // these clips' pacing.
        animation.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0f);
        animation.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0f);
        // Trails are client visuals, so they are only attached on a client distribution.
        if (!weaponTrails.isEmpty() && FMLEnvironment.dist == Dist.CLIENT) {
            ArtTrails.addEquippedWeapon(animation, weaponTrails);
        }
        if ("biped_weapon_skill_destined_death_attack1".equals(definition.id()) && FMLEnvironment.dist == Dist.CLIENT) {
            ArtTrails.addDestinedDeath(animation);
        }
        states(animation, definition);
        events(animation, definition);
        // Fallback that runs after events(), so trails added by the visual profiles count. If
        // still no trail effect exists, every source weapon phase gets the equipped-weapon trail.
        if (FMLEnvironment.dist == Dist.CLIENT &&
                animation.getProperty(ClientAnimationProperties.TRAIL_EFFECT)
                        .orElse(List.of()).isEmpty()) {
            ArtTrails.addEquippedWeapon(animation, sourcePhases);
        }
        return animation;
    }

    /**
     * Attaches sounds and visuals, then server-side timed effect dispatch and an end hook. This is
     * shared by action and attack animations.
     */
    private static void events(ActionAnimation animation, Definition definition) {
        ArtTakeoffSound.attach(animation, definition.id());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            VisualTrailProfiles.attach(animation, definition.id());
            SourceChargeAudio.attach(animation, definition.id());
        }
        DestinedDeathTrail.attach(animation, definition.id());
        CrucibleWings.attach(animation, definition.id());
        for (RosterTimeline.Effect event : RosterEffectHooks.events(definition.id())) {
            // Skips effects that dispatchable() rejects for this clip duration, so they are never
            // scheduled.
            if (!event.dispatchable(definition.duration())) continue;
            // Each effect fires on the server at its start time, snapped through
            // AttackTickTiming.close. finish() uses the same time so both paths agree.
            animation.addEvents(AnimationEvent.InTimeEvent.create(
                    (float) AttackTickTiming.close(event.start()),
                    (patch, playing, parameters) ->
                            RosterEffectHooks.dispatch(definition.id(), event, patch),
                    AnimationEvent.Side.SERVER));
        }
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((patch, playing, parameters) -> {
                    // The first parameter is true only when the clip ended by finishing. Only then
                    // does finish() dispatch effects due in the final tick. Review playback and
                    // the skill hear about every end, along with the flag.
                    boolean finished = Boolean.TRUE.equals(parameters.first());
                    if (finished) RosterEffectHooks.finish(definition.id(), patch);
                    RosterReviewPlayback.animationEnded(definition.id(), patch, finished);
                    RosterArtSkill.animationEnded(definition.id(), patch, finished);
                }, AnimationEvent.Side.SERVER));
    }

    /**
     * Movement and actions stay locked until recovery, and combos and skills stay blocked until
     * chain. Turning is unlocked apart from the roster windows.
     */
    private static void states(ActionAnimation animation, Definition definition) {
        float recovery = definition.recovery();
        animation.newTimePair(0.0f, recovery).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
        animation.newTimePair(0.0f, recovery).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
        animation.newTimePair(0.0f, recovery).addStateRemoveOld(EntityState.INACTION, true);
        animation.newTimePair(0.0f, definition.chain()).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        animation.newTimePair(0.0f, definition.chain()).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        // The empty window replaces any existing TURNING_LOCKED entries, so only the roster
        // windows below lock turning.
        animation.newTimePair(0.0f, 0.0f).addStateRemoveOld(EntityState.TURNING_LOCKED, false);
        for (Window window : definition.turnLocks()) {
            animation.newTimePair(window.start(), window.end()).addState(EntityState.TURNING_LOCKED, true);
        }
    }

    /**
     * Builds definitions in the timeline's clip iteration order. Hits are widened by
     * AttackTickTiming.extend before being narrowed to float. The first invalid clip throws, and
     * the list returned is unmodifiable.
     */
    public static List<Definition> definitions() {
        List<Definition> definitions = new ArrayList<>();
        for (RosterTimeline.Clip clip : timeline().clips().values()) {
            Definition definition = new Definition(clip.id(), clip.path(),
                    (float) clip.duration(), (float) clip.recovery(), (float) clip.chain(),
                    (float) clip.transition(),
                    clip.weaponHits().stream().map(AttackTickTiming::extend)
                            .map(h ->
                                    new Hit((float) h.open(), (float) h.close())).toList(),
                    clip.turnLocks().stream().map(w ->
                            new Window((float) w.start(), (float) w.end())).toList());
            validate(definition);
            definitions.add(definition);
        }
        return List.copyOf(definitions);
    }

    /**
     * Rules: duration must be positive and finite, and recovery and chain must lie within 0 and
     * the duration. Hits must be non-empty, ascending without overlap, and close by recovery. Turn
     * windows must be non-empty and inside the clip. The negated form also rejects NaN, because
     * every comparison with NaN is false. Example: hits (0.2, 0.4) then (0.3, 0.5) fail because
     * 0.3 is less than 0.4.
     */
    private static void validate(Definition definition) {
        if (!(definition.duration() > 0.0f && Float.isFinite(definition.duration())
                && definition.recovery() >= 0.0f && definition.recovery() <= definition.duration()
                && definition.chain() >= 0.0f && definition.chain() <= definition.duration())) {
            throw new IllegalArgumentException(
                    "Invalid animation roster duration: " + definition.id());
        }
        float lastClose = 0.0f;
        for (Hit hit : definition.weaponHits()) {
            if (!(hit.open() >= lastClose && hit.close() > hit.open()
                    && hit.close() <= definition.recovery())) {
                throw new IllegalArgumentException(
                        "Invalid animation hit ordering: " + definition.id());
            }
            lastClose = hit.close();
        }
        for (Window window : definition.turnLocks()) {
            if (!(window.start() >= 0.0f && window.end() > window.start()
                    && window.end() <= definition.duration())) {
                throw new IllegalArgumentException(
                        "Invalid animation turning window: " + definition.id());
            }
        }
    }
}
