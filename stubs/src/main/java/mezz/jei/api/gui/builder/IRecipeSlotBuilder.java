// Stand-in for JEI: IRecipeSlotBuilder, only what the mod calls.
package mezz.jei.api.gui.builder;

public class IRecipeSlotBuilder {
}
