// Stand-in for NeoForge: posted after the local player's movement input is read each client tick.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MovementInputUpdateEvent extends PlayerEvent {
    public MovementInputUpdateEvent(Player player) {
        super(player);
    }
}
