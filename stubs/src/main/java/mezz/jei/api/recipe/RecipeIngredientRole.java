// Stand-in for JEI: RecipeIngredientRole, only what the mod calls.
package mezz.jei.api.recipe;

public class RecipeIngredientRole {
}
