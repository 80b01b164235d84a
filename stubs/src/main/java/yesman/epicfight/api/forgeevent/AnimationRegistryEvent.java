// Stand-in for Epic Fight: AnimationRegistryEvent, only what the mod calls.
package yesman.epicfight.api.forgeevent;

public class AnimationRegistryEvent {
}
