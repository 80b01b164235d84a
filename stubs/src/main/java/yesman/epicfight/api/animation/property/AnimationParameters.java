// Stand-in for Epic Fight: the parameters an animation event is fired with (ON_END_EVENTS: first = finished).
package yesman.epicfight.api.animation.property;

public final class AnimationParameters {
    public static final AnimationParameters EMPTY = new AnimationParameters();

    private final Object[] values;

    public AnimationParameters(Object... values) {
        this.values = values;
    }

    public Object first() {
        return values.length > 0 ? values[0] : null;
    }

    public Object second() {
        return values.length > 1 ? values[1] : null;
    }
}
