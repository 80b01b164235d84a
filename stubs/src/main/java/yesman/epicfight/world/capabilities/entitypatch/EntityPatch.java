// Stand-in for Epic Fight: EntityPatch, only what the mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

public class EntityPatch<T> {
}
