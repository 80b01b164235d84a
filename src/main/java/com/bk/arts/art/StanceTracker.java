package com.bk.arts.art;

import com.bk.arts.network.StanceArtPacket;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Tracks players in a stance and applies a walk slowdown through a namespaced
 * movement-speed modifier that is safely replaced and removed.
 */
public final class StanceTracker {

    /**
     * Turned into a -0.4 ADD_MULTIPLIED_TOTAL modifier, which multiplies the final speed by 0.6; a
     * 0.1 speed becomes 0.06.
     */
    private static final double WALK_SPEED_FACTOR = 0.6; // ~60% move speed
    /**
     * applySlow and removeSlow must use this same id, or the slow could not be found again to
     * replace or remove.
     */
    private static final ResourceLocation SLOW_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_walk");

    /** Server: players currently in stance. Client: synced set. */
    private static final java.util.Set<java.util.UUID> IN_STANCE =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    private StanceTracker() {}

    public static boolean isInStance(LivingEntity entity) {
        return entity != null && IN_STANCE.contains(entity.getUUID());
    }

    /** Mirror an externally synced state (client side, from the sync packet). */
    public static void setClient(UUID player, boolean inStance) {
        if (inStance) {
            IN_STANCE.add(player);
        } else {
            IN_STANCE.remove(player);
        }
    }

    /**
     * Game time until which exit requests are queued rather than timed.
     */
    private static final java.util.Map<java.util.UUID, Long> ENTRY_LOCK_UNTIL =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Game time of the last completed exit; enter() refuses re-entry until REENTRY_WAIT_TICKS have
     * passed.
     */
    private static final java.util.Map<java.util.UUID, Long> EXITED_AT =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Exits requested during the entry lock, resolved by the tick handler once the lock expires.
     */
    private static final java.util.Set<java.util.UUID> PENDING_EXIT =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Game time at which the tick handler completes a requested exit.
     */
    private static final java.util.Map<java.util.UUID, Long> EXIT_LOCK_UNTIL =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static final long EXIT_LOCK_TICKS = 6L;

    /**
     * Left at tick 100: enter() is ignored at 103 and allowed from 104.
     */
    private static final long REENTRY_WAIT_TICKS = 4L;

    /**
     * All three lock queries also check stance state, so stale entries left in the maps read as
     * false.
     */
    public static boolean entryLocked(Player player) {
        Long until = ENTRY_LOCK_UNTIL.get(player.getUUID());
        return until != null && isInStance(player) && player.level().getGameTime() < until;
    }

    public static boolean exitLocked(Player player) {
        Long until = EXIT_LOCK_UNTIL.get(player.getUUID());
        return until != null && isInStance(player) && player.level().getGameTime() < until;
    }

    public static boolean exitSettling(Player player) {
        Long exited = EXITED_AT.get(player.getUUID());
        return exited != null && !isInStance(player) && player.level().getGameTime() - exited < REENTRY_WAIT_TICKS;
    }

    /** Enter stance unless it was just left; exits requested within lockTicks are deferred. */
    public static void enter(ServerPlayer player, long lockTicks) {
        Long exited = EXITED_AT.get(player.getUUID());
        if (exited != null && player.level().getGameTime() - exited < REENTRY_WAIT_TICKS) {
            return;
        }
        // This runs before the already-in-stance check, so entering again cancels a queued or
        // timed exit but does not extend the entry lock.
        PENDING_EXIT.remove(player.getUUID());
        EXIT_LOCK_UNTIL.remove(player.getUUID());
        // Sync and motion refresh happen only on a real transition into stance.
        if (!IN_STANCE.add(player.getUUID())) {
            return; // already in stance
        }
        ENTRY_LOCK_UNTIL.put(player.getUUID(), player.level().getGameTime() + lockTicks);
        StanceArtPacket.sync(player, true);
        refreshLivingMotions(player);
    }

    /** Players whose slow modifier is currently applied. */
    private static final java.util.Set<java.util.UUID> SLOWED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Request stance exit. Inside the entry lock the exit is queued and resolved by the
     * tick handler once the lock expires; otherwise it takes effect after a short exit lock.
     */
    public static void exit(Player player) {
        if (!IN_STANCE.contains(player.getUUID())) {
            return;
        }
        if (entryLocked(player)) {
            PENDING_EXIT.add(player.getUUID());
            return;
        }
        // putIfAbsent keeps the first deadline, so repeated exit requests cannot push the exit
        // back.
        EXIT_LOCK_UNTIL.putIfAbsent(player.getUUID(), player.level().getGameTime() + EXIT_LOCK_TICKS);
    }

    public static void forceExit(Player player) {
        // Returns early when not in stance, so a second call does not restamp EXITED_AT or send
        // another sync.
        if (!IN_STANCE.remove(player.getUUID())) {
            return;
        }
        PENDING_EXIT.remove(player.getUUID());
        EXIT_LOCK_UNTIL.remove(player.getUUID());
        removeSlow(player);
        // Starts the re-entry wait checked by enter() and exitSettling().
        EXITED_AT.put(player.getUUID(), player.level().getGameTime());
        if (player instanceof ServerPlayer serverPlayer) {
            StanceArtPacket.sync(serverPlayer, false);
            refreshLivingMotions(serverPlayer);
        }
    }


