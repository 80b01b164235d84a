// Stand-in for Epic Fight: EpicFightRegistries, only what the mod calls.
package yesman.epicfight.registry;

public class EpicFightRegistries {
    public static class Keys {
    }
}
