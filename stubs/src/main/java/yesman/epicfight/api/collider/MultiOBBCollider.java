// Stand-in for Epic Fight: MultiOBBCollider, only what the mod calls.
package yesman.epicfight.api.collider;

public class MultiOBBCollider {
}
