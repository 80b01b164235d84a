package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.Sfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Portable arts for the Epic Fight Nightfall weapons, driving Epic Fight's ServerPlayerPatch.
 *
 * <p>Each art is a one-shot skill whose press plays a Nightfall animation on the server; the charged
 * arts record when the charge began and pick their release animation by hold time. A missing
 * animation is logged once and the art simply does nothing.
 */
public final class PortableNightfallArts {

    private PortableNightfallArts() {}

    // Registered only when Nightfall is installed.
    static void build(PortableArts.Worker worker) {
        // When the mod is absent, nothing is built or linked, so none of these arts exist.
        if (!ModList.get().isLoaded("efn")) return;
        // Each weapon-bound art is linked to its Nightfall id, either replacing that skill or
        // attributed to the weapon.
        worker.build("bloodlust", b -> new PortableArtSkill(b, PortableNightfallArts::castBloodlust, efIcon("blade_rush")), oneShot());
        PortableArts.replaces("efn:bloodlust", "bloodlust");
        worker.build("judgement_cut", b -> new PortableArtSkill(b, PortableNightfallArts::castJudgementCharge, efIcon("dancing_edge")), oneShot());
        PortableArts.attributedTo("efn:yamato", "judgement_cut");
        worker.build("kusabimaru", b -> new PortableArtSkill(b, PortableNightfallArts::castAshina, efIcon("sweeping_edge")), oneShot());
        PortableArts.replaces("efn:kusabimaru", "kusabimaru");
        worker.build("ruinsgreatsword", b -> new PortableArtSkill(b, PortableNightfallArts::castDefianceCharge, efIcon("the_guillotine")), oneShot());
        PortableArts.replaces("efn:ruinsgreatsword", "ruinsgreatsword");
        worker.build("murasama", b -> new PortableArtSkill(b, PortableNightfallArts::castQuickDraw, efIcon("heartpiercer")), oneShot());
        PortableArts.replaces("efn:murasama", "murasama");
        worker.build("aetherialdusk", b -> new PortableArtSkill(b, PortableNightfallArts::castDuskLauncher, efIcon("evisceration")), oneShot());
        PortableArts.replaces("efn:aetherialdusk", "aetherialdusk");
        worker.build("meenlance", b -> new PortableArtSkill(b, PortableNightfallArts::castEmbersCharge, efIcon("steel_whirlwind")), oneShot());
        PortableArts.replaces("efn:meenlance", "meenlance");
        worker.build("murasama_storm", b -> new PortableArtSkill(b, PortableNightfallArts::castStormDraw, efIcon("blade_rush")), oneShot());
        PortableArts.attributedTo("efn:murasama", "murasama_storm");
    }

    /** Hotbar icon for an art; currently always the blank icon. */
    private static ResourceLocation efIcon(String path) {
        return PortableErArts.BLANK_ICON;
    }

    /** One-shot mode: fires on press and runs on a cooldown. */
    private static Consumer<SkillBuilder<?>> oneShot() {
        return builder -> {
            builder.setResource(Skill.Resource.COOLDOWN);
            builder.setActivateType(Skill.ActivateType.ONE_SHOT);
        };
    }

    // ======================================================================
    //  Bloodlust — applies Nightfall's bloodlust effect; for a short while
    //  afterwards generic damage to the player is cancelled (NO_BLOOD_PRICE).
    // ======================================================================

