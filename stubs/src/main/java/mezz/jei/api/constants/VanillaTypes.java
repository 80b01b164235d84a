// Stand-in for JEI: the vanilla ingredient types.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    private VanillaTypes() {
    }

    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;
}
