package com.bk.arts.client;

import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.portable.BkWeaponSkills;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// Tracks, per player on the client, which size of spectral blade the piercer
/// animations show, and provides the matching spectral greatsword stacks.
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class PiercerBlade {
    /// Item property reading the blade size component (stages 0 to 3).
    public static final ResourceLocation BLADE_SIZE = ResourceLocation.fromNamespaceAndPath(
            "bks_weapon_arts", "blade_size");

    /**
     * Replaced whole each tick rather than mutated, so readers always see one tick's complete
     * result.
     */
    private static Map<Integer, Integer> stages = new HashMap<>();
    private static final Map<Integer, Integer> HELD = new HashMap<>();
    /**
     * One cached stack per stage, shared by every caller, so a change to one stack shows
     * everywhere.
     */
    private static final ItemStack[] STACKS = new ItemStack[4];

    private PiercerBlade() {
    }

    /// The spectral blade stack for the patch's entity at its current stage,
    /// EMPTY when it shows none. Stacks are cached per stage.
    public static ItemStack spectralFor(LivingEntityPatch<?> patch) {
        if (patch == null || patch.getOriginal() == null) return ItemStack.EMPTY;
        Integer stage = stages.get(patch.getOriginal().getId());
        return stage == null ? ItemStack.EMPTY : stack(stage);
    }

    private static ItemStack stack(int stage) {
        // The stage is clamped to 0 to 3; for example 5 gives 3 and -1 gives 0.
        int tier = Math.max(0, Math.min(3, stage));
        if (STACKS[tier] == null) {
            ItemStack stack = new ItemStack(ArtItems.SPECTRAL_GREATSWORD.get());
            stack.set(ArtDataComponents.BLADE_SIZE.get(), tier);
            STACKS[tier] = stack;
        }
        return STACKS[tier];
    }

    public static void registerProperties() {
        ItemPropertyFunction size = (stack, level, holder, seed) ->
                stack.getOrDefault(ArtDataComponents.BLADE_SIZE.get(), 0);
        ItemProperties.register(ArtItems.SPECTRAL_GREATSWORD.get(), BLADE_SIZE, size);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the level drops all stages and hold counters.
            if (!stages.isEmpty() || !HELD.isEmpty()) {
                stages = new HashMap<>();
                HELD.clear();
            }
            return;
        }
        // While paused, stages stay as they are and hold counters do not advance.
        if (mc.isPaused()) return;
        Map<Integer, Integer> next = new HashMap<>();
        for (var player : mc.level.players()) {
            var patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch == null) continue;
            var server = patch.getAnimator().getPlayerFor(null);
            // Players without a live, unfinished animation show no blade.
            if (server == null || server.isEnd()) continue;
            var animation = server.getRealAnimation();
            int id = player.getId();
            // while charging, the stage follows how many ticks the charge has been held
            if (animation != null && animation.equals(WeaponSkillAnimations.PIERCER_CHARGE)) {
                // The counter starts at 1 on the first charging tick and grows by one per unpaused
                // tick.
                int tick = HELD.merge(id, 1, Integer::sum);
                next.put(id, BkWeaponSkills.piercerStage(tick));
                continue;
            }
            int stage = WeaponSkillAnimations.piercerStageOf(animation);
            // A negative stage means the animation shows no blade.
            if (stage >= 0) next.put(id, stage);
        }
        // drop hold counters of players that no longer show a blade
        HELD.keySet().retainAll(next.keySet());
        // Players missing from next get EMPTY from spectralFor.
        stages = next;
    }
}
