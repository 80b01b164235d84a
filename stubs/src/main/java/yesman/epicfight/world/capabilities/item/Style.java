// Stand-in for Epic Fight: Style, the type of a weapon style (Epic Fight's own styles and mods' styles).
package yesman.epicfight.world.capabilities.item;

public interface Style {
}
