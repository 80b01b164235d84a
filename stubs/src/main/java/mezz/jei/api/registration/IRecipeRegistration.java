// Stand-in for JEI: IRecipeRegistration, only what the mod calls.
package mezz.jei.api.registration;

public class IRecipeRegistration {
}
