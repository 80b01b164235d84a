// Stand-in for Epic Fight: TrailInfo, only what the mod calls.
package yesman.epicfight.api.client.animation.property;

public class TrailInfo {
}
