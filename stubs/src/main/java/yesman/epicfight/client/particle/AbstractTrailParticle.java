// Stand-in for Epic Fight: AbstractTrailParticle, only what the mod calls.
package yesman.epicfight.client.particle;

public class AbstractTrailParticle {
    public static class TrailEdge {
    }
}
