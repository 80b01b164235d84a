// Stand-in for JEI: the ingredients a recipe view is focused on.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
