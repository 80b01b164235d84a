// Stand-in for Epic Fight: AnimationTrailParticle, only what the mod calls.
package yesman.epicfight.client.particle;

public class AnimationTrailParticle {
}
