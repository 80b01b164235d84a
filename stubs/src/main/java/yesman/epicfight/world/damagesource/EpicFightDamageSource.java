// Stand-in for Epic Fight: EpicFightDamageSource, only what the mod calls.
package yesman.epicfight.world.damagesource;

public class EpicFightDamageSource {
}
