// Stand-in for Epic Fight: Style, the type of a weapon style (Epic Fight's own styles and mods' styles).
package yesman.epicfight.world.capabilities.item;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface Style extends ExtendableEnum {
    ExtendableEnumManager<Style> ENUM_MANAGER = new ExtendableEnumManager<>();

    boolean canUseOffhand();
}
