// Stand-in for Epic Fight: CapabilityItem, what Epic Fight knows about an item (its weapon category, innate skill, motions).
package yesman.epicfight.world.capabilities.item;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Holds only the weapon category taken from the builder. The base answers are fixed: no collider
 * (null), the COMMON style, no innate skill, and an empty combo list and motion map, which
 * subclasses override. changeWeaponInnateSkill sets the weapon-innate slot's skill and sends the
 * sync packets only when that slot exists and its skill changes.
 */
public class CapabilityItem {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final CapabilityItem EMPTY = new CapabilityItem(new Builder());

    public enum WeaponCategories implements WeaponCategory {
        NOT_WEAPON, AXE, DAGGER, GREATSWORD, LONGSWORD, SPEAR, SWORD, TACHI, UCHIGATANA
    }

    public enum Styles implements Style {
        COMMON(true), ONE_HAND(true), TWO_HAND(false);

        private final boolean canUseOffhand;
        private final int id;

        Styles(boolean canUseOffhand) {
            this.canUseOffhand = canUseOffhand;
            this.id = Style.ENUM_MANAGER.assign(this);
        }

        @Override
        public boolean canUseOffhand() {
            return canUseOffhand;
        }

        @Override
        public int universalOrdinal() {
            return id;
        }
    }

    protected final WeaponCategory weaponCategory;

    protected CapabilityItem(Builder<?> builder) {
        this.weaponCategory = builder.category;
    }

    /** True for the capability of items Epic Fight does not know. */
    public boolean isEmpty() {
        return this == EMPTY;
    }

    public WeaponCategory getWeaponCategory() {
        return weaponCategory;
    }

    public Collider getWeaponCollider() {
        return null;
    }

    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        return Styles.COMMON;
    }

    public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
        return null;
    }

    public List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        return List.of();
    }

    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotionModifier(
            LivingEntityPatch<?> playerpatch, InteractionHand hand) {
        return Map.of();
    }

    /** Puts the held item's innate skill in the weapon-innate slot and tells the clients. */
    public void changeWeaponInnateSkill(ServerPlayerPatch playerpatch, ItemStack itemstack) {
        SkillContainer container = playerpatch.getSkill(SkillSlots.WEAPON_INNATE);
        if (container == null) return;
        Skill skill = getInnateSkill(playerpatch, itemstack);
        if (container.getSkill() != skill) {
            container.setSkill(skill);
            ServerPlayer player = playerpatch.getOriginal();
            EpicFightNetworkManager.sendToPlayer(container.createSyncPacketToLocalPlayer(), player);
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(container.createSyncPacketToRemotePlayer(), player);
        }
    }

    public static class Builder<B extends Builder<B>> {
        protected WeaponCategory category = WeaponCategories.NOT_WEAPON;

        @SuppressWarnings("unchecked")
        public B category(WeaponCategory category) {
            this.category = category;
            return (B) this;
        }

        public CapabilityItem build() {
            return new CapabilityItem(this);
        }
    }
}
