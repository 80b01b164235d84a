// Stand-in for JEI: VanillaTypes, only what the mod calls.
package mezz.jei.api.constants;

public class VanillaTypes {
}
