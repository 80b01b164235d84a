// Stand-in for Epic Fight: AnimationVariables, values an animator shares between the animations it plays.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class AnimationVariables {
    public static final class SharedKey<T> {
        private final Supplier<T> defaultValue;

        private SharedKey(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static <T> SharedKey<T> shared(Supplier<T> defaultValue) {
        return new SharedKey<>(defaultValue);
    }

    private final Map<SharedKey<?>, Object> shared = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getOrDefaultSharedVariable(SharedKey<T> key) {
        return (T) shared.computeIfAbsent(key, k -> key.defaultValue.get());
    }
}