    /**
     * Entities without an Epic Fight patch are skipped. Living motions are recomputed because they
     * depend on stance state.
     */
    private static void refreshLivingMotions(ServerPlayer player) {
        var patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) {
            patch.modifyLivingMotionByCurrentItem();
        }
    }

    // Verifies each tick that a player in stance still holds a stance Art, and handles
    // queued and timed exits, the walk slowdown and sprint blocking.
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        // The server alone decides stance; clients only mirror it through setClient.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) {
            return;
        }
        if (!IN_STANCE.contains(player.getUUID())) {
            return;
        }
        com.bk.arts.art.WeaponArt current = com.bk.arts.art.WeaponArts.artOf(player);
        // A moon weapon in the main hand keeps the stance even when the art is not one of these.
        boolean holdsAStance = current == com.bk.arts.art.WeaponArt.STANCE
                || current == com.bk.arts.art.WeaponArt.STANCE_MOONLIGHT
                || current == com.bk.arts.art.WeaponArt.KATANA_STANCE
                || current == com.bk.arts.art.WeaponArt.KATANA_STANCE_MAGIC
                || current == com.bk.arts.art.WeaponArt.MOONKNIGHT_STANCE
                // Holding a moon weapon in the main hand also counts as being in stance.
                || com.bk.arts.art.WeaponArts.isMoonWeapon(player.getMainHandItem());
        boolean inWorld = !player.isSpectator() && !player.isDeadOrDying();
        if (!holdsAStance || !inWorld) {
            if (!holdsAStance && com.bk.arts.BKWeaponArts.LOGGER.isDebugEnabled()) {
                com.bk.arts.BKWeaponArts.LOGGER.debug(
                        "[stance] forced exit: artOf={} mainhand={} stamp={} offhandEmpty={}",
                        current, net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(
                                player.getMainHandItem().getItem()),
                        com.bk.arts.scroll.ArtStamp.get(player.getMainHandItem()),
                        player.getOffhandItem()
                                .isEmpty());
            }
            forceExit(player); // spectator/death as well
            return;
        }
        // While the entry lock still holds, the queued exit waits and the slowdown logic below
        // still runs.
        if (PENDING_EXIT.contains(player.getUUID())) {
            // An exit was queued during the entry lock; resolve it once the lock has expired.
            if (!entryLocked(player)) {
                forceExit(player);
                return;
            }
        }
        Long exitUntil = EXIT_LOCK_UNTIL.get(player.getUUID());
        // Requested at tick 100: EXIT_LOCK_TICKS of 6 gives 106, and the exit happens on the first
        // tick at or after 106.
        if (exitUntil != null && player.level().getGameTime() >= exitUntil) {
            forceExit(player);
            return;
        }
        boolean moon = com.bk.arts.art.WeaponArts.isMoonWeapon(player.getMainHandItem());
        if (moon) {
            // The moon stance is not slowed: any leftover slow must come off.
            if (SLOWED.contains(player.getUUID())) {
                removeSlow(player);
            }
        } else if (!entryLocked(player) && SLOWED.add(player.getUUID())) {
            applySlow(player);
        }
        // Only non-moon stances block sprinting.
        if (!moon && player.isSprinting()) {
            player.setSprinting(false);
        }
    }

    /** Clear all tracker state for a player on logout. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player == null) {
            return; // no player, nothing to reset
        }
        clearPlayerState(player);
    }

    /** Remove the slow modifier and every tracker entry for the player. */
    public static void clearPlayerState(net.minecraft.world.entity.player.Player player) {
        // The live movement modifier is an Attribute, not a tracker set: set membership must
        // never be the only key to cleanup, or a mismatch leaks the stance slow.
        removeSlow(player);
        var id = player.getUUID();
        IN_STANCE.remove(id);
        SLOWED.remove(id);
        ENTRY_LOCK_UNTIL.remove(id);
        EXIT_LOCK_UNTIL.remove(id);
        PENDING_EXIT.remove(id);
        EXITED_AT.remove(id);
    }

    /** Clear every tracker, e.g. when the client session ends. */
    public static void clearClientState() {
        // Only the sets are cleared here; movement modifiers are not touched.
        IN_STANCE.clear();
        SLOWED.clear();
        ENTRY_LOCK_UNTIL.clear();
        EXIT_LOCK_UNTIL.clear();
        PENDING_EXIT.clear();
        EXITED_AT.clear();
    }

    private static void applySlow(Player player) {
        AttributeInstance instance = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (instance == null) {
            return;
        }
        // The modifier is removed first because adding one whose id is already present throws.
        instance.removeModifier(SLOW_MODIFIER_ID);
        // -40% movement speed.
        instance.addTransientModifier(new AttributeModifier(
                SLOW_MODIFIER_ID, -(1.0 - WALK_SPEED_FACTOR),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeSlow(Player player) {
        // Membership is cleared even when the player has no movement-speed attribute.
        SLOWED.remove(player.getUUID());
        AttributeInstance instance = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (instance != null) {
            instance.removeModifier(SLOW_MODIFIER_ID);
        }
    }
}
