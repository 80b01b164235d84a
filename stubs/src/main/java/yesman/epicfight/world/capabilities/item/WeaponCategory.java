// Stand-in for Epic Fight: WeaponCategory, only what the mod calls.
package yesman.epicfight.world.capabilities.item;

public class WeaponCategory {
}
