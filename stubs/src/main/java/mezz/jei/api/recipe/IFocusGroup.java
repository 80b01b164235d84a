// Stand-in for JEI: IFocusGroup, only what the mod calls.
package mezz.jei.api.recipe;

public class IFocusGroup {
}
