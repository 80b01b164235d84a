// Stand-in for Epic Fight: PlayerPatch, only what the mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

public class PlayerPatch<T> {
    public static class PlayerMode {
    }
}
