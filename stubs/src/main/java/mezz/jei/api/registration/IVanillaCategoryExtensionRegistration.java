// Stand-in for JEI: IVanillaCategoryExtensionRegistration, only what the mod calls.
package mezz.jei.api.registration;

public class IVanillaCategoryExtensionRegistration {
}
