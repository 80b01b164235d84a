// Stand-in for Epic Fight: the states an animation sets over time windows; the last window covering a time wins.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.EntityState.StateFactor;

public class StateSpectrum {
    private record Entry(float start, float end, StateFactor<?> factor, Object value) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public Blueprint newTimePair(float start, float end) {
        return new Blueprint(start, end);
    }

    public EntityState stateAt(float time) {
        Map<StateFactor<?>, Object> states = new HashMap<>();
        for (Entry e : entries) {
            if (time >= e.start && time < e.end) states.put(e.factor, e.value);
        }
        return new EntityState(states);
    }

    /** The latest finite window end. */
    public float maxTime() {
        float max = 0.0F;
        for (Entry e : entries) if (Float.isFinite(e.end)) max = Math.max(max, e.end);
        return max;
    }

    public class Blueprint {
        private final float start;
        private final float end;

        Blueprint(float start, float end) {
            this.start = start;
            this.end = end;
        }

        public <T> Blueprint addState(StateFactor<T> factor, T value) {
            entries.add(new Entry(start, end, factor, value));
            return this;
        }

        /** Drops every earlier window of this factor, then adds this one. */
        public <T> Blueprint addStateRemoveOld(StateFactor<T> factor, T value) {
            entries.removeIf(e -> e.factor == factor);
            return addState(factor, value);
        }
    }
}
