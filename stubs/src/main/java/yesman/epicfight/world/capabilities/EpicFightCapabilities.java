// Stand-in for Epic Fight: EpicFightCapabilities, only what the mod calls.
package yesman.epicfight.world.capabilities;

public class EpicFightCapabilities {
}