    private static void castBloodlust(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        playClip(patch, "efn:biped/nf_tachi/nf_tachi_bloodlust", 0.10f);
        Holder<MobEffect> buff = BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceLocation.fromNamespaceAndPath("efn", "bloodlust")).orElse(null);
        if (buff != null) {
            // The grace ends 45 ticks after the cast, 10 ticks past the 35-tick effect. It is
            // recorded only when the effect is registered, so without the effect the clip plays
            // and no damage is cancelled.
            NO_BLOOD_PRICE.put(player.getUUID(),
                    player.level().getGameTime() + 45L);
            // Amplifier 1, with the ambient, particle and icon flags off.
            player.addEffect(new MobEffectInstance(buff, BLOOD_DURATION, 1, false, false, false));
        }
    }

    /** Game tick until which generic damage to the player is cancelled. */
    private static final Map<UUID, Long> NO_BLOOD_PRICE = new HashMap<>();

    private static final int BLOOD_DURATION   = 35;  // 1.75 s
    /** Kusabimaru Ichimonji opener and its follow-up. */
    private static final String ICHIMONJI_1 = "efn:biped/sekiro/kusabimaru/ichimonji_1";
    private static final String ICHIMONJI_2 = "efn:biped/sekiro/kusabimaru/ichimonji_2";

    /** Cancel generic damage on a player still under the bloodlust grace; once up, end the grace. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Long grant = NO_BLOOD_PRICE.get(player.getUUID());
        if (grant == null) return;
        // The comparison is strict, so the grant tick itself still cancels. Expired entries are
        // removed only here, on the next hurt, or on logout or server stop.
        if (player.level().getGameTime() > grant) { NO_BLOOD_PRICE.remove(player.getUUID()); return; }
        // Only the GENERIC damage type is cancelled. Every other source passes even inside the
        // grace.
        if (event.getSource().is(DamageTypes.GENERIC)) event.setCanceled(true);
    }

    /** Registers this class's event handlers. */
    public static void registerEvents() {
        // Registering the class subscribes only its static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(PortableNightfallArts.class);
    }

    /** Clear all per-player state when the server shuts down. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // MISSING is not part of per-player state and survives this clear.
        NO_BLOOD_PRICE.clear();
        CHARGES.clear();
    }

    /** Drop any charge/bloodlust state a logging-out player still owns. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        NO_BLOOD_PRICE.remove(id);
        CHARGES.remove(id);
    }

    // ======================================================================
    //  Kusabimaru — Ashina arts, picked by what the player is doing.
    // ======================================================================

    private static void castAshina(ServerPlayerPatch patch) {
        ServerPlayer player = patch.getOriginal();
        // Continue the opening swing if it's already playing.
        if (clipPlaying(patch, ICHIMONJI_1)) {
            playClip(patch, ICHIMONJI_2, 0.05f);
        // Ichimonji: while sneaking.
        } else if (player.isShiftKeyDown()) {
            playClip(patch, ICHIMONJI_1, 0.05f);
        // Sakura dance: while airborne.
        } else if (!player.onGround()) {
            playClip(patch, SAKURA, 0.05f);
        // Shadow rush: while sprinting.
        } else if (player.isSprinting()) {
            playClip(patch, SHADOW_RUSH, 0.05f);
        // Dragon flash otherwise.
        } else {
            playClip(patch, SHADOW_STEP, 0.05f);
        }
    }

    // ======================================================================
    //  Murasama — the quick-draw dash, and the storm draw charge-through.
    // ======================================================================

    private static final String SAKURA      = "efn:biped/sekiro/kusabimaru/sakura_dance";
    private static final String SHADOW_RUSH = "efn:biped/sekiro/kusabimaru/shadow_rush";
    private static final String SHADOW_STEP = "efn:biped/sekiro/kusabimaru/dragon_flash";

    private static void castQuickDraw(ServerPlayerPatch patch) {
        playClip(patch, "efn:biped/hf_murasama/skill/hf_murasama_dash_y_sp", 0.05f);
    }

    /** Murasama Storm: the charge-through draw. */
    private static void castStormDraw(ServerPlayerPatch patch) {
        playClip(patch, "efn:biped/hf_murasama/skill/hf_murasama_y_charge_through", 0.05f);
    }

    // -- portable UI catalog (every Nightfall art) ------------------------------------------

    /** Every Nightfall art, for the art catalogs; the charged ones release on a timer. */
    public static List<PortableErArts.ArtEntry> allArts() {
        List<PortableErArts.ArtEntry> arts = new ArrayList<>();
        // Catalog timers give fixed hold times. Judgement cut at 20 gives a charged cut (over 13),
        // Defiance at 22 a full release, Dusk at 10 the finishing hit (8 or more), and Embers at
        // 20 tier 1 (14 to 47).
        arts.add(new PortableErArts.ArtEntry("bloodlust", "blood", PortableNightfallArts::castBloodlust));
        arts.add(new PortableErArts.ArtEntry("judgement_cut", "ender",
                p -> spellCharge(p, PortableNightfallArts::castJudgementCharge, 20)));
        arts.add(new PortableErArts.ArtEntry("kusabimaru", "evocation", PortableNightfallArts::castAshina));
        arts.add(new PortableErArts.ArtEntry("ruinsgreatsword", "fire",
                p -> spellCharge(p, PortableNightfallArts::castDefianceCharge, 22)));
        arts.add(new PortableErArts.ArtEntry("murasama", "lightning", PortableNightfallArts::castQuickDraw));
        arts.add(new PortableErArts.ArtEntry("aetherialdusk", "ender",
                p -> spellCharge(p, PortableNightfallArts::castDuskLauncher, 10)));
        arts.add(new PortableErArts.ArtEntry("meenlance", "fire",
                p -> spellCharge(p, PortableNightfallArts::castEmbersCharge, 20)));
        arts.add(new PortableErArts.ArtEntry("murasama_storm", "lightning", PortableNightfallArts::castStormDraw));
        return arts;
    }

    /** Spell-style open/close charge: begin the wind-up, then release after a held duration. */
    private static void spellCharge(ServerPlayerPatch patch, Consumer<ServerPlayerPatch> open, int ticks) {
        if (patch == null || patch.getOriginal() == null) return;
        ServerPlayer player = patch.getOriginal();
        // The charge is opened before the timer is scheduled, so CHARGES holds it by the time the
        // release runs.
        open.accept(patch);
        // The patch is looked up again when the timer fires. If there is none then, the open
        // charge stays in CHARGES until the next release, logout or server stop.
        ArtSequencer.run(player, ticks, () -> {
            ServerPlayerPatch fresh = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
            if (fresh != null) releaseCharge(fresh, player);
        });
    }

    // -- charge handling --------------------------------------------------------------------

    /** An open charge: which art, and the game tick it began. */
    private record Charge(String art, long start) {}

    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    private static final String JC_CHARGE = "efn:biped/yamato/dmcyamato_judgementcut_all";
    private static final String JC_QUICK = "efn:biped/yamato/dmcyamato_judgementcut";
    private static final String JC_JUST = "efn:biped/yamato/dmcyamato_judgementcut_just";
    private static final String JC_CHARGED = "efn:biped/yamato/dmcyamato_judgementcut_charge";
    /** Defiance: the charge clip, then a low or full release. */
    private static final String DEF_CHARGE = "efn:biped/ng_greatsword/ng_great_charge1ing";
    private static final String DEF_LOW = "efn:biped/ng_greatsword/ng_great_charge1min";
    private static final String DEF_FULL = "efn:biped/ng_greatsword/ng_great_charge1max";
    /** Dusk Launcher: the launch clip and its finishing hit. */
    private static final String DUSK_LAUNCH = "efn:biped/nf_dual/nf_dual_skill";
    private static final String DUSK_FINISH = "efn:biped/nf_dual/nf_dual_skill_hit";
    /** Kindled Embers: the charge clip, then a dud or one of three tiers by hold time. */
    private static final String MEEN_CHARGE = "efn:biped/nf_meen/nf_meen_charge_all";
    private static final String MEEN_DUD = "efn:biped/nf_meen/nf_meen_auto3";
    private static final String MEEN_TIER1 = "efn:biped/nf_meen/nf_meen_charge1";
    private static final String MEEN_TIER2 = "efn:biped/nf_meen/nf_meen_charge2";
    private static final String MEEN_TIER3 = "efn:biped/nf_meen/nf_meen_charge3";

    private static void castJudgementCharge(ServerPlayerPatch patch) {
        playClip(patch, JC_CHARGE, 0.05f);
        // One open charge per player: a new charge replaces any earlier one that was not released.
        CHARGES.put(patch.getOriginal().getUUID(),
                new Charge("jc", patch.getOriginal().level().getGameTime()));
    }

    private static void castDefianceCharge(ServerPlayerPatch patch) {
        playClip(patch, DEF_CHARGE, 0.05f);
        CHARGES.put(patch.getOriginal().getUUID(),
                new Charge("defiance", patch.getOriginal().level().getGameTime()));
    }

    private static void castDuskLauncher(ServerPlayerPatch patch) {
        // Open charge: the launch clip plays now; the finishing hit comes on release.
        playClip(patch, DUSK_LAUNCH, 0.05f);
        CHARGES.put(patch.getOriginal().getUUID(),
                new Charge("dusk", patch.getOriginal().level().getGameTime()));
    }

    private static void castEmbersCharge(ServerPlayerPatch patch) {
        // Open charge: the charge clip plays now; the tier is chosen on release.
        playClip(patch, MEEN_CHARGE, 0f);
        CHARGES.put(patch.getOriginal().getUUID(),
                new Charge("meen", patch.getOriginal().level().getGameTime()));
    }

    /** Resolve this player's open charge by hold time; false when there is none. */
    public static boolean releaseCharge(ServerPlayerPatch patch, ServerPlayer player) {
        Charge charge = CHARGES.remove(player.getUUID());
        if (charge == null) return false;
        // The entry is removed before anything else, so each charge resolves at most once, even
        // when it is dropped or the art string is unknown. Example: a charge begun at tick 1000
        // and released at 1020 gives held = 20.
        long held = player.level().getGameTime() - charge.start();
        switch (charge.art()) {
            case "jc" -> {
                // Held too long: the charge is dropped.
                if (held > 210L) return true;
                // Only while the charge clip is still playing. Up to 7 ticks → quick cut (costs 10%
                // stamina); 8-13 → "just" cut (refunds 50%); longer → charged cut (refunds 30%).
                if (!clipPlaying(patch, JC_CHARGE)) return true;
                String cut;
                float stamina = patch.getStamina(), max = patch.getMaxStamina();
                // Stamina stays clamped to [0, max]. With max 100 and stamina 40: a quick cut
                // leaves 30, a just cut 90 (40 + 50), a charged cut 70.
                if (held <= 7) { cut = JC_QUICK;   patch.setStamina(Math.max(0.0f, stamina - 0.10f * max)); }
                else if (held <= 13) { cut = JC_JUST;    patch.setStamina(Math.min(max, stamina + 0.50f * max)); }
                else { cut = JC_CHARGED; patch.setStamina(Math.min(max, stamina + 0.30f * max)); }
                playClip(patch, cut, 0.05f);
                SoundEvent release_sound = BuiltInRegistries.SOUND_EVENT.get(
                        ResourceLocation.fromNamespaceAndPath("efn", "judgementcut"));
                // The sound is skipped when it is not registered; the cut itself has already
                // played.
                if (release_sound != null)
                    Sfx.play(player.level(), player.blockPosition(), release_sound, SoundSource.PLAYERS, 0.6f, 1.0f);
            }
            case "defiance" -> {
                // Past 46 ticks the charge is dropped; under 20 ticks gives the low release.
                if (held > 46L) return true;
                if (!clipPlaying(patch, DEF_CHARGE)) return true;
                // Under 20 ticks gives the low release, and 20 to 46 gives the full one.
                playClip(patch, held < 20L ? DEF_LOW : DEF_FULL, 0.0f);
            }
            case "dusk" -> {
                // The finishing hit fires only after 8 ticks, while the launch clip still plays.
                if (held >= 8L
                        && clipPlaying(patch, DUSK_LAUNCH))
                    playClip(patch, DUSK_FINISH, 0.0f);
            }
            case "meen" -> {
                if (held > 75L) return true;
                if (!clipPlaying(patch, MEEN_CHARGE)) return true;
                // Tier = hold-time window.
                String tier;
                // Windows: 0 to 13 is the dud, 14 to 47 tier 1, 48 to 69 tier 2, and 70 to 75 tier
                // 3. Anything over 75 was already dropped.
                if (held <= 13L) tier = MEEN_DUD;
                else if (held < 48L) tier = MEEN_TIER1;
                else if (held < 70L) tier = MEEN_TIER2;
                else tier = MEEN_TIER3;
                // The dud uses its own transition value, separate from the three tiers.
                playClip(patch, tier, tier.equals(MEEN_DUD) ? -0.30f : -0.05f);
            }
            default -> {}
        }
        // True means a charge existed and was consumed, whether or not a clip played.
        return true;
    }

    // -- animation helpers: unknown keys are a no-op, and each missing key is logged once --------

    /** The animation, or null (with a one-time warning) when the key isn't registered. */
    private static AnimationManager.AnimationAccessor<? extends StaticAnimation> anim(String key) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> a = AnimationManager.byKey(key);
        // The set's add returns true only for a key's first miss, so each missing key warns once.
        // The set is never cleared, not even on server stop.
        if (a == null && MISSING.add(key))
            BKWeaponArts.LOGGER.warn("Epic Fight Nightfall has no animation '{}' — the art using it will not play. "
                    + "This usually means Nightfall renamed it in an update.", key);
        return a;
    }

    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();

    /** Plays a clip synchronised to clients; false when the key is absent. */
    private static boolean playClip(ServerPlayerPatch patch, String key, float in) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> a = anim(key);
        // A missing animation makes every art using it a no-op rather than an error.
        if (a == null) return false;
        patch.playAnimationSynchronized(a, in);
        return true;
    }

    /** True while `key` is live in the player's animator. */
    private static boolean clipPlaying(ServerPlayerPatch patch, String key) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> a = anim(key);
        // A missing key reads as not playing, so a charged release whose charge clip is missing is
        // consumed without a clip.
        return a != null && patch.getAnimator().getPlayer(a).isPresent();
    }

}
