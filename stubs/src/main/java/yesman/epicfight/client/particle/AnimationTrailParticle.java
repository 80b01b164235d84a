// Stand-in for Epic Fight: AnimationTrailParticle, the trail of one animation's TRAIL_EFFECT entry, sampled from the blade each tick.
package yesman.epicfight.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationTrailParticle extends AbstractTrailParticle {
    protected final AssetAccessor<? extends StaticAnimation> animation;
    protected final List<TrailEdge> invisibleTrailEdges = new ArrayList<>();
    protected final LivingEntityPatch<?> livingOwner;
    protected final Joint joint;

    public AnimationTrailParticle(ClientLevel level, LivingEntityPatch<?> owner, Joint joint,
                                  AssetAccessor<? extends StaticAnimation> animation, TrailInfo trailInfo) {
        super(level, owner, trailInfo);
        this.livingOwner = owner;
        this.joint = joint;
        this.animation = animation;
    }

    /** While the owner plays this animation inside the trail's time window. */
    @Override
    protected boolean canCreateNextCurve() {
        AnimationPlayer player = livingOwner.getAnimator().getPlayerFor(null);
        if (player.isEnd() || player.getRealAnimation() != animation || player.getAnimation().get().isLinkAnimation()) return false;
        float time = player.getElapsedTime();
        return time >= trailInfo.startTime() && time <= trailInfo.endTime();
    }

    /** Once the owner no longer plays this animation, or it has passed the trail's end time. */
    @Override
    protected boolean isTrailOver() {
        AnimationPlayer player = livingOwner.getAnimator().getPlayerFor(null);
        return player.isEnd() || player.getRealAnimation() != animation || player.getElapsedTime() > trailInfo.endTime();
    }

    /** Samples the blade's start and end points (trail positions in the joint's space) as the next control edge,
     *  and fills the visible trail from the previous control edge to it in interpolateCount steps. */
    @Override
    protected void createNextCurve() {
        LivingEntity entity = livingOwner.getOriginal();
        if (joint == null) return;
        OpenMatrix4f world = OpenMatrix4f.createTranslation((float) entity.getX(), (float) entity.getY(), (float) entity.getZ())
                .rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(livingOwner.getModelMatrix(1.0F));
        OpenMatrix4f transform = livingOwner.getArmature().getBoundTransformFor(livingOwner.getAnimator().getPose(1.0F), joint).mulFront(world);
        Vec3 start = trailInfo.start() == null ? Vec3.ZERO : trailInfo.start();
        Vec3 end = trailInfo.end() == null ? Vec3.ZERO : trailInfo.end();
        TrailEdge next = new TrailEdge(OpenMatrix4f.transform(transform, start), OpenMatrix4f.transform(transform, end), trailInfo.trailLifetime());
        if (!invisibleTrailEdges.isEmpty()) {
            TrailEdge last = invisibleTrailEdges.get(invisibleTrailEdges.size() - 1);
            int steps = Math.max(1, trailInfo.interpolateCount());
            for (int i = 1; i <= steps; i++) {
                double f = (double) i / steps;
                trailEdges.add(new TrailEdge(last.start.lerp(next.start, f), last.end.lerp(next.end, f), trailInfo.trailLifetime()));
            }
            invisibleTrailEdges.clear();
        }
        invisibleTrailEdges.add(next);
    }
}
