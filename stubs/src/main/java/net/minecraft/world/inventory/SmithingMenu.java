// Stand-in for Minecraft: the smithing table menu (template, base, addition -> result).
package net.minecraft.world.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

public class SmithingMenu extends ItemCombinerMenu {
    public static final int TEMPLATE_SLOT = 0;
    public static final int BASE_SLOT = 1;
    public static final int ADDITION_SLOT = 2;
    public static final int RESULT_SLOT = 3;

    private final Level level;
    private final RecipeManager recipes;
    @Nullable
    private RecipeHolder<SmithingRecipe> selectedRecipe;

    public SmithingMenu(int containerId, Player player, RecipeManager recipes) {
        super(containerId, player, 3);
        this.level = player.level();
        this.recipes = recipes;
    }

    private SmithingRecipeInput createRecipeInput() {
        return new SmithingRecipeInput(inputSlots.getItem(TEMPLATE_SLOT), inputSlots.getItem(BASE_SLOT),
                inputSlots.getItem(ADDITION_SLOT));
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return selectedRecipe != null && selectedRecipe.value().matches(createRecipeInput(), level);
    }

    /** Taking the result uses up one of each input. */
    @Override
    protected void onTake(Player player, ItemStack stack) {
        // Only shrinks the three inputs; in Minecraft, taking the result also runs the stack's
        // crafted-by hook, awards the used recipe and plays the smithing table sound.
        shrinkStackInSlot(TEMPLATE_SLOT);
        shrinkStackInSlot(BASE_SLOT);
        shrinkStackInSlot(ADDITION_SLOT);
    }

    private void shrinkStackInSlot(int index) {
        ItemStack stack = inputSlots.getItem(index);
        if (!stack.isEmpty()) {
            stack.shrink(1);
            inputSlots.setItem(index, stack.isEmpty() ? ItemStack.EMPTY : stack);
            inputSlots.setChanged();
        }
    }

    @Override
    public void createResult() {
        SmithingRecipeInput input = createRecipeInput();
        List<RecipeHolder<SmithingRecipe>> found = recipes.getRecipesFor(RecipeType.SMITHING, input, level);
        if (found.isEmpty()) {
            selectedRecipe = null;
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        selectedRecipe = found.get(0);
        resultSlots.setItem(0, selectedRecipe.value().assemble(input, level.registryAccess()));
    }
}
