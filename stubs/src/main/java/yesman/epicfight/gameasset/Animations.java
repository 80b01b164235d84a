// Stand-in for Epic Fight: Animations, the built-in animations and reusable properties the mod names.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    /** What an animator shows when nothing plays. */
    public static final StaticAnimation EMPTY_ANIMATION = AnimationManager.<StaticAnimation>createAccessor(
            ResourceLocation.fromNamespaceAndPath("epicfight", "empty"),
            accessor -> new StaticAnimation(0.0F, false, accessor, Armatures.BIPED)).get();

    public static final class ReusableSources {
        public static final AnimationProperty.PlaybackSpeedModifier CONSTANT_ONE =
                (self, entitypatch, speed, prevElapsedTime, elapsedTime) -> 1.0F;

        private ReusableSources() {
        }
    }

    private Animations() {
    }
}
