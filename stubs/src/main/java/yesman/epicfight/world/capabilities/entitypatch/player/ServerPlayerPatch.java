// Stand-in for Epic Fight: ServerPlayerPatch, the server player's patch: weapon innate skill and basic attacks.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    private ItemStack lastMainHand;
    private int comboCounter;

    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** Re-reads the weapon's innate skill and motions when the main-hand stack changes. */
    @Override
    public void tick() {
        ItemStack held = original.getMainHandItem();
        if (held != lastMainHand) {
            lastMainHand = held;
            comboCounter = 0;
            EpicFightCapabilities.getItemStackCapability(held).changeWeaponInnateSkill(this, held);
            modifyLivingMotionByCurrentItem();
        }
        super.tick();
    }

    /** Host entry for a left click in Epic Fight mode: posts COMBO_ATTACK and, unless cancelled, plays the weapon's next combo. */
    public boolean basicAttack() {
        if (playerMode != PlayerMode.EPICFIGHT || !getEntityState().canBasicAttack()) return false;
        ComboAttackEvent event = new ComboAttackEvent(this);
        getEventListener().triggerEvents(EpicFightEventHooks.Player.COMBO_ATTACK, event);
        if (event.isCanceled()) return false;
        CapabilityItem item = EpicFightCapabilities.getItemStackCapability(original.getMainHandItem());
        List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> combo = item.getAutoAttackMotion(this);
        if (combo.isEmpty()) return false;
        playAnimationSynchronized(combo.get(comboCounter % combo.size()), 0.0F);
        comboCounter++;
        resetActionTick();
        return true;
    }
}
