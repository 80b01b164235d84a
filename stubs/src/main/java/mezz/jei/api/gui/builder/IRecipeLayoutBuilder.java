// Stand-in for JEI: IRecipeLayoutBuilder, only what the mod calls.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
