package com.bk.arts.vfx.effect;

/**
 * An authored effect moved one step per server tick by {@link EffectTicker}.
 */
public interface TickingEffect {

    /** Advances the effect by one tick; true once it has spent itself and can be dropped. */
    boolean tick();
}
