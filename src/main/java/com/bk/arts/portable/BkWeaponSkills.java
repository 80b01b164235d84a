package com.bk.arts.portable;

import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.Morphs;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class BkWeaponSkills {
    private BkWeaponSkills() {
    }

    /**
     * Registers each art under the same ids that allArts lists, so the skill and the spell route
     * to one art share an id.
     */
    static void build(PortableArts.Worker worker) {
        skill(worker, "carian_piercer", BkWeaponSkills::castCarianPiercer);
        skill(worker, "elemental_strike", BkWeaponSkills::castElementalSpew);
        skill(worker, "elemental_slash", BkWeaponSkills::castElementalSlash);
        skill(worker, "lions_claw", BkWeaponSkills::castLionsClaw);
        skill(worker, "sword_dance", BkWeaponSkills::castSwordDance);
        skill(worker, "spinning_slash", BkWeaponSkills::castSpinningSlash);
    }

    /** Builds one portable-art skill: cooldown-based, fired once per activation. */
    private static void skill(PortableArts.Worker worker, String id, Consumer<ServerPlayerPatch> onCast) {
        worker.build(
                id,
                b -> new PortableArtSkill(b, onCast, PortableErArts.BLANK_ICON),
                builder -> {
                    builder.setResource(Skill.Resource.COOLDOWN);
                    builder.setActivateType(Skill.ActivateType.ONE_SHOT);
                }
        );
    }

    /** Each art's id and spell school, with what casting it does. */
    static List<PortableErArts.ArtEntry> allArts() {
        // As a spell there is no hold to release, so the piercer fires at once at full charge,
        // stage 3.
        return List.of(
                new PortableErArts.ArtEntry("carian_piercer", "evocation", patch -> firePiercer(patch, PIERCER_FULL_TICKS)),
                new PortableErArts.ArtEntry("elemental_strike", "evocation", patch -> {
                    castElementalSpew(patch);
                    ServerPlayer player = patch.getOriginal();
                    // The follow-up checks the window and canUseSkill again itself, so it does
                    // nothing if the window was used or has lapsed by the time it runs.
                    ArtSequencer.run(player, 24,
                            () -> spellFollowUpStrike(player));
                }),
                new PortableErArts.ArtEntry("elemental_slash", "evocation", BkWeaponSkills::castElementalSlash),
                new PortableErArts.ArtEntry("lions_claw", "evocation", BkWeaponSkills::castLionsClaw),
                new PortableErArts.ArtEntry("sword_dance", "evocation", BkWeaponSkills::castSwordDance),
                new PortableErArts.ArtEntry("spinning_slash", "evocation", patch -> {
                    castSpinningSlash(patch);
                    ServerPlayer player = patch.getOriginal();
                    ArtSequencer.run(player, 24,
                            () -> spellFollowUpSpin(player));
                })
        );
    }

    // --- Carian piercer: tap a thrust, or hold to charge it up. ---

    /** Held ticks at which each further draw stage is reached. */
    private static final int[] PIERCER_STAGE_TICKS = {4, 8, 16};

    /** Held ticks after which a hold fires on its own as a full charge. */
    private static final int PIERCER_FULL_TICKS = 16;

    /** A hold in progress: who is drawing, in which world, on which weapon, and since when. */
    private record PiercerCharge(ServerPlayer owner, Level level, net.minecraft.world.item.ItemStack weapon, long startedAt,
                                 long generation) {}
    private static final Map<UUID, PiercerCharge> PIERCER_CHARGING = new ConcurrentHashMap<>();

    /** Which draw stage a hold has reached: 0 through 3, three being a full charge. */
    public static int piercerStage(long heldTicks) {
        // Counts the thresholds reached. For example, 3 ticks gives 0, 10 ticks passes 4 and 8 for
        // stage 2, and 16 or more gives 3. A negative count stays 0.
        int stage = 0;
        for (int at : PIERCER_STAGE_TICKS) {
            if (heldTicks >= at) {
                stage++;
            }
        }
        return stage;
    }

    private static void castCarianPiercer(ServerPlayerPatch patch) {
        UUID id = patch.getOriginal().getUUID();
        // A re-cast while already charging is ignored; the running hold stays as it is.
        if (PIERCER_CHARGING.containsKey(id)) {
            return;
        }
        // Start the hold synchronized so server and client agree on the charge's timing.
        patch.playAnimationSynchronized(WeaponSkillAnimations.PIERCER_CHARGE, 0F);
        ServerPlayer player = patch.getOriginal();
        // The owner, level, held stack and animation generation captured here are what validCharge
        // compares against later. Switching items or worlds, or starting another animation, voids
        // the hold.
        PIERCER_CHARGING.put(id, new PiercerCharge(player, player.level(),
                player.getMainHandItem(), player.level().getGameTime(),
                AnimationRelease.generation(player)));
    }

    /**
     * Fires the piercer when the charge is released, at the stage the hold reached.
     *
     * @return {@code true} if the player had a charge in progress, whether or not it was
     *         still valid to fire.
     */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        // Remove before validating so a stale charge cannot stay pinned.
        PiercerCharge charge = PIERCER_CHARGING.remove(player.getUUID());
        if (charge == null) {
            return false;
        }
        long now = player.level().getGameTime();
        if (validCharge(patch, player, charge, now)) {
            // Held ticks are counted from the cast. Started at 100 and released at 110 gives 10
            // ticks, which is stage 2. validCharge rejects now before startedAt, so this count is
            // never negative.
            firePiercer(patch, now - charge.startedAt());
        }
        return true;
    }

    private static void firePiercer(ServerPlayerPatch patch, long heldTicks) {
        if (patch == null || patch.getOriginal() == null) {
            return;
        }
        // Checked again at the moment of firing, so being staggered during the hold cancels the thrust.
        if (!patch.getEntityState().canUseSkill()) {
            return;
        }
        patch.playAnimationSynchronized(WeaponSkillAnimations.piercerAttack(piercerStage(heldTicks)), 0F);
    }

    /**
     * Whether a hold is still worth releasing: the same live player in the same world
     * with the same weapon, no later animation generation, and the charge animation
     * still playing.
     */
    private static boolean validCharge(ServerPlayerPatch patch, ServerPlayer player, PiercerCharge charge, long now) {
        // Owner, level and weapon are compared by reference, so swapping in any other stack
        // instance cancels the hold, even an equal copy.
        if (patch == null || patch.getOriginal() != player
                || charge.owner() != player || charge.level() != player.level()
                || charge.weapon() != player.getMainHandItem() || !player.isAlive() || player.isRemoved() || player.isSpectator()
                || now < charge.startedAt()
                // A later animation bumps the generation, which invalidates an older hold.
                || AnimationRelease.generation(player) != charge.generation()) {
            return false;
        }
        // A missing slot and an empty slot both mean the charge animation is no longer playing.
        Optional<yesman.epicfight.api.animation.AnimationPlayer> slot =
                patch.getAnimator().getPlayer(WeaponSkillAnimations.PIERCER_CHARGE);
        return slot != null && slot.isPresent() && !slot.get().isEnd();
    }

    /**
     * Fires a full charge as soon as it completes, without waiting for a release,
     * and drops a charge that is no longer valid.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Returns early when nobody is charging, which skips the lookup and the capability fetch
        // on every player tick.
        if (PIERCER_CHARGING.isEmpty()) {
            return;
        }
        UUID id = player.getUUID();
        PiercerCharge charge = PIERCER_CHARGING.get(id);
        if (charge == null) {
            return;
        }
        long now = player.level().getGameTime();
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // An invalid hold is dropped here, so it does not linger until a release that may never
        // come.
        if (!validCharge(patch, player, charge, now)) {
            PIERCER_CHARGING.remove(id);
            return;
        }
        // Started at 100, the hold is still drawing at 115 and fires at 116.
        if (now - charge.startedAt() < PIERCER_FULL_TICKS) {
            return;
        }
        // Removed before firing, so a release after the auto-fire finds nothing, returns false and
        // cannot fire a second time.
        PIERCER_CHARGING.remove(id);
        firePiercer(patch, PIERCER_FULL_TICKS);
    }

    /** Drops every hold and follow-up window this class keeps for the player. */
    public static void clearTransient(Player player) {
        UUID id = player.getUUID();
        PIERCER_CHARGING.remove(id);
        SPEW_WINDOW.remove(id);
        STRIKE_STARTED.remove(id);
        SPIN_WINDOW.remove(id);
    }

    /**
     * Drops every hold and follow-up window for all players. These timers are measured
     * against the level's game time, so they must not outlive the world they were set in.
     */
    public static void clearAllTransient() {
        PIERCER_CHARGING.clear();
        SPEW_WINDOW.clear();
        STRIKE_STARTED.clear();
        SPIN_WINDOW.clear();
    }

    // --- Elemental strike: a spew that opens a window for the strike. -----------

    /** Tick of the spew's sweep. */
    private static final int SPEW_FIRE_TICKS = 12;
    private static final int SPEW_CHAIN_TICKS = 20;

    /** Ticks a spew leaves the strike window open for. */
    private static final int SPEW_WINDOW_TICKS = 60;

    /** Tick of the strike's morph. */
    private static final int STRIKE_FIRE_TICKS = 12;

    /** Open strike window per player: set by a spew, consumed by the strike. */
    private static final Map<UUID, Long> SPEW_WINDOW = new ConcurrentHashMap<>();
    public static final String ELEMENTAL_STRIKE_ID = "bks_weapon_arts:elemental_strike";

    /** Ticks after a strike during which basic attacks are cancelled. */
    private static final int STRIKE_GUARD_TICKS = 3;

    /** When each player last cast the strike, for the basic-attack guard to read. */
    private static final Map<UUID, Long> STRIKE_STARTED = new ConcurrentHashMap<>();
    private static void castElementalSpew(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Fire casters get a different first animation; the sweep that follows is the same for
        // every element.
        patch.playAnimationSynchronized(Element.of(player) == Element.FIRE
                ? WeaponSkillAnimations.FLAMING_STRIKE_PART1
                : WeaponSkillAnimations.ELEMENTAL_SPEW, 0F);
        PortableErArts.sweepAt(patch, Morphs.Skill.ELEMENTAL_STRIKE_1, SPEW_FIRE_TICKS,
                18, 1.0F, 1.1, 0.2);
        // Opens the strike window, counted from the cast.
        SPEW_WINDOW.put(player.getUUID(), player.level().getGameTime() + SPEW_WINDOW_TICKS);
    }

    /** Whether the player's strike window is still open; an expired window is dropped. */
    public static boolean strikeOpen(ServerPlayer player) {
        Long until = SPEW_WINDOW.get(player.getUUID());
        if (until == null) {
            return false;
        }
        // The window includes its last tick: a spew at 1000 leaves the strike open through 1060.
        // An expired entry is only removed when it is checked here.
        if (player.level().getGameTime() > until) {
            SPEW_WINDOW.remove(player.getUUID());
            return false;
        }
        return true;
    }

    public static void castElementalStrike(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Consume the window and stamp when the strike began: that stamp is what
        // lets justStruck cancel basic attacks right after it.
        SPEW_WINDOW.remove(player.getUUID());
        STRIKE_STARTED.put(player.getUUID(), player.level().getGameTime());
        patch.playAnimationSynchronized(WeaponSkillAnimations.ELEMENTAL_STRIKE, 0F);
        PortableErArts.morphAt(patch, Morphs.Skill.ELEMENTAL_STRIKE_2, STRIKE_FIRE_TICKS, 1.0F,
                75.0F, 1.8, 0.0);
    }

    /** Casts the strike as the spell's follow-up, if the window is still open and the player can act. */
    private static void spellFollowUpStrike(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // The patch is checked first because strikeOpen and canUseSkill both need a live player
        // state.
        if (patch != null && strikeOpen(player) && patch.getEntityState().canUseSkill()) {
            castElementalStrike(patch);
        }
    }

    /** Identifier of the strike's combo-attack listener. */
    private static final yesman.epicfight.api.event.IdentifierProvider STRIKE_LISTENER_ID =
            yesman.epicfight.api.event.IdentifierProvider.constant(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "bks_weapon_arts", "elemental_strike"));

    /**
     * Registers the strike's combo-attack listener on each player as they join a level,
     * replacing any earlier one registered under the same identifier.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onEntityJoinLevel(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player player)) {
            return;
        }
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> patch =
                EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        if (patch == null) {
            return;
        }
        yesman.epicfight.api.event.EntityEventListener listeners = patch.getEventListener();
        if (listeners == null) {
            return;
        }
        // This runs each time the player joins a level. Removing by identifier first keeps a
        // single listener, so one basic attack is never handled twice.
        listeners.removeListenersBelongTo(STRIKE_LISTENER_ID);
        listeners.registerEvent(
                yesman.epicfight.api.event.EpicFightEventHooks.Player.COMBO_ATTACK,
                BkWeaponSkills::onBasicAttack,
                STRIKE_LISTENER_ID
        );
    }

    /** Whether the player cast the strike within the last few ticks. */
    private static boolean justStruck(ServerPlayer player) {
        // A strike stamped at 500 swallows basic attacks on ticks 500 through 503.
        Long at = STRIKE_STARTED.get(player.getUUID());
        // Bounded on both sides so a stale stamp cannot keep cancelling combos.
        return at != null
                && player.level().getGameTime() >= at
                && player.level().getGameTime() - at <= STRIKE_GUARD_TICKS;
    }

    /**
     * Cancels basic attacks right after a strike, and turns a basic attack inside an
     * open window into the strike.
     */
    private static void onBasicAttack(yesman.epicfight.api.event.types.player.ComboAttackEvent event) {
        ServerPlayerPatch patch = event.getPlayerPatch();
        if (patch == null || patch.getOriginal() == null) {
            return;
        }
        ServerPlayer player = patch.getOriginal();
        // Just after a strike, basic attacks are swallowed.
        if (justStruck(player)) {
            event.cancel();
            return;
        }
        // With no open window the basic attack goes ahead untouched.
        if (!strikeOpen(player)) {
            return;
        }
        // The basic attack is replaced by the strike. The cast consumes the window, so only one
        // attack per spew is converted.
        event.cancel();
        castElementalStrike(patch);
    }

    // --- Elemental slash. --------------------------------------------------------

    /** Tick of the slash's morph. */
    private static final int SLASH_FIRE_TICKS = 11;

    private static void castElementalSlash(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        patch.playAnimationSynchronized(WeaponSkillAnimations.ELEMENTAL_SLASH, 0F);
        PortableErArts.morphAt(patch, Morphs.Skill.ELEMENTAL_SLASH, SLASH_FIRE_TICKS,
                1.0F, 75.0F, 1.8, 0.0);
    }

    // --- Lion's claw. ------------------------------------------------------------

    private static void castLionsClaw(ServerPlayerPatch patch) {
        patch.playAnimationSynchronized(WeaponSkillAnimations.LIONS_CLAW, 0F);
        // One late morph, placed at the animation's shatter point.
        PortableErArts.morphAt(patch, Morphs.Skill.LIONS_CLAW, 27, 1.4F,
                90.0F, 1.6, 0.0, WeaponSkillAnimations::shatterPoint);
    }

    // --- Sword dance. ------------------------------------------------------------

    private static void castSwordDance(ServerPlayerPatch patch) {
        patch.playAnimationSynchronized(WeaponSkillAnimations.SWORD_DANCE, 0F);
        // One morph for each of the dance's two swings.
        PortableErArts.morphAt(patch, Morphs.Skill.SWORD_DANCE, 16, 0.8F,
                -30.0F, 1.6, 0.0);
        // Same morph and settings as the first swing, only later.
        PortableErArts.morphAt(patch, Morphs.Skill.SWORD_DANCE, 25, 0.8F,
                -30.0F, 1.6, 0.0);
    }

    // --- Spinning slash: a second cast inside the window plays the follow-up. ---

    private static final int SPIN_CHAIN_TICKS = 20;

    /** Ticks a first spin leaves the follow-up window open for. */
    private static final int SPIN_WINDOW_TICKS = 60;

    private static final Map<UUID, Long> SPIN_WINDOW = new ConcurrentHashMap<>();

    /** Whether the player has an open spin or strike follow-up window. */
    public static boolean followUpPending(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        long now = player.level().getGameTime();
        Long spin = SPIN_WINDOW.get(player.getUUID());
        Long spew = SPEW_WINDOW.get(player.getUUID());
        // && binds tighter than ||, so either open window counts. Unlike strikeOpen, this leaves
        // expired entries in place.
        return spin != null && now <= spin || spew != null && now <= spew;
    }

    /**
     * Plays the second spin if the window from a first one is still open, otherwise
     * the first spin, which opens the window.
     */
    private static void castSpinningSlash(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        long now = player.level().getGameTime();
        // The window is taken out whether or not it is still open. An expired one falls through to
        // a fresh first spin, which opens a new window.
        Long until = SPIN_WINDOW.remove(player.getUUID());
        if (until != null && now <= until) {
            patch.playAnimationSynchronized(WeaponSkillAnimations.SPINNING_SLASH_2, 0F);
            PortableErArts.morphAt(patch, Morphs.Skill.SPINNING_SLASH_2,
                    6, 0.7F, 80.0F, 1.6, 0.0);
            PortableErArts.morphAt(patch, Morphs.Skill.SPINNING_SLASH_2,
                    16, 0.9F, 90.0F, 1.6, 0.0);
            return;
        }

        patch.playAnimationSynchronized(WeaponSkillAnimations.SPINNING_SLASH_1, 0F);
        PortableErArts.morphAt(patch, Morphs.Skill.SPINNING_SLASH_1, 11, 0.9F,
                90.0F, 1.6, 0.0);
        // Counted from the first spin: one cast at 200 accepts the second spin through 260.
        SPIN_WINDOW.put(player.getUUID(), now + SPIN_WINDOW_TICKS);
    }

    /** Casts the second spin as the spell's follow-up, if the window is still open and the player can act. */
    private static void spellFollowUpSpin(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        Long until = SPIN_WINDOW.get(player.getUUID());
        // The window is checked here rather than left to castSpinningSlash, so a lapsed window
        // does not replay a first spin as the follow-up.
        if (patch == null || until == null || player.level().getGameTime() > until) {
            return;
        }
        if (patch.getEntityState().canUseSkill()) {
            castSpinningSlash(patch);
        }
    }

    /**
     * Set once the failure to reach ER's {@code ArtVariants#begin} has been logged, so it
     * is only logged once. The door is a soft dependency resolved by name; a missing class
     * or method degrades to doing nothing.
     */
    private static final AtomicBoolean BEGIN_WARNED = new AtomicBoolean();

    private static void beginSlot(LivingEntity caster, String slot) {
        // When that mod is absent, the reflective lookup is skipped entirely.
        if (caster == null || !ModList.get().isLoaded("er_animations")) {
            return;
        }
        try {
            Class<?> variants = Class.forName("com.er.combat.ArtVariants");
            Class<?> slots = Class.forName("com.er.combat.ArtVariants$ArtSlot");
            Object value;
            try {
                value = slots.getMethod("valueOf", String.class).invoke(null, slot);
            } catch (java.lang.reflect.InvocationTargetException unknown) {
                return; // No slot by that name: nothing to begin.
            }
            variants.getMethod("begin", LivingEntity.class, slots).invoke(null, caster, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // compareAndSet lets exactly one caller log, even when several fail at once.
            if (BEGIN_WARNED.compareAndSet(false, true)) {
                com.bk.arts.BKWeaponArts.LOGGER.error(
                        "[art-effect] could not reach ER's swing-begin door for {}", slot, e);
            }
        }
    }
}
