// Stand-in for Epic Fight: WeaponInnateSkill, a weapon's own special skill (the weapon-innate slot's kind).
package yesman.epicfight.skill.weaponinnate;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;

public class WeaponInnateSkill extends Skill {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Builder<?> createWeaponInnateBuilder(Function<Builder<?>, ? extends WeaponInnateSkill> constructor) {
        return new Builder(constructor);
    }

    public WeaponInnateSkill(Builder<?> builder) {
        super(builder);
    }

    @Override
    public boolean canExecute(SkillContainer container) {
        return super.canExecute(container);
    }

    @Override
    public void executeOnServer(SkillContainer container, CompoundTag args) {
        super.executeOnServer(container, args);
    }

    public static class Builder<B extends Builder<B>> extends SkillBuilder<B> {
        private final Function<Builder<?>, ? extends WeaponInnateSkill> constructor;

        public Builder(Function<Builder<?>, ? extends WeaponInnateSkill> constructor) {
            this.constructor = constructor;
            setCategory(SkillCategories.WEAPON_INNATE);
            setResource(Skill.Resource.COOLDOWN);
        }

        public WeaponInnateSkill build(ResourceLocation id) {
            setRegistryName(id);
            return constructor.apply(this);
        }
    }
}
