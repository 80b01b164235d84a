// Stand-in for Epic Fight: WeaponCapability, a weapon's per-style combos, innate skills, living motions and collider.
package yesman.epicfight.world.capabilities.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Keeps per-style combos, innate-skill functions and living-motion maps from its builder, and
 * looks each up under the style that the style provider gives for the entity. A style with no
 * entry yields a null skill, an empty combo or an empty map. Living-motion modifiers are returned
 * only for the main hand, and the builder's default style is ONE_HAND.
 */
public class WeaponCapability extends CapabilityItem {
    private final Map<Style, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>>> autoAttackMotions;
    private final Map<Style, Function<ItemStack, Skill>> innateSkill;
    private final Map<Style, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> livingMotionModifiers;
    private final Function<LivingEntityPatch<?>, Style> styleProvider;
    private final Collider collider;

    protected WeaponCapability(Builder builder) {
        super(builder);
        this.autoAttackMotions = builder.autoAttackMotions;
        this.innateSkill = builder.innateSkill;
        this.livingMotionModifiers = builder.livingMotionModifiers;
        this.styleProvider = builder.styleProvider;
        this.collider = builder.collider;
    }

    @Override
    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        return styleProvider.apply(entitypatch);
    }

    @Override
    public Collider getWeaponCollider() {
        return collider;
    }

    @Override
    public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
        Function<ItemStack, Skill> provider = innateSkill.get(getStyle(playerpatch));
        return provider == null ? null : provider.apply(itemstack);
    }

    @Override
    public List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        return autoAttackMotions.getOrDefault(getStyle(playerpatch), List.of());
    }

    @Override
    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifier(
            LivingEntityPatch<?> playerpatch, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return Map.of();
        return livingMotionModifiers.getOrDefault(getStyle(playerpatch), Map.of());
    }

    public static class Builder extends CapabilityItem.Builder<Builder> {
        private final Map<Style, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>>> autoAttackMotions = new HashMap<>();
        private final Map<Style, Function<ItemStack, Skill>> innateSkill = new HashMap<>();
        private final Map<Style, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> livingMotionModifiers = new HashMap<>();
        Function<LivingEntityPatch<?>, Style> styleProvider = patch -> Styles.ONE_HAND;
        private Collider collider;

        @SafeVarargs
        public final Builder newStyleCombo(Style style, AnimationManager.AnimationAccessor<? extends StaticAnimation>... motions) {
            autoAttackMotions.put(style, new ArrayList<>(Arrays.asList(motions)));
            return this;
        }

        public Builder livingMotionModifier(Style style, LivingMotion motion, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
            livingMotionModifiers.computeIfAbsent(style, s -> new LinkedHashMap<>()).put(motion, animation);
            return this;
        }

        public Builder innateSkill(Style style, Function<ItemStack, Skill> skill) {
            innateSkill.put(style, skill);
            return this;
        }

        public Builder styleProvider(Function<LivingEntityPatch<?>, Style> styleProvider) {
            this.styleProvider = styleProvider;
            return this;
        }

        public Builder collider(Collider collider) {
            this.collider = collider;
            return this;
        }

        @Override
        public CapabilityItem build() {
            return new WeaponCapability(this);
        }
    }
}
