// Stand-in for JEI: ICraftingGridHelper, only what the mod calls.
package mezz.jei.api.gui.ingredient;

public class ICraftingGridHelper {
}
