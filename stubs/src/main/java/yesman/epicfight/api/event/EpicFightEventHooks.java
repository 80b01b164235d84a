// Stand-in for Epic Fight: EpicFightEventHooks, only what the mod calls.
package yesman.epicfight.api.event;

public class EpicFightEventHooks {
    public static class Player {
    }
    public static class Registry {
    }
}
