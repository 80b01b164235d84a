package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.vfx.ArtEffects;
import com.bk.arts.vfx.BladeGather;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.EffectCombatProfile;
import com.bk.arts.vfx.effect.EffectTicker;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.TickingEffect;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Portable weapon arts: Ground Slam, Vacuum Slash, Vortex and Way of the Crucible, plus the
 * release helpers ({@link #morphAt}, {@link #windArcAt}, {@link #sweepAt}) the other art tables share.
 */
public final class PortableErArts {

    private PortableErArts() {}

    /** Registers the portable arts, then the BK weapon skills and roster art skills. */
    static void build(PortableArts.Worker worker) {
        // ---- the 4 mod-land arts ----
        worker.build("ground_slam", b -> new PortableArtSkill(b, PortableErArts::castGroundSlam, icon("ground_slam")), oneShot());
        worker.build("vacuum_slash", b -> new PortableArtSkill(b, PortableErArts::castVacuumSlash, icon("vacuum_slash")), oneShot());
        worker.build("vortex", b -> new PortableArtSkill(b, PortableErArts::castVortex, icon("vortex")), oneShot());
        worker.build("way_of_crucible", b -> new PortableArtSkill(b, WeaponArts::castCrucibleStrike, icon("way_of_crucible")), oneShot());
        // ---- BK weapon art skills + roster art skills ----
        BkWeaponSkills.build(worker);
        RosterArtSkills.build(worker);
    }

    private static Consumer<SkillBuilder<?>> oneShot() {
        return b -> {
            // Each art spends a cooldown and activates once per press.
            b.setResource(Skill.Resource.COOLDOWN);
            b.setActivateType(Skill.ActivateType.ONE_SHOT);
        };
    }

    private static ResourceLocation icon(String artId) {
        return BLANK_ICON;
    }

    static final ResourceLocation BLANK_ICON = ResourceLocation.fromNamespaceAndPath(
            "bks_weapon_arts", "textures/gui/skills/weapon_innate/blank.png");

    private record GroundArt(String id, String effect, String icon, String school) {}

    public record ArtEntry(String id, String school, Consumer<ServerPlayerPatch> cast) {}

    /** Every castable art with its school, including the BK weapon skills. */
    public static List<ArtEntry> allArts() {
        // The four portable arts come first, then the BK weapon skills in their own order.
        List<ArtEntry> all = new ArrayList<>();
        all.add(new ArtEntry("ground_slam", "evocation", PortableErArts::castGroundSlam));
        all.add(new ArtEntry("vacuum_slash", "lightning", PortableErArts::castVacuumSlash));
        all.add(new ArtEntry("vortex", "lightning", PortableErArts::castVortex));
        all.add(new ArtEntry("way_of_crucible", "evocation", patch -> {
            WeaponArts.castCrucibleStrike(patch);
            if (patch != null && patch.getOriginal() != null) {
                ServerPlayer player = patch.getOriginal();
                // The follow-up spell runs 40 ticks after the strike through ArtSequencer; the
                // skill registered in build casts the strike alone.
                ArtSequencer.run(player, 40, () -> WeaponArts.spellFollowUpCrucible(player));
            }
        }));
        all.addAll(BkWeaponSkills.allArts());
        return all;
    }

    static void scheduleSpellFollowUp(ServerPlayerPatch patch) {
        if (patch == null || patch.getOriginal() == null) return;
        ServerPlayer player = patch.getOriginal();
        // The stomp follow-up runs 12 ticks after scheduling.
        ArtSequencer.run(player, 12, () -> WeaponArts.spellFollowUpStomp(player));
    }

    private static final GroundArt[] GROUND_ARTS = {
            new GroundArt("groundshaker", "SUNDERING", "the_guillotine", "evocation"),
            new GroundArt("stormcall", "STORMCALL", "steel_whirlwind", "lightning"),
            new GroundArt("starfall", "STARFALL", "evisceration", "ender"),
            new GroundArt("glacial_burst", "GLACIAL_BURST", "sweeping_edge", "ice"),
            new GroundArt("meteor", "METEOR", "the_guillotine", "fire"),
            new GroundArt("black_hole", "GRAVITY_WELL", "dancing_edge", "ender"),
            new GroundArt("sanctify", "SANCTIFY", "blade_rush", "holy"),
            new GroundArt("judgement", "JUDGEMENT", "blade_rush", "holy"),
            new GroundArt("pyre", "PYRE", "evisceration", "fire"),
            new GroundArt("thundercall", "THUNDERCALL", "steel_whirlwind", "lightning"),
            new GroundArt("abyssal", "ABYSS_GRASP", "dancing_edge", "eldritch"),
    };
    private static final int GROUND_CONTACT = 15;
    private static final int GROUND_MORPH_CONTACT = 27;
    private static final float GROUND_DAMAGE = 2.0f;

    private static void castGroundArt(ServerPlayerPatch patch, GroundArt variant) {
        patch.playAnimationSynchronized(ArtAnimations.GROUNDSHATTER, 0f);
        // Passes 2.0 as the damage, released at tick 15 with the origin 1.25 ahead.
        scheduleEffect(patch, variant.effect(), GROUND_DAMAGE, GROUND_CONTACT, 1.25);
    }

    private static void castImpalingThrust(ServerPlayerPatch patch) {
        patch.playAnimationSynchronized(ArtAnimations.IMPALING_THRUST, 0f);
        lockAim(patch, LUNGE_AIM_LOCK);
        morphAt(patch, Morphs.Skill.IMPALING_THRUST, LUNGE_CONTACT, LUNGE_DAMAGE, Float.NaN, LUNGE_FORWARD, LUNGE_DROP);
    }

    /** "Ground Slam" — the ground-shatter swing with the ground-slam morph released at its contact. */
    private static void castGroundSlam(ServerPlayerPatch patch) {
        patch.playAnimationSynchronized(ArtAnimations.GROUNDSHATTER, 0f);
        // The damage is the morph — the ground erupting ahead of the blade.
        morphAt(patch, Morphs.Skill.GROUND_SLAM, GROUND_MORPH_CONTACT, 2f, 90f, 1.25, 0);
    }

    // ---- morph releases ----

    /** A morph released at one tick. {@code forward}/{@code drop} place the cast origin on the blade. */
    public static void morphAt(ServerPlayerPatch patch, Morphs.Skill skill, int delayTicks, float dmgMult, float rotation, double forward, double drop) {
        morphAt(patch, skill, delayTicks, dmgMult, rotation, forward, drop, ArtOrigin::ground);
    }

    /**
     * Same as above, with the point the morph lands at supplied by {@code at} instead of the
     * ground under the caster. Does nothing outside a server level.
     */
    public static void morphAt(ServerPlayerPatch patch, Morphs.Skill skill, int delayTicks, float dmgMult, float rotation, double forward, double drop, Function<LivingEntity, Vec3> at) {
        if (patch == null || patch.getOriginal() == null) return;
        if (!(patch.getOriginal().level() instanceof ServerLevel level)) return;
        ServerPlayer caster = patch.getOriginal();
        InfusedArts.mark(caster);
        // Damage is fixed when scheduled: attack damage times the multiplier, e.g. 8 attack at 2.0
        // gives 16, whatever the attribute is at release.
        float damage = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMult);
        releaseAt(caster, delayTicks, 1, index -> {
            ElementalArts.look(caster, skill);
            ArtOrigin.castFrom(ArtOrigin.blade(caster, forward, drop),
                    () -> ElementalArts.cast(level, caster, at.apply(caster), damage, skill, rotation));
        });
    }

    /**
     * A wind arc cast from the blade along the caster's (possibly locked) aim, with a sweep sound.
     * Does nothing outside a server level.
     */
    public static void windArcAt(ServerPlayerPatch patch, int delayTicks, float dmgMult, double forward, double drop, float rotation) {
        if (patch == null || patch.getOriginal() == null) return;
        if (!(patch.getOriginal().level() instanceof ServerLevel level)) return;
        ServerPlayer caster = patch.getOriginal();
        // Same cast-time damage rule; at Vacuum Slash's 0.6, 10 attack damage gives 6.
        float damage = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMult);
        releaseAt(caster, delayTicks, 1, index -> {
            ArtOrigin.castFrom(ArtOrigin.blade(caster, forward, drop), () -> {
                // Falls back to the blade point when no cast origin is current.
                Vec3 castPoint = ArtOrigin.current();
                double yaw = Math.toRadians(AimLock.yawOr(caster));
                double pitch = Math.toRadians(AimLock.pitchOr(caster));
                // Turns Minecraft yaw and pitch into a unit look vector: yaw 0 and pitch 0 point
                // along +Z, yaw 90 along -X, and a positive pitch tilts it downward.
                Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).normalize();
                SkillFx.weaponArcFor(level, caster, School.WIND.key(),
                        castPoint == null ? ArtOrigin.blade(caster, forward, drop) : castPoint, dir, rotation, damage);
                Sfx.play(level, caster.getX(), caster.getY() + 1.0, caster.getZ(),
                        SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.8f);
            });
        });
    }

    /** Several morphs released across a span of ticks, one per tick. Does nothing outside a server level. */
    public static void sweepAt(ServerPlayerPatch patch, Morphs.Skill skill, int fromTick, int toTick, float dmgMult, double forward, double drop) {
        if (patch == null || patch.getOriginal() == null) return;
        if (!(patch.getOriginal().level() instanceof ServerLevel level)) return;
        ServerPlayer caster = patch.getOriginal();
        float damage = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMult);
        // One emission per tick from fromTick to toTick inclusive, e.g. 10 to 14 gives five with
        // indices 0 to 4; a toTick before fromTick still gives one at fromTick.
        int n = Math.max(1, toTick - fromTick + 1);
        releaseAt(caster, fromTick, n, index -> ElementalArts.sweep(level, caster, skill,
                ArtOrigin.blade(caster, forward, drop), damage, index, n));
    }

    /**
     * Runs {@code count} emissions, one per animation tick starting at {@code fromTick}, polled by the
     * {@link EffectTicker}. The stagger reaction captured now is applied to every emission.
     */
    private static void releaseAt(LivingEntity caster, int fromTick, int count, IntConsumer emission) {
        // The release token and stagger reaction are captured when scheduling, so every later
        // emission uses the state from the cast.
        AnimationRelease.Token release = AnimationRelease.capture(caster);
        String reaction = StaggerContext.capture(caster);

        // One failure must not stop the other releases: try/catch inside the loop, per emission.
        class Pending implements TickingEffect {
            int next;
            @Override
            public boolean tick() {
                // Returning true ends this pending release; once cancelled, emissions not yet
                // fired are dropped.
                if (release.cancelled()) return true;
                // Catches up on every emission whose tick is ready, so a late poll fires several
                // in index order, and never more than count in all.
                while (next < count && release.ready(fromTick + next)) {
                    // The index advances before the emission runs, so one that throws is not
                    // retried.
                    int index = next++;
                    try {
                        StaggerContext.with(reaction, () -> {
                            WeaponDirection.run(caster, () -> WeaponDirection.with(null, () -> emission.accept(index)));
                            return null;
                        });
                    } catch (WeaponDirection.Unavailable unavailable) {
                        // No weapon direction for this emission — it fires nothing.
                    } catch (RuntimeException failure) {
                        // The logged tick is the animation tick, fromTick plus the emission index.
                        BKWeaponArts.LOGGER.error("weapon art release at tick {} failed", fromTick + index, failure);
                    }
                }
                // Finished once all count emissions have fired.
                return next >= count;
            }
        }
        EffectTicker.add(new Pending());
    }

    /** Combat profile the Vacuum Slash release runs under. */
    private static final EffectCombatProfile VACUUM_WAVE =
            new EffectCombatProfile("vacuum_slash_wave", 300000415, 20.0, 10.0, "long");
    private static final float ART_ROLL = -1f;
    private static final float ROLL_VERTICAL = 0f;
    private static final int BEAM_LEAD = 3;     // ticks a beam fires ahead of the lunge contact
    private static final int SLOW_BEAM_LEAD = 9;

    private static void castVacuumSlash(ServerPlayerPatch patch) {
        playVacuumSlash(patch);
        // Lock the facing for the release window so the wave follows the aim at cast time.
        lockAim(patch, SWEEP_AIM_LOCK);

        VACUUM_WAVE.run(() -> {
            // A body with no Vacuum Slash morph also gets the plain wind arc.
            if (Morphs.of(Morphs.Skill.VACUUM_SLASH, Element.of((LivingEntity) patch.getOriginal())) == Morphs.Type.NONE) {
                windArcAt(patch, SWEEP_CONTACT, 0.6f, 1.8, 0, ROLL_VERTICAL);
            }
            // The morph is scheduled in every case at tick 20 with multiplier 1; a wind arc from
            // the branch above shares that tick at 0.6.
            morphAt(patch, Morphs.Skill.VACUUM_SLASH, SWEEP_CONTACT, 1f, ROLL_VERTICAL, 1.8, 0);
        });
    }

    private static void playVacuumSlash(ServerPlayerPatch patch) {
        patch.playAnimationSynchronized(ArtAnimations.VACUUM_SLASH, 0f);
    }

    // ---- THROWN-BEAM ARTS ----
    //
    //   stomp  — begins the stomp; the payload is stored and thrown when the leap lands
    //            ({@link #throwStompPayload}).
    //   sweep  — the Vacuum Slash swing with light gathering at the blade, thrown at contact.
    //   lunge  — the impaling thrust; the beam fires at the contact minus its lead.

    /** Which rig leads into the throw. */
    private enum ThrowKind { STOMP, SWEEP, LUNGE }

    /** One thrown art: {@code effect} names the effect thrown, {@code lead} fires it that many ticks early. */
    private record ThrowArt(String id, String effect, String school, ThrowKind kind, int lead, float roll) {
        /**
         * The shorter constructors default the lead to 0 and the roll to ART_ROLL (-1); in the
         * table only Moonveil sets its roll to 0.
         */
        ThrowArt(String id, String effect, String school, ThrowKind kind) { this(id, effect, school, kind, 0, ART_ROLL); }
        ThrowArt(String id, String effect, String school, ThrowKind kind, int lead) { this(id, effect, school, kind, lead, ART_ROLL); }
    }

    private static final ThrowArt[] THROWN_ARTS = {
            // ---- on the STOMP rig ----
            new ThrowArt("stomp_wave_of_cinders", "WAVE_OF_CINDERS", "fire", ThrowKind.STOMP),
            new ThrowArt("stomp_wave_of_the_deep", "WAVE_OF_THE_DEEP", "eldritch", ThrowKind.STOMP),
            new ThrowArt("stomp_wave_of_rime", "WAVE_OF_RIME", "ice", ThrowKind.STOMP),
            // ---- on the VACUUM SLASH rig ----
            new ThrowArt("vacuum_wave_of_cinders", "WAVE_OF_CINDERS", "fire", ThrowKind.SWEEP),
            new ThrowArt("vacuum_wave_of_the_deep", "WAVE_OF_THE_DEEP", "eldritch", ThrowKind.SWEEP),
            new ThrowArt("vacuum_wave_of_rime", "WAVE_OF_RIME", "ice", ThrowKind.SWEEP),
            new ThrowArt("vacuum_annihilate", "ANNIHILATE", "eldritch", ThrowKind.SWEEP),
            new ThrowArt("vacuum_moonveil", "MOONVEIL", "evocation", ThrowKind.SWEEP, 0, 0f),
            // ---- on the IMPALING THRUST rig ----
            new ThrowArt("thrust_flame_spear", "FLAME_SPEAR", "fire", ThrowKind.LUNGE),
            new ThrowArt("thrust_grace_spear", "GRACE_SPEAR", "holy", ThrowKind.LUNGE),
            new ThrowArt("thrust_spark_spear", "SPARK_SPEAR", "lightning", ThrowKind.LUNGE),
            new ThrowArt("thrust_dread_spear", "DREAD_SPEAR", "ender", ThrowKind.LUNGE),
            new ThrowArt("thrust_frost_spear", "FROST_SPEAR", "ice", ThrowKind.LUNGE),
            new ThrowArt("thrust_volley", "VOLLEY", "lightning", ThrowKind.LUNGE),
            // These fire before the thrust contact by their lead.
            new ThrowArt("thrust_sunlance", "LASER", "holy", ThrowKind.LUNGE, BEAM_LEAD),
            new ThrowArt("thrust_sunbeam", "SUNBEAM", "holy", ThrowKind.LUNGE, SLOW_BEAM_LEAD),
            new ThrowArt("thrust_cataclysm", "CATACLYSM", "fire", ThrowKind.LUNGE, SLOW_BEAM_LEAD),
    };

    /** Tick the sweep rig throws at. */
    private static final int SWEEP_CONTACT = 20;
    /** Tick the lunge rig throws at (before its lead). */
    private static final int LUNGE_CONTACT = 14;
    /** The thrown beams' launch distance ahead of the body. */
    private static final double THROWN_FORWARD = 1.8;
    /** Damage multipliers for the thrown beams. */
    private static final float SWEEP_DAMAGE = 1.0f;
    private static final float LUNGE_DAMAGE = 0.5f;
    /** Delay after the stomp landing before its payload is thrown. */
    private static final int STOMP_CONTACT = 15;
    private static final float STOMP_DAMAGE = 0.5f;
    /** Ticks before the blade gather starts. */
    private static final int GATHER_DELAY = 5;
    /** Where a lunge beam appears relative to the body. */
    private static final double LUNGE_FORWARD = 3.0;
    private static final double LUNGE_DROP = 0.25;

    /** Stomp arts only store their payload here; {@link #takePendingStomp} hands it over when the leap lands. */
    private static void castThrownArt(ServerPlayerPatch patch, ThrowArt variant) {
        switch (variant.kind()) {
            case STOMP -> {
                WeaponArts.beginStomp(patch.getOriginal());
                // A second stomp before landing replaces the stored effect; only one payload per
                // player is kept.
                PENDING_STOMP.put(patch.getOriginal().getUUID(), variant.effect());
            }
            case SWEEP -> {
                playVacuumSlash(patch);
                lockAim(patch, SWEEP_AIM_LOCK);
                gatherToBlade(patch, gatherLight(variant), GATHER_DELAY, SWEEP_CONTACT);
                // The sweep throw goes at tick 20, after the blade gather started with a delay of
                // 5.
                scheduleEffectFrom(patch, variant.effect(), SWEEP_DAMAGE, SWEEP_CONTACT, THROWN_FORWARD, 0, variant.roll());
            }
            case LUNGE -> {
                castImpalingThrust(patch);
                // The lead counts back from the contact; the aim is re-locked for the fire tick.
                int fireAt = Math.max(0, LUNGE_CONTACT - variant.lead());
                // With a non-negative lead this locks the aim on the fire tick; it never locks
                // later than the contact.
                lockAim(patch, Math.min(LUNGE_CONTACT, fireAt));
                scheduleEffectFrom(patch, variant.effect(), LUNGE_DAMAGE, fireAt, LUNGE_FORWARD, LUNGE_DROP, variant.roll());
            }
        }
    }

    /** Pending stomp payloads: player -> effect key thrown when the leap lands. */
    private static final Map<UUID, String> PENDING_STOMP = new ConcurrentHashMap<>();

    /**
     * Removes while reading, so a payload is thrown at most once; null when none is stored.
     */
    public static String takePendingStomp(UUID player) { return PENDING_STOMP.remove(player); }
    public static boolean hasPendingStomp(UUID player) { return PENDING_STOMP.containsKey(player); }
    public static void clearPendingStomp(UUID player) { PENDING_STOMP.remove(player); }

    /** Throws a stored stomp payload once the leap lands. */
    public static void throwStompPayload(ServerPlayerPatch patch, String effect) {
        lockAim(patch, STOMP_AIM_LOCK);
        scheduleEffect(patch, effect, STOMP_DAMAGE, STOMP_CONTACT, THROWN_FORWARD);
    }

    /**
     * "Vortex" — a charged art. Casting starts the prepare animation and records when charging began;
     * {@link #releaseCharge} or a full charge in {@link #onPlayerTick} fires it, with more rings the
     * longer it was held.
     */
    private static void castVortex(ServerPlayerPatch patch) {
        // A player already charging or waiting on a pending release cannot start another coil.
        UUID id = patch.getOriginal().getUUID();
        // Early return leaves both the running coil and any queued release untouched.
        if (CHARGING.containsKey(id) || PENDING.containsKey(id)) return;
        patch.playAnimationSynchronized(ArtAnimations.VORTEX_PREPARE, 0f);
        // The start is the level's game time, the same clock releaseCharge and onPlayerTick
        // compare against.
        CHARGING.put(id, patch.getOriginal().level().getGameTime());
    }

    /** player -> game time the coil started. */
    private static final Map<UUID, Long> CHARGING = new HashMap<>();

    /**
     * Charge thresholds in ticks. A release before {@code VORTEX_MIN_CHARGE} is deferred until that
     * much time has passed since the coil started; a coil held for {@code VORTEX_FULL_CHARGE} fires
     * on its own.
     */
    private static final int VORTEX_FULL_CHARGE = 23;
    private static final int VORTEX_MIN_CHARGE = 8;

    /**
     * Release the coil. Fires immediately once the held ticks reach {@link #VORTEX_MIN_CHARGE};
     * released earlier, the cast is queued in {@link #PENDING} and fires when the minimum is reached.
     * Returns false when the player was not charging.
     */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        // Removing first means a second release for the same coil returns false instead of firing
        // again.
        Long start = CHARGING.remove(player.getUUID());
        if (start == null) return false;       // not charging
        long elapsed = player.level().getGameTime() - start;
        // Released too early, e.g. started at 1000 and released at 1005, the due time stored is
        // 1008 and onPlayerTick fires it then with the minimum charge. The coil entry is already
        // gone, so only the deferred path can fire it.
        if (elapsed < VORTEX_MIN_CHARGE) {
            PENDING.put(player.getUUID(), start + VORTEX_MIN_CHARGE);
            return true;
        }
        fireVortex(patch, elapsed);
        return true;
    }

    /** player -> game time a deferred release fires. Drained by {@link #onPlayerTick}. */
    private static final Map<UUID, Long> PENDING = new HashMap<>();
    private static final double VORTEX_FORWARD = 2.0;
    private static final int VORTEX_AIM_LOCK = 6;
    private static final int VORTEX_MAX_RINGS = 3;
    /** Tick of the attack animation the vortex is released at. */
    private static final int VORTEX_AT = 14;
    private static final float VORTEX_DAMAGE = 1.0f;

    /** Fires a fully charged coil or a deferred early release once it is due. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Coils are tracked on the server only.
        if (event.getEntity().level().isClientSide) return;
        // Skips all per-player work on ticks when no coil is charging or pending.
        if (CHARGING.isEmpty() && PENDING.isEmpty()) return;
        UUID id = event.getEntity().getUUID();
        long now = event.getEntity().level().getGameTime();
        // A full coil releases by elapsed ticks; a game time earlier than the start also releases.
        Long start = CHARGING.get(id);
        // A coil counts as done once 23 ticks have passed since it started, e.g. started at 1000
        // it fires at 1023; a game time earlier than the start also ends it, and the charge below
        // is then clamped to 0.
        boolean coilDone = start != null && (now < start || now - start >= VORTEX_FULL_CHARGE);
        Long dueAt = PENDING.get(id);
        boolean holdDone = dueAt != null && now >= dueAt;
        if (!coilDone && !holdDone) return;
        // A full coil uses its real elapsed ticks; a deferred release counts as the minimum charge.
        long charge = coilDone ? Math.max(0L, now - start) : (long) VORTEX_MIN_CHARGE;
        // Both entries are dropped before firing, so the same coil can never fire twice, even when
        // no patch is found.
        CHARGING.remove(id);
        PENDING.remove(id);
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), ServerPlayerPatch.class);
        if (patch != null) fireVortex(patch, charge);
    }

    /** Stores the ring count and cast time, then releases either the element morph or the ring effect. */
    private static void handRingsToEffects(ServerPlayerPatch patch, int rings) {
        // The ring count and cast game time are written to the player's persistent data before
        // anything is scheduled.
        patch.getOriginal().getPersistentData().putInt("epicfight_poise:vortex_rings", rings);
        patch.getOriginal().getPersistentData().putLong("epicfight_poise:vortex_at", patch.getOriginal().level().getGameTime());
        lockAim(patch, VORTEX_AIM_LOCK);

        // A body with an element casts the vortex morph instead of the ring effect.
        if (Element.of((LivingEntity) patch.getOriginal()) != Element.NONE) {
            morphAt(patch, Morphs.Skill.VORTEX, VORTEX_AT, VORTEX_DAMAGE, ROLL_VERTICAL, VORTEX_FORWARD, 0);
            return;
        }
        // The ring count is clamped to 1..3, so the effect key is always VORTEX_1, VORTEX_2 or
        // VORTEX_3.
        scheduleEffect(patch, "VORTEX_" + Math.max(1, Math.min(VORTEX_MAX_RINGS, rings)),
                VORTEX_DAMAGE, VORTEX_AT, VORTEX_FORWARD);
    }

    /** Schedules a named effect through {@link ArtEffects#schedule}. */
    private static void scheduleEffect(ServerPlayerPatch patch, String effect, float damage, int delayTicks, double forward) {
        ArtEffects.schedule((LivingEntity) patch.getOriginal(), effect, damage, delayTicks, forward);
    }

    /**
     * Hands a projectile slot to the er_animations mod by reflection when it is loaded. A failure is
     * logged once and the slot throws nothing.
     */
    public static void fireSlot(LivingEntity caster, String slot, int delayTicks) {
        // Without the er_animations mod loaded the slot is skipped without logging.
        if (caster == null || !ModList.get().isLoaded("er_animations")) return;
        try {
            // The class and method are looked up again on every call.
            Class.forName("com.er.combat.ArtEffects")
                    .getMethod("scheduleSlot", LivingEntity.class, String.class, int.class)
                    .invoke(null, caster, slot, delayTicks);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Only the first failure is logged for the life of the class; later failures for any
            // slot are silent.
            if (SLOT_HANDOFF_WARNED.compareAndSet(false, true)) {
                BKWeaponArts.LOGGER.error("[art-effect] could not reach ER's projectile table \u2014 {} will throw nothing",
                        slot, e);
            }
        }
    }

    private static final AtomicBoolean SLOT_HANDOFF_WARNED = new AtomicBoolean();
    private static final int LUNGE_AIM_LOCK = 14;
    private static final int SWEEP_AIM_LOCK = 18;
    private static final int STOMP_AIM_LOCK = 14;

    /** Gathers the school's light at the blade before the throw. */
    private static void gatherToBlade(ServerPlayerPatch patch, String school, int delayTicks, int ticks) {
        BladeGather.start((LivingEntity) patch.getOriginal(), school, delayTicks, ticks);
    }

    /** Which light the gather uses: white for WAVE_OF_GALES, otherwise the art's school. */
    private static String gatherLight(ThrowArt variant) {
        return "WAVE_OF_GALES".equals(variant.effect()) ? "white" : variant.school();
    }

    private static void lockAim(ServerPlayerPatch patch, int atTick) {
        AimLock.captureIn((LivingEntity) patch.getOriginal(), atTick);
    }

    private static void scheduleEffectFrom(ServerPlayerPatch patch, String effect, float damage, int delayTicks,
            double forward, double drop, float roll) {
        ArtEffects.scheduleFull((LivingEntity) patch.getOriginal(), effect, damage, delayTicks, forward, drop, roll);
    }

    /** Rings for a charge: 3 at a full charge, 2 from 15 ticks, otherwise 1. */
    private static int ringsFor(long held) {
        // Held 8 to 14 ticks gives one ring, 15 to 22 gives two, 23 or more gives three; anything
        // below 8 also gives one.
        if (held >= VORTEX_FULL_CHARGE) {
            return 3;
        }
        if (held >= 15L) {
            return 2;
        }
        return 1;
    }

    /** Plays the vortex attack and releases its rings, but only while the prepare animation is still running. */
    private static void fireVortex(ServerPlayerPatch patch, long held) {
        Optional<AnimationPlayer> coil = patch.getAnimator().getPlayer(ArtAnimations.VORTEX_PREPARE);
        // A coil whose prepare animation has ended or is not playing releases nothing, including a
        // deferred release that comes due too late.
        if (coil == null || coil.isEmpty() || coil.get().isEnd()) return;
        patch.playAnimationSynchronized(ArtAnimations.VORTEX_ATTACK, 0f);
        handRingsToEffects(patch, ringsFor(held));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so they are cleared here to keep coils from one server from firing
        // in the next run in the same process.
        CHARGING.clear();
        PENDING.clear();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            // A player who leaves mid-coil is dropped from both maps, so nothing fires for them
            // later.
            CHARGING.remove(event.getEntity().getUUID());
            PENDING.remove(event.getEntity().getUUID());
        }
    }

    public static void registerEvents() {
        // Registering the class object subscribes the static @SubscribeEvent handlers above.
        NeoForge.EVENT_BUS.register(PortableErArts.class);
    }
}
