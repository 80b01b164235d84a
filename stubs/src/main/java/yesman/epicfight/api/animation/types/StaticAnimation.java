// Stand-in for Epic Fight: StaticAnimation, a registered animation with states, properties and timed events.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.StateSpectrum;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationParameters;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    /** Blend time of the constructors that take none. */
    public static final float DEFAULT_TRANSITION = 0.15F;

    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final AssetAccessor<? extends Armature> armature;
    protected final StateSpectrum stateSpectrum = new StateSpectrum();
    protected final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    protected final List<AnimationEvent.InTimeEvent> timeEvents = new ArrayList<>();

    public StaticAnimation(float transitionTime, boolean isRepeat, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                           AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat);
        this.accessor = accessor;
        this.armature = armature;
    }

    public StaticAnimation(boolean isRepeat, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                           AssetAccessor<? extends Armature> armature) {
        this(DEFAULT_TRANSITION, isRepeat, accessor, armature);
    }

    /** Reads the clip; no clip files ship, so the clip has no keyframes and the pose is identity. */
    public void loadAnimation() {
        this.animationClip = AnimationManager.getInstance().loadAnimationClip(this, AnimationManager.ClipLoader::loadClipForAnimation);
        if (this.animationClip != null) {
            this.animationClip.bakeKeyframes();
        } else {
            this.animationClip = new AnimationClip();
        }
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() {
        return accessor;
    }

    public AssetAccessor<? extends Armature> getArmature() {
        return armature;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return accessor == null ? null : accessor.registryName();
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return accessor;
    }

    public StateSpectrum.Blueprint newTimePair(float start, float end) {
        return stateSpectrum.newTimePair(start, end);
    }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) properties.get(property));
    }

    public StaticAnimation addEvents(AnimationEvent.InTimeEvent... events) {
        Collections.addAll(timeEvents, events);
        return this;
    }

    public StaticAnimation addEvents(StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> key, AnimationEvent.SimpleEvent... events) {
        List<AnimationEvent.SimpleEvent> list = new ArrayList<>(getProperty(key).orElse(List.of()));
        Collections.addAll(list, events);
        properties.put(key, list);
        return this;
    }

    @Override
    public float getTotalTime() {
        float clip = super.getTotalTime();
        return clip > 0.0F ? clip : authoredTime();
    }

    /** Without clip data the length is the latest time the animation's own definition names. */
    protected float authoredTime() {
        float max = stateSpectrum.maxTime();
        for (AnimationEvent.InTimeEvent e : timeEvents) max = Math.max(max, e.getTime());
        Object move = properties.get(ActionAnimationProperty.MOVE_TIME);
        if (move instanceof yesman.epicfight.api.utils.TimePairList list) max = Math.max(max, list.maxTime());
        return max;
    }

    @Override
    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        return stateSpectrum.stateAt(time);
    }

    @Override
    public void begin(LivingEntityPatch<?> entitypatch) {
        fireSimpleEvents(StaticAnimationProperty.ON_BEGIN_EVENTS, entitypatch, AnimationParameters.EMPTY);
    }

    @Override
    public void tick(LivingEntityPatch<?> entitypatch) {
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(null);
        fireTimeEvents(entitypatch, player.getPrevElapsedTime(), player.getElapsedTime());
    }

    @Override
    public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        fireSimpleEvents(StaticAnimationProperty.ON_END_EVENTS, entitypatch, new AnimationParameters(isEnd));
    }

    /** Fires the time events in (from, to]. */
    public void fireTimeEvents(LivingEntityPatch<?> entitypatch, float from, float to) {
        for (AnimationEvent.InTimeEvent e : List.copyOf(timeEvents)) {
            if (e.getTime() > from && e.getTime() <= to) e.execute(entitypatch, accessor, AnimationParameters.EMPTY);
        }
    }

    private void fireSimpleEvents(StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> key, LivingEntityPatch<?> entitypatch,
                                  AnimationParameters params) {
        for (AnimationEvent.SimpleEvent e : getProperty(key).orElse(List.of())) e.execute(entitypatch, accessor, params);
    }

    /** Fills the link: every joint blends from the start pose to this animation's first pose. */
    public void setLinkAnimation(AssetAccessor<? extends DynamicAnimation> fromAnimation, Pose startPose, boolean isOnSameLayer,
                                 float transitionTimeModifier, LivingEntityPatch<?> entitypatch, LinkAnimation dest) {
        float time = Math.max(0.0F, getTransitionTime() + transitionTimeModifier);
        dest.setNextAnimation(accessor, 0.0F, time);
        Pose target = getPoseByTime(entitypatch, 0.0F, 1.0F);
        Armature arm = armature == null ? null : armature.get();
        if (arm == null) return;
        for (Joint joint : arm.getJoints()) {
            String name = joint.getName();
            dest.getAnimationClip().addJointTransform(name, new TransformSheet(new Keyframe[] {
                    new Keyframe(0.0F, startPose.orElseEmpty(name).copy()),
                    new Keyframe(time, target.orElseEmpty(name).copy())}));
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
