// Stand-in for Epic Fight: WeaponInnateSkill, only what the mod calls.
package yesman.epicfight.skill.weaponinnate;

public class WeaponInnateSkill {
    public static class Builder {
    }
}
