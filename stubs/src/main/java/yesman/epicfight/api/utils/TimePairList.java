// Stand-in for Epic Fight: TimePairList, a list of [begin, end] time windows.
package yesman.epicfight.api.utils;

public class TimePairList {
    private final float[] pairs;

    private TimePairList(float[] pairs) {
        this.pairs = pairs;
    }

    /** Takes begin, end, begin, end, ... */
    public static TimePairList create(float... pairs) {
        if (pairs.length % 2 != 0) throw new IllegalArgumentException("Time pairs need an even count");
        return new TimePairList(pairs.clone());
    }

    public boolean isTimeInPairs(float time) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (time >= pairs[i] && time <= pairs[i + 1]) return true;
        }
        return false;
    }

    public float maxTime() {
        float max = 0.0F;
        for (float t : pairs) max = Math.max(max, t);
        return max;
    }
}
