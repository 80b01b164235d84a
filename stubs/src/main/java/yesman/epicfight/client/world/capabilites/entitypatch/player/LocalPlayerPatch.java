// Stand-in for Epic Fight: LocalPlayerPatch, only what the mod calls.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

public class LocalPlayerPatch {
}
