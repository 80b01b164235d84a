// Stand-in for JEI: IJeiRuntime, only what the mod calls.
package mezz.jei.api.runtime;

public class IJeiRuntime {
}
