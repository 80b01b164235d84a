/*
 * Lets a weapon innate skill execute when Epic Fight's canExecute has returned false, provided the
 * skill is exactly the art stamped on the executor's main-hand item. Every check must pass to turn
 * the result into true. Any failed check leaves the original false in place, and an original true
 * is never touched.
 */
package com.bk.arts.mixin;

import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(WeaponInnateSkill.class)
public abstract class StampedArtExecutableMixin {
    @Inject(method = "canExecute",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void bk$allowStampedArt(SkillContainer container, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() || container == null) return;
        Skill self = (Skill) (Object) this;
        if (self.getRegistryName() == null) return;
        PlayerPatch<?> executor = container.getExecutor();
        if (executor == null || executor.getOriginal() == null) return;
        if (container.getSkill() != self) return;
        // The stamp is passed through PortableArts.redirect before it is compared with this
        // skill's registry name string.
        String stamped = PortableArts.redirect(ArtStamp.get(((Player) executor.getOriginal()).getMainHandItem()));
        if (!Objects.equals(stamped, self.getRegistryName().toString())) return;
        // The name must match, and the catalogue must also resolve it to this exact skill
        // instance. Locked own moves stay unexecutable even when stamped.
        if (ArtCatalogue.skill(stamped) != self || ArtCatalogue.isLockedOwnMove(self)) return;
        // Players riding a vehicle are excluded.
        if (((Player) executor.getOriginal()).getVehicle() != null) return;
        // The skill's own activation state and execute condition still apply. Only the earlier
        // refusal is overridden.
        if (self.isActivated(container) || !self.checkExecuteCondition(container)) return;
        cir.setReturnValue(true);
    }
}
