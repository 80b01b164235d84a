package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.mana.OwnArtMana;
import com.bk.arts.portable.BkWeaponSkills;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.PortableNightfallArts;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.Morphs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

public final class WeaponArts {

    /** The stamina cost of a stance re-input while in stance. */
    public static final float STANCE_ATTACK_STAMINA = 2F;

    /** Delay in ticks before the fallback stomp shock lands. */
    private static final int STOMP_CONTACT_TICKS = 15;

    /** Flat mana cost of an art. */
    public static final float ART_MANA_COST = 10F;

    /** How long, in ticks, the Way of Crucible follow-up stays open after the down-slam. */
    private static final int CRUCIBLE_WINDOW_TICKS = 68;

    /** The katana entry animation's length in ticks (at least 3), or 3 while it is not resolvable. */
    private static long katanaEntryTicks() {
        var enter = ArtAnimations.KATANA_STANCE_ENTER;
        if (enter == null || enter.get() == null) {
            return 3L;
        }
        // The clip length is in seconds and the game runs 20 ticks a second, so it is rounded up
        // and floored at 3. For example, a 0.42 s clip gives 8.4, which becomes 9 ticks, and a 0.1
        // s clip gives 3.
        return Math.max(3L,
                (long) Math.ceil(enter.get().getTotalTime() * 20F));
    }

    private WeaponArts() {
    }

    /**
     * The {@link WeaponArt} the entity is able to cast: the one stamped onto the held
     * item, else the configured default for the weapon category, else null. An item's own
     * default stamp is checked with the item-bound rule, everything else with the weapon rule.
     */
    public static WeaponArt artOf(LivingEntity living) {
        if (living == null) {
            return null;
        }
        ItemStack held = living.getMainHandItem();
        WeaponCategory category = categoryOf(held);

        if (category == null) {
            return null;
        }
        String stampId = ArtStamp.get(held);
        WeaponArt stamped = ArtCatalogue.art(stampId);
        // When the stamped id is not a known art, this falls back to the category default, but the
        // fit rule below still looks at the stamp id.
        WeaponArt art = stamped != null
                ? stamped
                : ArtConfig.defaultArtFor(category.toString());

        if (art == null) {
            return null;
        }
        PlayerPatch<?> player = EpicFightCapabilities.getEntityPatch(living, PlayerPatch.class);
        // Only a stamp equal to this item's own default is judged by the item-bound rule; any
        // other stamp, or none, must fit the weapon.
        if (stampId != null && stampId.equals(DefaultArts.forStack(held))) {
            return art.fitsItemBound(player, held) ? art : null;
        }
        return art.fitsWeapon(player, held) ? art : null;
    }

    /** The held item's weapon category, or null for an empty hand or an uncategorised item. */
    private static WeaponCategory categoryOf(ItemStack held) {
        if (held == null || held.isEmpty()) {
            return null;
        }
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(held);

        return capability == null ? null : capability.getWeaponCategory();
    }

    /** The two stance weapon families (see stance()). */
    public enum StanceFamily {
        GREATSWORD,
        KATANA
    }

    /** The shared stance family of {@code art}, or {@code null} when it is not a stance. */
    public static StanceFamily familyOf(WeaponArt art) {
        if (art == null) {
            return null;
        }

        // This switch expression has no default, so a new WeaponArt constant will not compile
        // until it is given a family or null here.
        return switch (art) {
            case STANCE, STANCE_MOONLIGHT, MOONKNIGHT_STANCE -> StanceFamily.GREATSWORD;
            case KATANA_STANCE, KATANA_STANCE_MAGIC -> StanceFamily.KATANA;
            case STOMP, WAY_OF_CRUCIBLE, COLOSSUS_SLAYER -> null;
        };
    }

    /**
     * The single entry point for all art input: dispatches {@code input} to the held weapon's art,
     * with no movement keys held.
     */

    public static void input(final ServerPlayer player, final ArtInput input) {
        input(player, input, 0);
    }

