// Stand-in for JEI: IRecipeCategoryRegistration, only what the mod calls.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
