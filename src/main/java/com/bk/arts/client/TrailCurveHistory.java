package com.bk.arts.client;

import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class TrailCurveHistory {
    private TrailCurveHistory() {
    }

    /**
     * When fewer visible samples remain than needed, reseeds the invisible history with a copy of the
     * newest visible sample and clears the visible list.
     */
    public static <T> boolean repairShortHistory(List<T> visible, List<T> invisible, int interpolations,
                                                 UnaryOperator<T> copy) {
        // For example, 6 interpolations need 4 visible samples. Values of 0 or 1 still need 1.
        int needed = Math.max(1, interpolations / 2 + 1);
        // An empty visible list leaves both lists untouched.
        if (visible.isEmpty() || visible.size() >= needed) {
            return false;
        }
        T seed = Objects.requireNonNull(copy.apply(visible.get(visible.size() - 1)));
        invisible.clear();
        invisible.add(seed);
        visible.clear();
        return true;
    }
}
