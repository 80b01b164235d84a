/*
 * Client-side stance handling: on each movement input update, sprinting is turned off while the
 * player is in a stance, unless a moon weapon is in the main hand. Logging out clears the client
 * stance state.
 */
package com.bk.arts.client;

import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

public final class ArtClientEvents {
    private ArtClientEvents() {}

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!StanceTracker.isInStance(event.getEntity())) return;
        if (WeaponArts.isMoonWeapon(event.getEntity().getMainHandItem())) return;
        event.getEntity().setSprinting(false);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        StanceTracker.clearClientState();
    }
}
