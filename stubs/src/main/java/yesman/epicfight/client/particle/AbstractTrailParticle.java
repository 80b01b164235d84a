// Stand-in for Epic Fight: AbstractTrailParticle, a weapon trail: edges (blade start/end) that age out; draws nothing here.
package yesman.epicfight.client.particle;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public abstract class AbstractTrailParticle extends TextureSheetParticle {
    protected final EntityPatch<?> owner;
    protected final TrailInfo trailInfo;
    protected final List<TrailEdge> trailEdges = new ArrayList<>();

    protected AbstractTrailParticle(ClientLevel level, EntityPatch<?> owner, TrailInfo trailInfo) {
        super(level, owner.getOriginal().getX(), owner.getOriginal().getY(), owner.getOriginal().getZ());
        this.owner = owner;
        this.trailInfo = trailInfo;
        this.hasPhysics = false;
        this.lifetime = Math.max(1, trailInfo.trailLifetime());
        this.setColor(trailInfo.rCol(), trailInfo.gCol(), trailInfo.bCol());
    }

    public static class TrailEdge {
        public final Vec3 start;
        public final Vec3 end;
        public int lifetime;

        public TrailEdge(Vec3 start, Vec3 end, int lifetime) {
            this.start = start;
            this.end = end;
            this.lifetime = lifetime;
        }
    }

    protected abstract boolean canCreateNextCurve();

    protected abstract void createNextCurve();

    /** Whether no further edge can come (the trail's source is over). */
    protected abstract boolean isTrailOver();

    /** Ages the edges, adds the next one while the trail is live, and ends once its source is over and none is left. */
    @Override
    public void tick() {
        trailEdges.removeIf(edge -> --edge.lifetime < 0);
        if (canCreateNextCurve()) {
            createNextCurve();
        } else if (trailEdges.isEmpty() && isTrailOver()) {
            remove();
        }
    }

    public List<TrailEdge> getTrailEdges() {
        return trailEdges;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
