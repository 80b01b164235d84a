// Stand-in for Epic Fight: Animations, only what the mod calls.
package yesman.epicfight.gameasset;

public class Animations {
    public static class ReusableSources {
    }
}
