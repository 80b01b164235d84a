// Stand-in for JEI: IGuiHelper, only what the mod calls.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
