// Stand-in for Epic Fight: Skill, only what the mod calls.
package yesman.epicfight.skill;

public class Skill {
    public static class ActivateType {
    }
    public static class Resource {
    }
}
