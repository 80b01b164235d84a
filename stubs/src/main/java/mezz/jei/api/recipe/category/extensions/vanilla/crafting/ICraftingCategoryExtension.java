// Stand-in for JEI: ICraftingCategoryExtension, only what the mod calls.
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

public interface ICraftingCategoryExtension<T> {
}
