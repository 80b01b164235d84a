/*
 * Turns a spell cast into weapon-art inputs and schedules the automatic release for held arts.
 * cast sends a press, or sends a release when a stance is already active. It records a Release
 * when the press started a new animation and the art has a non-zero delay. The per-player tick
 * cancels that release if the player, level, weapon stack, stamp, Epic Fight mode or animation
 * token changed, and fires ART_RELEASE once game time reaches due. Logout and server stop drop
 * pending entries.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@EventBusSubscriber(modid = "bks_weapon_arts")
public final class ArtSpellInputs {

    private ArtSpellInputs() {}

    /** Spell ids whose art is a stance toggle. */
    static boolean stance(String id) {
        return switch (id) {
            case "stance", "katana_stance", "moonknight_stance", "stance_moonlight",
                    "katana_stance_magic" -> true;
            default -> false;
        };
    }

    /** Ticks between the press and the automatic release; zero means no release is scheduled. */
    static int releaseDelay(String id) {
        return switch (id) {
            // Example: a ruinsgreatsword press at game time 1000 is due for release at 1022.
            case "ruinsgreatsword" -> 22;
            case "judgement_cut", "meenlance" -> 20;
            case "aetherialdusk" -> 10;
            default -> 0;
        };
    }

    /**
     * Snapshot of what the press was made with; the tick treats any difference from the current
     * player as a cancellation.
     */
    private record Release(ServerLevel level, ItemStack weapon, String art, long due,
                           com.bk.arts.vfx.effect.AnimationRelease.Token source) {}

    // Weak keys so stale player instances do not keep pending releases alive.
    private static final Map<ServerPlayer, Release> PENDING = new WeakHashMap<>();

    static void cast(ServerPlayer player, String id) {
        // A new cast always replaces any release still pending from the previous one.
        PENDING.remove(player);
        if (stance(id) && StanceTracker.isInStance(player)) {
            // Already in the stance: this cast releases it.
            WeaponArts.input(player, ArtInput.ART_RELEASE);
            return;
        }
        // A release is only scheduled when the press actually started a new animation.
        long generation = com.bk.arts.vfx.effect.AnimationRelease.generation(player);
        WeaponArts.input(player, ArtInput.ART_PRESS);
        int delay = releaseDelay(id);
        // The generation read before the press is compared with the one read after; an unchanged
        // value means the press started nothing, so no release is stored.
        if (delay > 0 && generation != com.bk.arts.vfx.effect.AnimationRelease.generation(player)) {
            com.bk.arts.vfx.effect.AnimationRelease.Token source =
                    com.bk.arts.vfx.effect.AnimationRelease.capture(player);
            // A token already cancelled at capture would make the tick drop the entry at once, so
            // it is not stored.
            if (!source.cancelled()) {
                PENDING.put(player, new Release(player.serverLevel(), player.getMainHandItem(),
                    com.bk.arts.scroll.ArtStamp.get(player.getMainHandItem()),
                    player.serverLevel().getGameTime() + delay, source));
            }
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Release pending = PENDING.get(player);
        if (pending == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(
                player, ServerPlayerPatch.class);
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()
                || player.serverLevel() != pending.level()
                || player.getMainHandItem() != pending.weapon()
                || !java.util.Objects.equals(pending.art(),
                com.bk.arts.scroll.ArtStamp.get(player.getMainHandItem()))
                || patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT
                || pending.source().cancelled()) {
            PENDING.remove(player); return;
        }
        // The release is still valid but not yet due, so it waits and is checked again next tick.
        if (player.serverLevel().getGameTime() < pending.due()) return;
        PENDING.remove(player);
        WeaponArts.input(player, ArtInput.ART_RELEASE);
    }

    @SubscribeEvent
    public static void logout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PENDING.remove(player);
    }
    @SubscribeEvent
    public static void stopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) { PENDING.clear(); }
}
