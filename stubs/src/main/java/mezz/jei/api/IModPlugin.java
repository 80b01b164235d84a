// Stand-in for JEI: IModPlugin, only what the mod calls.
package mezz.jei.api;

public interface IModPlugin {
}
