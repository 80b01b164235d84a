// Stand-in for Epic Fight: LivingEntityPatch, only what the mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

public class LivingEntityPatch<T> {
}
