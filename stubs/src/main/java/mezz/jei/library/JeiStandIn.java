// Stand-in for JEI: its loader and runtime; runs plugins and keeps what they register.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class JeiStandIn implements IRecipeCategoryRegistration, IRecipeRegistration,
        IVanillaCategoryExtensionRegistration, IExtendableCraftingRecipeCategory, IJeiHelpers, IGuiHelper,
        IJeiRuntime, IIngredientManager {

    public static final IFocusGroup NO_FOCUS = new IFocusGroup() {};

    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Class<?>, ICraftingCategoryExtension<?>> craftingExtensions = new LinkedHashMap<>();
    private final List<ItemStack> itemStacks = new ArrayList<>();

    /** Host: runs the plugins' registration steps in JEI's order, then hands them the runtime. */
    public static JeiStandIn load(List<IModPlugin> plugins) {
        JeiStandIn jei = new JeiStandIn();
        // Only these three registration steps and onRuntimeAvailable are called here; JEI also
        // calls its other plugin hooks, such as registerItemSubtypes, registerGuiHandlers and
        // registerRecipeCatalysts, so those never run.
        for (IModPlugin p : plugins) p.registerCategories(jei);
        for (IModPlugin p : plugins) p.registerVanillaCategoryExtensions(jei);
        for (IModPlugin p : plugins) p.registerRecipes(jei);
        // One default stack per registered item; JEI builds its list from creative-tab contents,
        // so variants shown in tabs appear there but not here.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (!stack.isEmpty()) jei.itemStacks.add(stack);
        }
        for (IModPlugin p : plugins) p.onRuntimeAvailable(jei);
        return jei;
    }

    // --- registration -----------------------------------------------------------

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        Collections.addAll(categories, added);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(added);
    }

    @Override
    public IExtendableCraftingRecipeCategory getCraftingCategory() {
        return this;
    }

    @Override
    public <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension) {
        craftingExtensions.put(recipeClass, extension);
    }

    // --- what was registered ------------------------------------------------------

    public List<IRecipeCategory<?>> getCategories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    @Nullable
    public ICraftingCategoryExtension<?> getCraftingExtension(Class<?> recipeClass) {
        return craftingExtensions.get(recipeClass);
    }

    /** Lays out one recipe of a category, as JEI does when it shows it. */
    public static <T> Layout layout(IRecipeCategory<T> category, T recipe) {
        Layout layout = new Layout();
        category.setRecipe(layout, recipe, NO_FOCUS);
        return layout;
    }

    /** Lays out a crafting recipe through the extension registered for its class. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <R extends CraftingRecipe> Layout layoutCrafting(RecipeHolder<R> holder) {
        ICraftingCategoryExtension<R> extension =
                (ICraftingCategoryExtension<R>) craftingExtensions.get(holder.value().getClass());
        if (extension == null) return null;
        Layout layout = new Layout();
        extension.setRecipe(holder, layout, new GridHelper(), NO_FOCUS);
        return layout;
    }

    // --- helpers ------------------------------------------------------------------

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new Drawable(width, height, ItemStack.EMPTY);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new Drawable(16, 16, stack);
    }

    public record Drawable(int width, int height, ItemStack stack) implements IDrawable {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    // --- runtime ------------------------------------------------------------------

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
        // Only item stacks are listed here; any other type, such as fluids, gives an empty list,
        // where JEI returns its registered ingredients of that type.
        return type == VanillaTypes.ITEM_STACK ? (Collection<V>) Collections.unmodifiableList(itemStacks) : List.of();
    }

    /** Removes listed stacks equal in item and components to one given. */
    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        if (type != VanillaTypes.ITEM_STACK) return;
        for (V v : ingredients) {
            ItemStack gone = (ItemStack) v;
            itemStacks.removeIf(s -> s.getItem() == gone.getItem()
                    && Objects.equals(s.getComponentsPatch().entrySet(), gone.getComponentsPatch().entrySet()));
        }
    }

    // --- layouts ------------------------------------------------------------------

    /** The slots set for one recipe; readable by the host and tests. */
    public static final class Layout implements IRecipeLayoutBuilder {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        public List<Slot> getSlots() {
            return slots;
        }
    }

    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> stacks() {
            return stacks;
        }

        @Override
        public String toString() {
            return role + "@" + x + "," + y + stacks;
        }
    }

    /** JEI's crafting grid: 3x3 inputs of 18 px and one output to the right. */
    static final class GridHelper implements ICraftingGridHelper {
        @Override
        public List<IRecipeSlotBuilder> createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs,
                                                           int width, int height) {
            if (width <= 0 || height <= 0) {
                // Shapeless: the smallest square grid that holds every input.
                width = height = inputs.size() <= 1 ? 1 : inputs.size() <= 4 ? 2 : 3;
            }
            List<IRecipeSlotBuilder> slots = new ArrayList<>();
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    IRecipeSlotBuilder slot = builder.addSlot(RecipeIngredientRole.INPUT, x * 18 + 1, y * 18 + 1);
                    slots.add(slot);
                    // Inputs fill from the top-left corner here; JEI centres narrow or short
                    // recipes, so a 1x1 recipe sits in the middle slot there.
                    int index = x < width && y < height ? y * width + x : -1;
                    if (index >= 0 && index < inputs.size()) slot.addItemStacks(inputs.get(index));
                }
            }
            return slots;
        }

        @Override
        public IRecipeSlotBuilder createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs) {
            return builder.addSlot(RecipeIngredientRole.OUTPUT, 95, 19).addItemStacks(outputs);
        }
    }
}
