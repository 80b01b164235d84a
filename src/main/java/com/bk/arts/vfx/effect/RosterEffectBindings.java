/*
 * Keeps the active weapon-art effect selections, keyed by animation clip and source event, loads
 * them from a JSON config file and runs them when animation events fire. Server start loads the
 * table, first copying the shipped default into the config directory if no file exists. Server
 * stop empties the table and clears effect state held by several other classes. Timeline events
 * reach dispatch, which calls play; play resolves each choice for the caster, wraps damaging ones
 * in their named combat profile, and cast routes each one by type. Query methods answer whether a
 * clip has an effect, independent damage or a coating school, and an operator command can reload,
 * preview or set a player's ignition school.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.vfx.effect.EffectStageConfig.Type.IGNITION;
import static com.bk.arts.vfx.effect.EffectStageConfig.Type.NONE;
import static com.bk.arts.vfx.effect.EffectStageConfig.Type.PIERCING_FANG;
import static com.bk.arts.vfx.effect.EffectStageConfig.Type.SOURCE_ART;
import static com.bk.arts.vfx.effect.EffectStageConfig.Type.WEAPON_TRAIL;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.AttackTickTiming;
import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.effect.EffectStageConfig.Choice;
import com.bk.arts.vfx.effect.EffectStageConfig.Key;
import com.bk.arts.vfx.effect.EffectStageConfig.SchoolChoice;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class RosterEffectBindings {
    /**
     * Classpath copy of the default selections; it is copied to configPath only when no config
     * file exists yet.
     */
    private static final String RESOURCE = "/assets/bks_weapon_arts/weapon_art_effect_bindings.json";
    /**
     * Whole-table reference: this class only ever replaces it (in reload and serverStopped) and
     * never edits it in place. Readers therefore see either the old or the new table. Until the
     * first successful load it is empty, so every query returns false, null or its default.
     */
    private static volatile Map<Key, List<Choice>> selections = Map.of();

    private RosterEffectBindings() {
    }

    /**
     * Resolved on each call against the loader's config directory; reload creates the parent
     * directories when they are missing.
     */
    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-effects.json");
    }

    @SubscribeEvent
    public static void serverStarting(ServerStartingEvent event) {
        // A bad or unreadable file must not abort server start. Because reload assigns selections
        // only as its last step, any failure leaves the previous table in place, which is the
        // empty map after a serverStopped.
        try {
            reload();
        } catch (IOException | RuntimeException invalid) {
            BKWeaponArts.LOGGER.error("Weapon-art effect selections were not loaded; previous selections retained", invalid);
        }
    }

    /**
     * Resets the table to empty so that a later server started in the same process has no bindings
     * until serverStarting loads them again.
     */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Dropping the table first means any event that arrives after this point finds no choices.
        selections = Map.of();
        WeaponArtCoatings.clear();
        CursedBloodSlice.clear();
        DestinedDeathAftermath.clear();
        DestinedDeathTrail.clear();
        IgnitionArt.clear();
    }

    /**
     * Copies the default file if needed, parses it against the roster timeline, and looks up the
     * combat profile of every damaging choice. Any exception in these steps propagates before the
     * swap, so callers keep the old table. The result is the number of keys (clip and event
     * pairs), not the number of choices.
     */
    public static int reload() throws IOException {
        Path file = configPath();
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            try (var source = RosterEffectBindings.class.getResourceAsStream(RESOURCE)) {
                if (source == null) throw new IOException("Missing shipped effect selections");
                // Runs only when the file is absent, so an existing user file is never overwritten
                // here.
                Files.copy(source, file);
            }
        }
        Map<Key, List<Choice>> next;
        try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            next = EffectStageConfig.read(reader, RosterAnimations.timeline());
        }
        // Looks up each damaging choice's profile once, so a failing lookup rejects the whole file
        // at load time instead of during combat.
        for (List<Choice> effects : next.values()) {
            for (Choice effect : effects) {
                if (effect.damaging()) EffectCombatProfile.named(effect.combatProfile());
            }
        }
        // One volatile write publishes the fully validated table.
        selections = next;
        // For example, a file that binds three source events with five choices in total returns 3.
        return next.size();
    }

    /**
     * Scans every key for this clip, across all source events. The result is true if any raw
     * choice there is not NONE and passes its type's gate. SOURCE_ART needs a magical clip or a
     * resolved school other than NONE. PIERCING_FANG needs a non-null school from PiercingFang.
     * WEAPON_TRAIL needs the caster to have an element other than NONE. All other types pass once
     * they are not NONE.
     */
    public static boolean hasSelectedEffect(String clip, LivingEntity caster) {
        return selections.entrySet().stream().anyMatch(row -> row.getKey().clip().equals(clip)
            && row.getValue().stream().anyMatch(c -> c.type() != NONE
            && (c.type() != SOURCE_ART
            || SourceArtEffects.magical(clip)
            || ReviewedArtVariants.school(caster, clip, c.school()) != SchoolChoice.NONE)
            && (c.type() != PIERCING_FANG
            || PiercingFang.school(caster, c.school()) != null)
            && (c.type() != WEAPON_TRAIL
            || Element.of(caster) != Element.NONE)));
    }

    /**
     * Unlike the check above, each choice is first resolved for this caster. The resolved choice
     * must be damaging, and a PIERCING_FANG must also resolve a school.
     */
    public static boolean hasIndependentDamage(String clip, LivingEntity caster) {
        return selections.entrySet().stream().anyMatch(row -> row.getKey().clip().equals(clip)
            && row.getValue().stream().anyMatch(raw -> {
            Choice choice = ReviewedArtVariants.resolve(caster, clip, raw);
            return choice.damaging() && (choice.type() != PIERCING_FANG
                || PiercingFang.school(caster, choice.school()) != null);
            }));
    }

    /**
     * Caster-free form: any choice other than NONE on any event of the clip counts, with no
     * element or school gates.
     */
    public static boolean hasSelectedEffect(String clip) {
        return selections.entrySet().stream().anyMatch(row -> row.getKey().clip().equals(clip)
            && row.getValue().stream().anyMatch(choice -> choice.type() != NONE));
    }

    /**
     * Gathers the resolved choices of every event for the clip in ascending source-event order. A
     * COATING anywhere wins first. Otherwise the first choice that is not NONE and has a usable
     * school decides the result. The string "NONE" means a trail, fang or frost choice resolved no
     * school; null means no choice qualified. For example, TRAIL with school NONE at event 12 and
     * ARC with FIRE at event 20 gives "FIRE".
     */
    public static String coatingSchool(String clip, LivingEntity caster) {
        List<Choice> choices = selections.entrySet().stream()
            .filter(row -> row.getKey().clip().equals(clip))
            .sorted(Comparator.comparingInt(row -> row.getKey().sourceEvent()))
            .flatMap(row -> row.getValue().stream())
            .map(c -> ReviewedArtVariants.resolve(caster, clip, c)).toList();
        for (Choice choice : choices) {
            if (choice.type() == EffectStageConfig.Type.COATING) return choice.school().name();
        }
        for (Choice choice : choices) {
            if (choice.type() == NONE) continue;
            if (choice.type() == WEAPON_TRAIL || choice.type() == PIERCING_FANG) {
                School school = PiercingFang.school(caster, choice.school());
                return school == null ? "NONE" : school.name();
            }
            if (choice.type() == EffectStageConfig.Type.FROST_CHARGE) {
                School school = FrostCharge.school(caster, choice.school());
                return school == null ? "NONE" : school.name();
            }
            if (choice.type() == EffectStageConfig.Type.IGNITION) {
                return IgnitionArt.school(caster, choice.school()).name();
            }
            // Choices with school NONE fall through to later events rather than ending the search.
            if (choice.school() != SchoolChoice.NONE) return choice.school().name();
        }
        return null;
    }

    /**
     * The binding is fixed to one clip at event 40. The result is -1 when no DESTINED_DEATH choice
     * is bound there and 0 when the caster has no attack attribute. Otherwise it is attack times
     * the scale; for example, attack 10 and scale 1.5 give 15.
     */
    public static float destinedDeathDamage(LivingEntity caster) {
        Choice choice = selections.getOrDefault(new Key("biped_weapon_skill_destined_death_attack1", 40), List.of()).stream()
            .filter(c -> c.type() == EffectStageConfig.Type.DESTINED_DEATH).findFirst().orElse(null);
        if (choice == null) return -1F;
        AttributeInstance attack = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        return attack == null ? 0F : (float) (attack.getValue() * choice.healthDamageScale());
    }

    /**
     * Exact key lookup: true even when the bound list holds only NONE choices.
     */
    public static boolean bound(String clip, int sourceEvent) {
        return selections.containsKey(new Key(clip, sourceEvent));
    }

    /**
     * Entry point for timeline effect events. On a level that is not a ServerLevel it returns
     * without doing anything; on the server it always plays with damage enabled.
     */
    public static void dispatch(String clip, RosterTimeline.Effect event, LivingEntityPatch<?> patch) {
        if (!(patch.getOriginal().level() instanceof ServerLevel level)) return;
        play(level, patch.getOriginal(), clip, event.sourceEvent(), false);
    }

    /**
     * Returns how many choices reported a successful cast. A preview uses 1200 ticks (60 seconds
     * at 20 ticks per second) as its contact window, so durations are in practice not cut short.
     * The counter lives in a one-element array because the lambdas can only capture effectively
     * final locals. All choices run inside one WeaponDirection.run call for the caster.
     */
    public static int play(ServerLevel level, LivingEntity caster, String clip, int sourceEvent, boolean visualOnly) {
        List<Choice> choices = selections.getOrDefault(new Key(clip, sourceEvent), List.of());
        int contactTicks = visualOnly ? 20 * 60 : contactTicks(clip, sourceEvent);
        int[] played = {0};
        WeaponDirection.run(caster, () -> {
        for (Choice rawChoice : choices) {
            // Resolved again on every play, so the result follows the caster's current state.
            Choice choice = ReviewedArtVariants.resolve(caster, clip, rawChoice);
            // Only damaging choices get a profile; reload has already looked up every damaging
            // choice's profile name.
            EffectCombatProfile profile = choice.damaging() ? EffectCombatProfile.named(choice.combatProfile()) : null;
            // Wrapped in a Runnable so a profile can run the cast through its own run method.
            Runnable cast = () -> {
                if (cast(level, caster, choice, profile, visualOnly, contactTicks, clip, sourceEvent)) {
                    played[0]++;
            // After a successful cast outside preview, the weapon is coated with the choice's
            // school. This is skipped when the event's raw list already contains a COATING choice,
            // when the type is NONE, PIERCING_FANG, IGNITION or COATING, and when the school is
            // NONE, except for WEAPON_TRAIL and FROST_CHARGE.
            if (!visualOnly
                && choices.stream().noneMatch(c -> c.type() == EffectStageConfig.Type.COATING)
                && choice.type() != NONE
                && (choice.school() != SchoolChoice.NONE || choice.type() == WEAPON_TRAIL
                        || choice.type() == EffectStageConfig.Type.FROST_CHARGE)
                && choice.type() != PIERCING_FANG
                && choice.type() != IGNITION
                && choice.type() != EffectStageConfig.Type.COATING) {
            // WEAPON_TRAIL coats with the caster element's school, FROST_CHARGE with the school
            // FrostCharge resolves, and every other type with the choice's own school.
            String school = choice.type() == WEAPON_TRAIL
                ? Element.of(caster).school().name()
                : choice.type() == EffectStageConfig.Type.FROST_CHARGE
                ? FrostCharge.school(caster, choice.school()).name()
                : choice.school().name();
            WeaponArtCoatings.apply(caster, school);
        }
                }
            };
            // Non-damaging choices run directly; damaging ones run through their profile.
            if (profile == null) cast.run();
            else profile.run(cast);
        }
        });
        return played[0];
    }

    /**
     * Returns whether the choice played. Types with a dedicated handler return that handler's
     * result, and FIRE_AFTERSLASH returns its emitter's result. Every other type reached in the
     * switch returns true, including types the switch ignores.
     */
    private static boolean cast(ServerLevel level, LivingEntity caster, Choice choice,
            EffectCombatProfile profile, boolean visualOnly,
            int contactTicks, String clip, int sourceEvent) {
        AttributeInstance attack = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // Damage is attack times the scale, or 0 in preview or when there is no attack attribute.
        // For example, attack 8 and scale 0.5 give 4.
        float health = (float) (!visualOnly && attack != null ? attack.getValue() * choice.healthDamageScale() : 0D);
        if (choice.type() == EffectStageConfig.Type.SOURCE_ART) {
            return SourceArtEffects.cast(level, caster, clip, sourceEvent, choice,
                profile, health, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.PIERCING_FANG) {
            return PiercingFang.cast(level, caster, choice, profile, health, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.DESTINED_DEATH) {
            return DestinedDeathAftermath.emit(level, caster, clip, sourceEvent, health, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.COATING) {
            // Coating never happens in preview, so a COATING choice counts as not played there.
            return !visualOnly && WeaponArtCoatings.apply(caster, choice.school().name());
        }
        if (choice.type() == EffectStageConfig.Type.IGNITION) {
            return IgnitionArt.cast(level, caster, clip, sourceEvent, choice, health, visualOnly);
        }
        if (choice.type() == EffectStageConfig.Type.FROST_CHARGE) {
            // !visualOnly tells FrostCharge whether the cast is live; this branch always counts as
            // played.
            FrostCharge.cast(level, caster, clip, health, profile, contactTicks, !visualOnly,
                choice.school());
            return true;
        }
        if (choice.type() == EffectStageConfig.Type.WEAPON_TRAIL) {
            Element equipped = Element.of(caster);
            if (equipped == Element.NONE) return false;
            // Trail length is capped by the contact window; for example, a duration of 30 and a
            // contact window of 12 give 12 ticks.
            ElementalArts.slashLook(caster, equipped, Math.min(choice.durationTicks(), contactTicks));
            ReviewedSkillSounds.play(level, ElementalArts.origin(caster),
                equipped.school(), "swing", choice.overallClass());
            return true;
        }
        // DEATH maps to DARK here because element() throws for DEATH.
        Element element = choice.school() == SchoolChoice.DEATH
            ? Element.DARK : element(choice.school());
        // A school of NONE falls back to WIND.
        School school = choice.school() == SchoolChoice.NONE ? School.WIND
            : PiercingFang.school(caster, choice.school());
        Vec3 at = caster.position();
        switch (choice.type()) {
            case TRAIL -> {
                ElementalArts.slashLook(caster, ReviewedArtVariants.wake(choice.school()),
                    Math.min(choice.durationTicks(), contactTicks));
                ReviewedSkillSounds.play(level, ElementalArts.origin(caster),
                    school, "swing", choice.overallClass());
            }
            case ARC -> {
                Vec3 origin = ElementalArts.origin(caster);
                // The second argument is true only for clips whose names start with the
                // blade-of-death prefix.
                Vec3 heading = ForwardArcAim.direction(caster, clip.startsWith("biped_weapon_skill_blade_of_death_"));
                // In live casts the arc starts at the weapon tip, sampled at the event's start
                // time. The timeline clip must have an effect with this source event, or
                // orElseThrow fails. Previews keep the body origin.
                if (!visualOnly) {
                    AnimationManager.AnimationAccessor<? extends StaticAnimation> animation
                        = RosterAnimations.byName(clip);
                    RosterTimeline.Effect event = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(e -> e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                    WeaponPathSample.Segment blade = WeaponPathSample.sample(
                        caster, animation.get(), (float) event.start());
                    origin = blade.tip(); }
                // The heavy-holy flag is true only for a HOLY choice whose overall class is HEAVY.
                SelectedArc.cast(level, caster, school, choice.arcSize(), origin, heading,
                    choice.rollDegrees(), health, profile, choice.arcSpeedBlocksPerTick(),
                    choice.arcReach(), choice.arcAcceleration(), choice.arcAccelerationDelayTicks(),
                    choice.arcLifetimeTicks(), choice.arcMaxSpeed(),
                    choice.arcPiercesTargets(), choice.school() == SchoolChoice.HOLY
                    && choice.overallClass() == EffectStageConfig.SizeClass.HEAVY,
                    choice.overallClass());
            }
            case PROJECTILE -> {
                // Keeps the horizontal position of the front origin but sets its height to half
                // the caster's bounding-box height.
                Vec3 origin = ForwardArcAim.frontOrigin(caster, ElementalArts.origin(caster));
                origin = new Vec3(origin.x, caster.getY() + caster.getBbHeight() * .5D, origin.z);
                GlintstonePebble.cast(level, caster, origin, ForwardArcAim.direction(caster, false),
                    health, profile, SkillFx.weaponSpearSpec(school, true)); }
            case PEBBLE -> {
                Vec3 origin = ElementalArts.origin(caster);
                if (!visualOnly) {
                    AnimationManager.AnimationAccessor<? extends StaticAnimation> animation
                        = RosterAnimations.byName(clip);
                    RosterTimeline.Effect event = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(e -> e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                    // Samples the tip at the opened start time from AttackTickTiming.open, not at
                    // the raw start time the ARC branch uses.
                    origin = WeaponPathSample.sample(
                        caster, animation.get(), (float) AttackTickTiming.open(event.start()))
                        .tip(); }
                GlintstonePebble.cast(level, caster, origin,
                    ForwardArcAim.direction(caster, false), health, profile);
            }
            case BEAM -> {
                // !visualOnly is passed so the beam itself knows whether the cast is live.
                SelectedBeam.cast(level, caster, element, health,
                    choice.durationTicks(), choice.hitEveryTicks(), profile,
                    choice.beamWidth(), choice.beamReach(), !visualOnly);
                ReviewedSkillSounds.play(level, ElementalArts.origin(caster), school,
                    "launch", choice.overallClass());
            }
            // Uses the caster's feet position.
            case PATH -> ElementalArts.path(level, caster, at, element, health);
            case EXPLOSION -> {
                // Names fixed clip and event pairs that, together with those accepted by
                // GoldBreakerTiming, place the blast 2 blocks forward along the body yaw instead
                // of at the feet.
                boolean lightspeed = clip.equals("biped_weapon_skill_lightspeed_slash_attack1")
                    && sourceEvent == 40
                    || clip.equals("biped_weapon_skill_lightspeed_slash_attack1_early_release")
                    && sourceEvent == 32;
                boolean magma = clip.equals("biped_weapon_skill_magma_guillotine_attack1") && sourceEvent == 38;
                boolean messmer = clip.equals("biped_weapon_skill_messmer_assault_attack3") && sourceEvent == 29;
                Vec3 center = GoldBreakerTiming.accepts(clip, sourceEvent)
                    || lightspeed || magma || messmer
                    ? at.add(ForwardArcAim.direction(
                    WeaponDirection.bodyYaw(caster), 0F, false).scale(2D))
                    : at;
                // Sound priority: heavy holy uses the holy impact sound, magma or messmer with
                // FIRE uses the ignition explosion sound, and everything else uses the generic
                // skill sound.
                if (choice.school() == SchoolChoice.HOLY
                    && choice.overallClass() == EffectStageConfig.SizeClass.HEAVY) {
                    ReviewedHolySounds.impact(level, center);
                } else if ((magma || messmer)
                    && choice.school() == SchoolChoice.FIRE) {
                    ReviewedIgnitionSounds.play(level, center, School.FIRE, "explosion");
                } else {
                    ReviewedSkillSounds.play(level, center,
                        school, "explosion", choice.overallClass());
                }
                FlightSpec visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1.1F, 12, 6);
                // Probes for ground starting 0.5 above the center, so the burst sits on nearby
                // terrain with an upward normal.
                Vec3 ground = new Vec3(center.x, Bursts.groundNear(
                    level, center.add(0D, .5D, 0D)), center.z);
                ExplosionFx.burst(level, caster, visual, ground, new Vec3(0, 1, 0),
                    ExplosionSize.fromLevel(choice.explosionLevel()), health, target -> {
                        if (profile != null) profile.hit(target, caster, ground);
                    }); }
            case BLIZZARD -> WeaponArtBlizzard.cast(level, caster, at, health,
                choice.durationTicks(), choice.hitEveryTicks(), choice.overallClass().ordinal(),
                (target, origin) -> { if (profile != null) profile.hit(target, caster, origin); });
            case REDMANES_FLAME -> {
                Vec3 origin = ElementalArts.origin(caster);
                if (!visualOnly) {
                    AnimationManager.AnimationAccessor<? extends StaticAnimation> animation
                        = RosterAnimations.byName(clip);
                    RosterTimeline.Effect event = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(e -> e.sourceEvent() == sourceEvent).findFirst().orElseThrow();
                    // Samples the weapon grip rather than the tip; the same timeline precondition
                    // applies as in the ARC branch.
                    origin = WeaponPathSample.sample(caster, animation.get(), (float) event.start()).grip(); }
                RedmanesFire.cast(level, caster, origin, ForwardArcAim.direction(caster, false),
                    health, profile);
            }
            case FIRE_FAN -> FlamingStrikeFire.cast(level, caster, ElementalArts.origin(caster),
                ForwardArcAim.direction(caster), health, profile == null ? 0D : profile.poise(),
                profile == null ? 0D : profile.stance(), profile == null ? "none" : profile.reaction());
            // The emitter's result is returned directly. The preview command refuses this type.
            case FIRE_AFTERSLASH -> { return CursedBloodSlice.emit(level, caster, clip, sourceEvent, health, profile, visualOnly); }
            // Types that reach this point produce no effect but still count as played.
            default -> {
            }
        }
        return true;
    }

    /**
     * Gives the contact window in ticks, always at least 1. A matching phase is used first: the
     * closed contact time, capped at the clip duration, minus the opened pre-delay, times 20,
     * rounded. If there is no matching phase, a matching effect is used, rounded up. For example,
     * start 0.5, end 1.2 and duration 1.0 give 1.0 − 0.5 = 0.5, which is 10 ticks. A missing clip
     * or event gives 1.
     */
    private static int contactTicks(String clipId, int sourceEvent) {
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        if (clip == null) return 1;
        for (RosterTimeline.Phase phase : clip.phases()) {
            if (phase.sourceEvent() == sourceEvent) return Math.max(1,
                (int) Math.round((AttackTickTiming.close(Math.min(phase.contact(), clip.duration()))
                    - AttackTickTiming.open(phase.preDelay())) * 20D));
        }
        for (RosterTimeline.Effect event : clip.effects()) {
            if (event.sourceEvent() == sourceEvent) return Math.max(1,
                (int) Math.ceil((Math.min(event.end(), clip.duration()) - event.start()) * 20D));
        }
        return 1;
    }

    /**
     * Maps a config school onto an Element. NONE and WIND have no element, and DEATH throws, so
     * callers must handle DEATH first, as cast does.
     */
    private static Element element(EffectStageConfig.SchoolChoice school) {
        return switch (school) {
            case FIRE -> Element.FIRE;
            case FROST -> Element.FROST;
            case LIGHTNING -> Element.LIGHTNING;
            case HOLY -> Element.HOLY;
            case GLINTSTONE -> Element.GLINT;
            case GRAVITY -> Element.MAGIC;
            case DARK -> Element.DARK;
            case BLOOD -> Element.BLOOD;
            case POISON -> Element.POISON;
            case DEATH -> throw new IllegalArgumentException("Death requires its dedicated source effect");
            case NONE, WIND -> Element.NONE;
        };
    }

    /**
     * Registers /bkarteffects for sources with permission level 2. With no subcommand it reports
     * the number of bound source events and the config path.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("bkarteffects")
            .requires(source -> source.hasPermission(2))
            .executes(context -> {
                context.getSource().sendSuccess(() -> Component.literal("Effect selections: "
                    + selections.size() + " source events. /bkarteffects reload or preview <clip> <event>. File: "
                    + configPath()), false);
                return selections.size();
            })
            .then(Commands.literal("ignition_school")
                .then(Commands.argument("school", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        List.of("auto", "fire", "frost", "lightning", "holy", "glintstone",
                            "gravity", "dark", "blood", "poison", "wind", "death"), builder))
                    .executes(context -> {
                        // Players only. "auto" removes the stored key. Any other word must name a
                        // SchoolChoice and is stored in upper case. NONE returns 0 without a
                        // message.
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String raw = StringArgumentType.getString(context, "school")
                            .toUpperCase(Locale.ROOT);
                        if (raw.equals("AUTO")) {
                            player.getPersistentData().remove("bk_ignition_school");
                        } else {
                            try {
                                SchoolChoice selected = SchoolChoice.valueOf(raw);
                                if (selected == SchoolChoice.NONE) return 0;
                            } catch (IllegalArgumentException invalid) {
                                context.getSource().sendFailure(Component.literal("Unknown active element"));
                                return 0;
                            }
                            player.getPersistentData().putString("bk_ignition_school", raw);
                        }
                        context.getSource().sendSuccess(() -> Component.literal(
                            "Ignition element: " + raw + " (auto uses weapon essence, otherwise Frost)"), false);
                        return 1;
                    })))
            .then(Commands.literal("reload").executes(context -> {
                try {
                    int loaded = reload();
                    context.getSource().sendSuccess(() -> Component.literal(
                        "Loaded " + loaded + " source-event effect selections."), false);
                    return loaded;
                } catch (IOException | RuntimeException invalid) {
                    context.getSource().sendFailure(Component.literal(
                        "Effect selections kept: " + invalid.getMessage()));
                    return 0;
                }
            }))
            .then(Commands.literal("preview")
                .then(Commands.argument("clip", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        selections.keySet().stream().map(Key::clip).distinct(), builder))
                    .then(Commands.argument("event", IntegerArgumentType.integer(0)).executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String clip = StringArgumentType.getString(context, "clip");
                        int sourceEvent = IntegerArgumentType.getInteger(context, "event");
                        // Checked on the raw bound choices, before variant resolution.
                        if (selections.getOrDefault(new Key(clip, sourceEvent), List.of())
                            .stream().anyMatch(choice -> choice.type()
                                == EffectStageConfig.Type.FIRE_AFTERSLASH)) {
                            context.getSource().sendFailure(Component.literal(
                                "This effect needs full animation playback: /bkartroster play cursed_blood_slice "
                                + RosterAnimations.timeline().clip(clip).stage()
                                + ". Full roster review has active weapon contact and selected effect damage."));
                            return 0;
                        }
                        // Preview mode: health is 0, coatings are skipped, and the contact window
                        // is 1200 ticks.
                        int played = play(player.serverLevel(), player, clip, sourceEvent, true);
                        context.getSource().sendSuccess(() -> Component.literal("Played "
                            + played + " selected effects without damage; effect-only preview, not the full animation."), false);
                        return played;
                    })))));
    }
}
