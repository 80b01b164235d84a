// Stand-in for Epic Fight: WeaponCategory, the class of a weapon (its toString is the category name).
package yesman.epicfight.world.capabilities.item;

public interface WeaponCategory {
    String name();
}
