package com.bk.arts.client;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.JointMaskEntry;

/**
 * Turns a stance hold clip into an upper-body layer: it plays on the composite layer over
 * the upper body only, so jumping, falling and landing keep their own legs while the arms hold
 * the stance. Client only.
 */
public final class UpperHoldLayer {

    private UpperHoldLayer() {}

    public static void apply(StaticAnimation anim) {
        anim.addProperty(ClientAnimationProperties.LAYER_TYPE, Layer.LayerType.COMPOSITE_LAYER);
        anim.addProperty(ClientAnimationProperties.JOINT_MASK,
                JointMaskEntry.builder().defaultMask(JointMaskEntry.BIPED_UPPER_JOINTS_WITH_ROOT).create());
    }
}
