// Stand-in for Epic Fight: WeaponInnateSkill, a weapon's own special skill (the weapon-innate slot's kind).
package yesman.epicfight.skill.weaponinnate;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class WeaponInnateSkill extends Skill {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Builder<?> createWeaponInnateBuilder(Function<Builder<?>, ? extends WeaponInnateSkill> constructor) {
        return new Builder(constructor);
    }

    public WeaponInnateSkill(Builder<?> builder) {
        super(builder);
    }

    // Only the held weapon's own innate skill runs, and not while riding.
    @Override
    public boolean canExecute(SkillContainer container) {
        PlayerPatch<?> executor = container.getExecutor();
        if (executor == null) return false;
        Player player = (Player) executor.getOriginal();
        ItemStack held = player.getMainHandItem();
        return EpicFightCapabilities.getItemStackCapability(held).getInnateSkill(executor, held) == this
                && player.getVehicle() == null && super.canExecute(container);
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
