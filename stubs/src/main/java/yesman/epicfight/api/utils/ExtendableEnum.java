// Stand-in for Epic Fight: ExtendableEnum, a constant of a type that mods extend with their own enum classes.
package yesman.epicfight.api.utils;

public interface ExtendableEnum {
    int universalOrdinal();
}
