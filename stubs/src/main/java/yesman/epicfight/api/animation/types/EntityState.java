// Stand-in for Epic Fight: EntityState, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class EntityState {
}
