// Stand-in for Epic Fight: WeaponTypeReloadListener, only what the mod calls.
package yesman.epicfight.world.capabilities.item;

public class WeaponTypeReloadListener {
}