    /**
     * As {@link #input(ServerPlayer, ArtInput)}, carrying the held movement keys as a
     * direction bit mask so directional moves steer by the keys held at the press
     * (see {@link ArtInputBuffer}).
     */

    public static void input(final ServerPlayer player, final ArtInput input, final int dirs) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Art input only acts in Epic Fight mode; vanilla mode ignores every press.
        if (patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) {
            return;
        }

        if (player.isSpectator()) {
            return;
        }

        // A roster skill that claims the input takes it ahead of every art, buffer and window
        // below.
        if (RosterArtSkill.handleInput(player, input)) {
            return;
        }

        // Left click casts the elemental strike, buffered while a basic attack is not yet possible.
        if (input == ArtInput.ATTACK_CLICK) {
            // Left click only acts while the strike window is open.
            if (!BkWeaponSkills.strikeOpen(player)) {
                return;
            }

            // The click is kept in the buffer rather than dropped while a basic attack cannot
            // start yet.
            if (!patch.getEntityState().canBasicAttack()) {
                ArtInputBuffer.hold(player, input, dirs, 45);
                return;
            }
            BkWeaponSkills.castElementalStrike(patch);
            return;
        }
        // A stomp follow-up with a queued payload beats every other use of the input, the
        // Moonknight stance included. Alt click counts as a non-right click, so it can still fire
        // it.
        if (input != ArtInput.ART_RELEASE && StompTracker.canFollowUp(player)
                && PortableErArts.hasPendingStomp(player.getUUID())) {
            stomp(patch, player, input == ArtInput.RIGHT_CLICK);
            return;
        }
        // This is read before any branch, so a release during an open window keeps its buffered
        // press.
        boolean followUp = followUpPending(player);
        if (input == ArtInput.ART_RELEASE) {
            if (!followUp) {
                ArtInputBuffer.clearPress(player);
            }
        } else if (!patch.getEntityState().canUseSkill()) {
            // A Moonknight click in stance goes to the dash chain instead, so it is replayed in
            // dash order.
            if ((input == ArtInput.RIGHT_CLICK || input == ArtInput.ALT_CLICK)
                    && StanceTracker.isInStance(player) && isMoonWeapon(player.getMainHandItem())) {
                MoonDashChain.holdClick(player, input, dirs);
            } else {
                ArtInputBuffer.hold(player, input, dirs, followUp ? 45 : 8);
            }
            return;
        }
        // A Moonknight weapon takes every input that gets this far, ahead of crucible windows,
        // stamped arts and released charges.
        if (isMoonWeapon(player.getMainHandItem())) {
            moonStance(patch, player, input, dirs);
            return;
        }
        if (input != ArtInput.ART_RELEASE && crucibleFollowUpOpen(player)) {
            crucibleFollowUp(patch, player);
            return;
        }

