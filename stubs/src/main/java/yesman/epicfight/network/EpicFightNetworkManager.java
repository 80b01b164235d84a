// Stand-in for Epic Fight: EpicFightNetworkManager, only what the mod calls.
package yesman.epicfight.network;

public class EpicFightNetworkManager {
}
