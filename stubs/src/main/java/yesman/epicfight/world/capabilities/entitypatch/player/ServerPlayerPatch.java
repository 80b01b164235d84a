// Stand-in for Epic Fight: ServerPlayerPatch, only what the mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

public class ServerPlayerPatch {
}
