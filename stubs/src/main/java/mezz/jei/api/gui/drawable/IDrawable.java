// Stand-in for JEI: IDrawable, only what the mod calls.
package mezz.jei.api.gui.drawable;

public class IDrawable {
}
