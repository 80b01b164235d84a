// Stand-in for JEI: IRecipeCategory, only what the mod calls.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
