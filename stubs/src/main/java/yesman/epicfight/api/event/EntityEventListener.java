// Stand-in for Epic Fight: EntityEventListener, only what the mod calls.
package yesman.epicfight.api.event;

public class EntityEventListener {
}
