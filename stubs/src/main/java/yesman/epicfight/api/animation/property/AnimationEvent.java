// Stand-in for Epic Fight: AnimationEvent, a callback an animation fires at a time or on begin/end, on one side.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent {
    public enum Side {
        CLIENT, SERVER, BOTH;

        public boolean matches(boolean clientSide) {
            return this == BOTH || (this == CLIENT) == clientSide;
        }
    }

    @FunctionalInterface
    public interface E0 {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, AnimationParameters params);
    }

    /** Same callback shape, used for events that receive parameters (e.g. whether the animation finished). */
    @FunctionalInterface
    public interface E1 extends E0 {
    }

    protected final E0 event;
    protected final Side side;

    protected AnimationEvent(E0 event, Side side) {
        this.event = event;
        this.side = side;
    }

    public Side getSide() {
        return side;
    }

    public void execute(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation,
                        AnimationParameters params) {
        if (side.matches(entitypatch.isLogicalClient())) {
            event.fire(entitypatch, animation, params);
        }
    }

    public static class InTimeEvent extends AnimationEvent {
        private final float time;

        protected InTimeEvent(float time, E0 event, Side side) {
            super(event, side);
            this.time = time;
        }

        public static InTimeEvent create(float time, E0 event, Side side) {
            return new InTimeEvent(time, event, side);
        }

        public float getTime() {
            return time;
        }
    }

    public static class SimpleEvent extends AnimationEvent {
        protected SimpleEvent(E0 event, Side side) {
            super(event, side);
        }

        public static SimpleEvent create(E0 event, Side side) {
            return new SimpleEvent(event, side);
        }
    }
}
