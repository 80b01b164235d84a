// Stand-in for Iron's Spellbooks: the player animation a spell plays while cast (none here).
package io.redspace.ironsspellbooks.api.util;

public final class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder();

    private AnimationHolder() {
    }

    public static AnimationHolder none() {
        return NONE;
    }
}
