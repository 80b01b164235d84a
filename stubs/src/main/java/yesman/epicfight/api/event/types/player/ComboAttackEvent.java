// Stand-in for Epic Fight: ComboAttackEvent, a player's basic attack about to play; cancel to stop it.
package yesman.epicfight.api.event.types.player;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class ComboAttackEvent {
    private final ServerPlayerPatch playerpatch;
    private boolean canceled;

    public ComboAttackEvent(ServerPlayerPatch playerpatch) {
        this.playerpatch = playerpatch;
    }

    public ServerPlayerPatch getPlayerPatch() {
        return playerpatch;
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
