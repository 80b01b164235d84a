// Stand-in for Epic Fight: ValueModifier, a change applied to a value (damage, stun).
package yesman.epicfight.api.utils.math;

public record ValueModifier(float adder, float multiplier, float setter) {
    public static ValueModifier multiplier(float value) {
        return new ValueModifier(0.0F, value, Float.NaN);
    }

    public float apply(float value) {
        return Float.isNaN(setter) ? (value + adder) * multiplier : setter;
    }
}
