// Stand-in for Epic Fight: Collider, only what the mod calls.
package yesman.epicfight.api.collider;

public class Collider {
}