        // A stamped art is only cast on a press; a release or click falls through to the checks
        // below.
        if (input == ArtInput.ART_PRESS && castStampedArt(patch, player)) {
            return;
        }
        // The charge handlers are tried in this order, and the first one that reports a release
        // stops the rest.
        if (input == ArtInput.ART_RELEASE && (PortableNightfallArts.releaseCharge(patch, player)
                || PortableErArts.releaseCharge(patch, player)
                || BkWeaponSkills.releaseCharge(patch, player))) {
            return;
        }
        // An item stamped with a skill that is not an art casts nothing, even when its category
        // has a default art.
        if (carriesStampedSkill(player)) {
            return;
        }
        WeaponArt art = artOf(player);
        if (art == null) {
            return;
        }
        // This statement has no default, so an art not listed here silently does nothing.
        switch (art) {

            case STANCE, STANCE_MOONLIGHT,
                 KATANA_STANCE, KATANA_STANCE_MAGIC -> stance(player, input, art);
            case MOONKNIGHT_STANCE -> moonStance(patch, player, input, dirs);
            case STOMP -> {
                if (input != ArtInput.ART_RELEASE) {
                    stomp(patch, player, input == ArtInput.RIGHT_CLICK);
                }
            }

            case WAY_OF_CRUCIBLE -> crucible(patch, player, input);

            case COLOSSUS_SLAYER -> {
                if (input == ArtInput.ART_PRESS) {
                    colossusSlayer(patch, player);
                }
            }
        }
    }

    /**
     * Casts the skill in the art slot when the held item is stamped with that same skill.
     * Returns true when the cast was requested.
     */
    private static boolean castStampedArt(ServerPlayerPatch patch, ServerPlayer player) {
        String raw = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));

        if (raw == null) {
            return false;
        }
        SkillContainer container = patch.getSkill(ArtSkillSlot.ART);

        if (container == null || container.getSkill() == null) {
            return false;
        }
        // The redirected stamp must name the slot's skill exactly as a string before the catalogue
        // is consulted.
        if (container.getSkill().getRegistryName() == null
                || !raw.equals(container.getSkill().getRegistryName().toString())) {
            return false;
        }
        // The catalogue entry must be the very skill in the slot before requesting the cast.
        if (ArtCatalogue.skill(raw) != container.getSkill()) {
            return false;
        }
        container.requestCasting(patch, null);
        return true;
    }

    /**
     * Whether the held item carries a skill stamp that is not also an art; such an item
     * casts nothing through the art dispatch.
     */
    private static boolean carriesStampedSkill(ServerPlayer player) {
        String raw = PortableArts.redirect(ArtStamp.get(player.getMainHandItem()));

        return raw != null && ArtCatalogue.skill(raw) != null && ArtCatalogue.art(raw) == null;
    }

    /** Way of Crucible's follow-up window per player: UUID &rarr; the last game tick the rush may follow. */
    private static final Map<UUID, Long> CRUCIBLE_WINDOW = new ConcurrentHashMap<>();

    /** Animation key prefix of the Moonknight clips. */
    static final String MOON = "bks_weapon_arts:biped/moonknight/";
    private static final String MOON_U_CROSS = "bks_weapon_arts:biped/moonknight/biped_rellana_upward_cross";
    private static final String MOON_CROSS_DOWN = "bks_weapon_arts:biped/moonknight/biped_rellana_cross_down";
    private static final String MOON_DASH_L_STAB = "bks_weapon_arts:biped/moonknight/biped_dash_left_rellana_slice_stab";
    private static final String MOON_BASIC1 = "bks_weapon_arts:biped/moonknight/biped_rellana_basic1";
    private static final String MOON_SPIN = "bks_weapon_arts:biped/moonknight/biped_rellana_afterbasic_spin";
    private static final String MOON_DASH_R_SLASH = "bks_weapon_arts:biped/moonknight/biped_dash_right_rellana_slice_upper_slash";
    private static final String MOON_R_CROSS = "bks_weapon_arts:biped/moonknight/biped_rellana_right_upward_slash_cross";
    private static final String MOON_BACKSTEP = "bks_weapon_arts:biped/moonknight/biped_rellana__backstep_right_upward_slash";
    private static final String MOON_DASH_L_STEP = "bks_weapon_arts:biped/moonknight/biped_dash_left";
    private static final String MOON_DASH_R_STEP = "bks_weapon_arts:biped/moonknight/biped_dash_right";
    private static final String MOON_PREULT = "bks_weapon_arts:biped/moonknight/biped_rellana_preult";
    private static final String MOON_DEMISE = "bks_weapon_arts:biped/moonknight/biped_rellana_knights_demise";

    /** Way of Crucible: a grounded press plays the down-slam; a press inside its window plays the rush. */
    private static void crucible(final ServerPlayerPatch patch, final ServerPlayer player, final ArtInput input) {
        if (input == ArtInput.ART_RELEASE) {
            return;
        }
        if (crucibleFollowUpOpen(player)) {
            crucibleFollowUp(patch, player);
            return;
        }
        if (input != ArtInput.ART_PRESS) {
            return;
        }
        if (!player.onGround()) {
            return;
        }
        if (playCrucible(patch, player, CrucibleAnimations.CRUCIBLE_DOWNWARD)) {
            openCrucibleWindow(player);
        }
    }

    /** Whether any art follow-up window is open for the player. */
    public static boolean followUpPending(final ServerPlayer player) {
        return StompTracker.canFollowUp(player) || crucibleFollowUpOpen(player)
                || BkWeaponSkills.followUpPending(player);
    }

    private static void openCrucibleWindow(final ServerPlayer player) {
        // The window is inclusive. Opened at game time 1000, it ends at 1068, and a press at 1068
        // still follows up.
        CRUCIBLE_WINDOW.put(player.getUUID(), player.serverLevel().getGameTime() + CRUCIBLE_WINDOW_TICKS);
    }

    public static boolean crucibleFollowUpOpen(final ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Long until = CRUCIBLE_WINDOW.get(player.getUUID());
        return until != null && player.serverLevel().getGameTime() <= until;
    }

    public static void crucibleFollowUp(final ServerPlayerPatch patch, final ServerPlayer player) {
        // The window is consumed before the clip is tried, so a rush that fails for stamina or
        // mana still closes it.
        CRUCIBLE_WINDOW.remove(player.getUUID());
        playCrucible(patch, player, CrucibleAnimations.CRUCIBLE_RUSH);
    }

    /** Plays the down-slam without any cost and opens the follow-up window, when grounded. */
    public static void castCrucibleStrike(final ServerPlayerPatch patch) {
        if (patch == null || patch.getOriginal() == null || !patch.getOriginal().onGround()
                || CrucibleAnimations.CRUCIBLE_DOWNWARD == null) {
            return;
        }
        // This path skips playCrucible, so it charges neither stamina nor mana and does not check
        // them.
        patch.playAnimationSynchronized(CrucibleAnimations.CRUCIBLE_DOWNWARD, 0.0F);
        openCrucibleWindow(patch.getOriginal());
    }

    public static void spellFollowUpCrucible(final ServerPlayer player) {
        if (!crucibleFollowUpOpen(player)) {
            return;
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);

        if (patch != null) {
            crucibleFollowUp(patch, player);
        }
    }

    /** Plays a Crucible clip, paying stamina and mana unless creative. Returns whether it played. */
    private static boolean playCrucible(final ServerPlayerPatch patch, final ServerPlayer player,
            final AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
        if (clip == null) {
            return false;
        }
        boolean free = player.isCreative();
        // Stamina is only checked here, before mana, so a press short on stamina never spends
        // mana. It is deducted after the clip plays and clamped at zero.
        if (!free && !patch.hasStamina(STANCE_ATTACK_STAMINA)) {
            return false;
        }
        // Mana is spent before the clip plays. A missing clip was already rejected above, so the
        // cost is never paid for nothing.
        if (!free && !ManaPools.tryConsume(player, OwnArtMana.cost("way_of_crucible", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return false;
        }
        patch.playAnimationSynchronized(clip, 0.0F);
        if (!free) {
            patch.setStamina(Math.max(0.0F,
                    patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
        }
        return true;
    }

    private static void colossusSlayer(final ServerPlayerPatch patch, final ServerPlayer player) {
        AnimationManager.AnimationAccessor<AttackAnimation> strike =
                AnimationManager.byKey("er_animations:biped/greatsword/greatsword_colossus_slayer");
        if (strike == null) {
            return;
        }
        boolean free = player.isCreative();
        // The same order as playCrucible applies: check stamina, spend mana, play, then deduct
        // stamina.
        if (!free && !patch.hasStamina(STANCE_ATTACK_STAMINA)) {
            return;
        }
        if (!free && !ManaPools.tryConsume(player, OwnArtMana.cost("colossus_slayer", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return;
        }
        patch.playAnimationSynchronized(strike, 0.0F);
        if (!free) {
            patch.setStamina(Math.max(0.0F,
                    patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
        }
    }

    /** Whether the stack is the Moonknight greatsword or is stamped with the Moonknight stance. */
    public static boolean isMoonWeapon(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null && "er_animations:moonknight_greatsword".equals(id.toString())) {
            return true;
        }
        // A stack with no stamp does not match, because equalsIgnoreCase against null is false.
        return WeaponArt.MOONKNIGHT_STANCE.id().equalsIgnoreCase(ArtStamp.get(stack));
    }

    /** A Moonknight combo state: which move the next click may continue from. */
    private enum MoonMove {
        UPWARD_CROSS,
        LEFT1,
        LEFT2,
        RIGHT1,
        RIGHT2,
        PREULT;
    }

    /** Each player's Moonknight combo state. Cleared whenever the stance opens or shuts. */
    private static final Map<UUID, MoonMove> MOON_COMBO = new ConcurrentHashMap<>();

    private static void moonStance(final ServerPlayerPatch patch, final ServerPlayer player,
            final ArtInput input, final int dirs) {
        switch (input) {
            case ART_PRESS -> {
                // Opening the stance needs the ground. Both the combo and the dash chain restart,
                // so no move continues from a previous stance.
                if (player.onGround()) {
                    MOON_COMBO.remove(player.getUUID());
                    MoonDashChain.clear(player);
                    StanceTracker.enter(player, 0L);
                }
            }

            case ART_RELEASE -> {
                MOON_COMBO.remove(player.getUUID());
                MoonDashChain.clear(player);
                StanceTracker.exit(player);
            }
            case RIGHT_CLICK, ALT_CLICK -> {
                if (!StanceTracker.isInStance(player)) {
                    return;
                }

                // a running dash move owns the buttons: hold the press for it
                if (MoonDashChain.locked(player)) {
                    MoonDashChain.holdClick(player, input, dirs);
                    return;
                }
                // Alt click alternates: the first plays the pre-ult and sets PREULT, and the next
                // plays Knight's Demise and clears the combo.
                MoonPick pick = input == ArtInput.ALT_CLICK
                        ? (MOON_COMBO.get(player.getUUID()) == MoonMove.PREULT
                                ? new MoonPick(MOON_DEMISE, null, null)
                                : new MoonPick(MOON_PREULT, null, MoonMove.PREULT))
                        : moonMoveFor(MOON_COMBO.get(player.getUUID()), dirs);
                commitMoonMove(patch, player, pick);
            }
            default -> {
            }
        }
    }

    /** Play a Moonknight move or keep its combo state untouched when the clip cannot fire. */
    private static void commitMoonMove(final ServerPlayerPatch patch, final ServerPlayer player,
            final MoonPick pick) {
        // The combo state moves only when the clip really played. A clip blocked by stamina, mana
        // or a lock keeps the old state, so the same click can be retried.
        if (playMoonMove(patch, player, pick)) {
            if (pick.next() == null) {
                MOON_COMBO.remove(player.getUUID());
            } else {
                MOON_COMBO.put(player.getUUID(), pick.next());
            }
        }
    }

    private static boolean playMoonMove(final ServerPlayerPatch patch, final ServerPlayer player,
            final MoonPick pick) {
        if (!StanceTracker.isInStance(player) || StanceTracker.exitLocked(player)) {
            return false;
        }
        AnimationManager.AnimationAccessor<StaticAnimation> animation = AnimationManager.byKey(pick.clip());
        if (animation == null) {
            BKWeaponArts.LOGGER.warn("moonknight clip did not resolve: {}", pick.clip());
            return false;
        }
        boolean free = player.isCreative();
        if (!free && !patch.hasStamina(STANCE_ATTACK_STAMINA)) {
            return false;
        }
        if (!free && !ManaPools.tryConsume(player,
                OwnArtMana.cost("moonknight_stance", player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            return false;
        }
        patch.playAnimationSynchronized(animation, 0.0F);
        if (!free) {
            patch.setStamina(Math.max(0.0F,
                    patch.getStamina() - patch.getModifiedStaminaConsume(STANCE_ATTACK_STAMINA)));
        }
        // The lock is set even when no clip is chained; only a chained clip is queued to play
        // after this one.
        MoonDashChain.lock(player, pick.clip(), pick.chained());
        if (pick.chained() != null) {
            MoonDashChain.queue(player, pick.clip(), pick.chained());
        }
        return true;
    }

    /** A Moonknight move: its clip, an optional chained clip, and the combo state that picks the next move. */
    record MoonPick(String clip, String chained, MoonMove next) {}

    /** The move for a click: continue the combo when the keys fit, else open a fresh one by direction. */
    private static MoonPick moonMoveFor(final MoonMove state, final int dirs) {
        // direction bits: 2 = back, 4 = left, 8 = right
        boolean left = (dirs & 4) != 0;
        boolean right = (dirs & 8) != 0;
        boolean back = (dirs & 2) != 0;
        boolean none = dirs == 0;
        if (state != null) {
            MoonPick follow = switch (state) {
                // The upward cross continues with no direction key held or with only keys outside
                // these three. The LEFT and RIGHT states also continue with no keys.
                case UPWARD_CROSS -> !left && !right && !back
                        ? new MoonPick(MOON_CROSS_DOWN, null, null)
                        : null;
                // For example, state LEFT1 with dirs 4 plays basic1 and moves to LEFT2. State
                // LEFT1 with dirs 8 has no follow-up and opens a fresh right dash.
                case LEFT1 -> left || none
                        ? new MoonPick(MOON_BASIC1, null, MoonMove.LEFT2)
                        : null;
                case LEFT2 -> left || none
                        ? new MoonPick(MOON_SPIN, null, null)
                        : null;
                case RIGHT1 -> right || none
                        ? new MoonPick(MOON_R_CROSS, null, MoonMove.RIGHT2)
                        : null;
                case RIGHT2 -> right || none
                        ? new MoonPick(MOON_CROSS_DOWN, null, null)
                        : null;
                // PREULT has no click follow-up, so a click after the pre-ult starts a fresh move
                // by direction.
                case PREULT -> null;
            };
            if (follow != null) {
                return follow;
            }
        }
        if (left) {
            return new MoonPick(MOON_DASH_L_STEP, MOON_DASH_L_STAB, MoonMove.LEFT1);
        }
        if (right) {
            return new MoonPick(MOON_DASH_R_STEP, MOON_DASH_R_SLASH, MoonMove.RIGHT1);
        }
        if (back) {
            return new MoonPick(MOON_BACKSTEP, null, null);
        }
        return new MoonPick(MOON_U_CROSS, null, MoonMove.UPWARD_CROSS);
    }

    /**
     * Stance: a grounded press opens it, the release closes it. Once open, a right click
     * plays the family's strike.
     */
    private static void stance(final ServerPlayer player, final ArtInput input, final WeaponArt art) {
        StanceFamily family = familyOf(art);

        switch (input) {
            case ART_PRESS -> {
                if (player.onGround()) {
                    // This is taken before enter, because enter may leave the stance shut or find
                    // it already open.
                    boolean wasInStance = StanceTracker.isInStance(player);
                    // Katana pays the entry clip's own runtime; Greatsword uses a fixed 6 ticks.
                    StanceTracker.enter(player, family == StanceFamily.KATANA ? katanaEntryTicks() : 6L);

                    // Katana plays its entry clip only on a real close->open transition.
                    if (family == StanceFamily.KATANA && !wasInStance
                            && StanceTracker.isInStance(player)) {
                        ServerPlayerPatch enterPatch = EpicFightCapabilities.getEntityPatch(
                                player, ServerPlayerPatch.class);

                        if (enterPatch != null) {
                            enterPatch.playAnimationSynchronized(
                                    ArtAnimations.KATANA_STANCE_ENTER, 0.0F);
                        }
                    }
                }
            }
            case ART_RELEASE -> StanceTracker.exit(player);
            case RIGHT_CLICK -> {
                // right-click in stance = the family's follow-up strike, stamina-costed.
                if (StanceTracker.entryLocked(player) || StanceTracker.exitLocked(player)) {
                    return;
                }

                if (!StanceTracker.isInStance(player)) {
                    return;
                }
                ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
                boolean free = player.isCreative();

                // Creative skips both checks. Stamina is tested before mana, so a stamina-short
                // click spends no mana.
                if (patch == null || !free && (!patch.hasStamina(STANCE_ATTACK_STAMINA)
                        || !ManaPools.tryConsume(player, OwnArtMana.stanceCost(player)))) {
                    return; // dry stamina / dry mana — no swing
                }
                // Only the katana family gets the katana strike; every greatsword stance,
                // moonlight included, uses the greatsword clip.
                patch.playAnimationSynchronized(family == StanceFamily.KATANA
                                ? ArtAnimations.KATANA_STANCE_ATTACK2
                                : ArtAnimations.GS_STANCE_ATTACK2, 0.0F
                );

                if (!free) {
                    patch.setStamina(Math.max(0.0F, patch.getStamina() - patch.getModifiedStaminaConsume(
                            STANCE_ATTACK_STAMINA)));
                }
            }
            default -> {
            }
        }
    }

    /**
     * Starts a stomp outside the input dispatch: the base stomp when grounded, or the
     * follow-up when a stomp window is open.
     */

    public static void beginStomp(final ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);

        if (patch != null) {
            // With rightClick false, this always tries the base stomp or, if the window is open,
            // the follow-up.
            stomp(patch, player, false);
        }
    }

    /**
     * Casts the stomp follow-up; only acts while a prior stomp left its follow-up window open.
     */

    public static void spellFollowUpStomp(final ServerPlayer player) {
        if (player == null || !StompTracker.canFollowUp(player)) {
            return;
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);

        if (patch != null) {
            stomp(patch, player, false);
        }
    }

    private static void stomp(final ServerPlayerPatch patch, final ServerPlayer player, boolean rightClick) {
        // An open window makes this the follow-up; right click does nothing outside it.
        boolean windowOpen = StompTracker.canFollowUp(player);

        if (rightClick && !windowOpen) {
            return;
        }
        // The stomp has no creative exemption: stamina and mana are always checked and charged.
        float cost = WeaponArt.STOMP.staminaCost();

        // Stamina is checked before the ground and mana checks, so a failed stomp never spends
        // mana.
        if (!patch.hasStamina(cost)) {
            return;
        }

        // Only the base stomp needs the ground; the follow-up may fire in the air.
        if (!windowOpen && !player.onGround()) {
            return; // the base stomp is a ground slam
        }

        if (!ManaPools.tryConsume(player, OwnArtMana.cost("stomp", player))) {
            return; // dry mana
        }

        if (windowOpen) {
            // The window is closed before the clip plays, so a second input cannot take another
            // follow-up.
            StompTracker.closeFollowUp(player); // one follow-up per base stomp
            patch.playAnimationSynchronized(ArtAnimations.STOMP_ATTACK, 0.0F);
            // Throw the pending stomp payload if one is queued, else fall back to a bare shock.
            String ashEffect = PortableErArts.takePendingStomp(player.getUUID());

            if (ashEffect != null) {
                PortableErArts.throwStompPayload(patch, ashEffect);
            } else {
                PortableErArts.morphAt(patch, Morphs.Skill.STOMP, STOMP_CONTACT_TICKS, 0.5F, 90.0F, 1.8, 0.0);
            }
        } else {
            patch.playAnimationSynchronized(ArtAnimations.STOMP_BRACE, 0.0F);
            // A pending payload left from earlier must not ride this base stomp's follow-up.
            PortableErArts.clearPendingStomp(player.getUUID());
        }
        patch.setStamina(Math.max(0.0F, patch.getStamina() - patch.getModifiedStaminaConsume(cost)));
    }
}
