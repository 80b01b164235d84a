// Stand-in for Epic Fight: StunType, only what the mod calls.
package yesman.epicfight.world.damagesource;

public class StunType {
}
