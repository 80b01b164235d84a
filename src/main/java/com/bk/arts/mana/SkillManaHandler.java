package com.bk.arts.mana;

import com.bk.arts.art.ArtSpeedTracker;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.client.ClientManaData;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.NativeArtAssignments;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.IdentifierProvider;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.api.event.types.player.SkillConsumeEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * Charges mana (and optionally stamina) for skill use by intercepting EpicFight's skill-consume
 * event, and gates basic attacks while the stance is active.
 *
 * The server pays authoritatively; the client predicts against its mirrored mana and refuses only
 * what it cannot afford.
 */
public final class SkillManaHandler {
    // Separate ids so each listener can be removed and re-registered on its own.
    private static final IdentifierProvider LISTENER_ID =
            IdentifierProvider.constant(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "skill_mana"));

    private SkillManaHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (patch == null) {
            return;
        }
        EntityEventListener listeners = patch.getEventListener();
        if (listeners == null) {
            return;
        }
        // Removing this id first keeps one listener when the same player joins a level again, such
        // as after a respawn or dimension change, instead of stacking copies that would each
        // charge.
        listeners.removeListenersBelongTo(LISTENER_ID);
        listeners.registerEvent(EpicFightEventHooks.Player.CONSUME_SKILL, SkillManaHandler::onSkillConsume, LISTENER_ID);

        // Basic-attack swings are gated separately while the stance is active.
        listeners.removeListenersBelongTo(SWING_BLOCK_ID);
        listeners.registerEvent(EpicFightEventHooks.Player.COMBO_ATTACK, SkillManaHandler::onBasicAttack, SWING_BLOCK_ID);
    }

    /**
     * Declared below its use; as a static final it is set at class initialisation, before any join
     * event can run.
     */
    private static final IdentifierProvider SWING_BLOCK_ID =
            IdentifierProvider.constant(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "stance_swing_block"));

    private static ServerPlayerPatch playerPatch(ComboAttackEvent event) {
        return event.getPlayerPatch();
    }

    /**
     * Cancels a basic-attack swing while in the stance with a moon weapon in hand, or while the
     * stance is entering, exiting or settling. Otherwise a swing in the stance costs stamina and
     * stance mana.
     */
    private static void onBasicAttack(ComboAttackEvent event) {
        if (playerPatch(event) == null) {
            return;
        }
        ServerPlayer player = playerPatch(event).getOriginal();
        if (player == null) {
            return;
        }
        // The lock and moon-weapon checks come before the creative check, so they cancel swings
        // for creative players too.
        if (StanceTracker.isInStance(player) && WeaponArts.isMoonWeapon(player.getMainHandItem())) {
            event.cancel();
            return;
        }
        if (StanceTracker.entryLocked(player) || StanceTracker.exitLocked(player)
                || StanceTracker.exitSettling(player)) {
            event.cancel();
            return;
        }
        if (player.isCreative() || !StanceTracker.isInStance(player)) {
            return;
        }
        ServerPlayerPatch patch = playerPatch(event);
        // Stamina of a swing, scaled by EpicFight's own modifiers.
        float cost = patch.getModifiedStaminaConsume(2.0F);
        // Stamina is checked before mana is taken, so a swing refused for stamina costs no mana.
        if (!patch.hasStamina(cost)) {
            event.cancel();
            return;
        }
        // If mana falls short, the action tick and stamina are left untouched.
        if (!ManaPools.tryConsume(player, OwnArtMana.stanceCost(player))) {
            player.displayClientMessage(Component.literal("Not enough mana."), true);
            event.cancel();
            return;
        }
        // Reset the action tick and take the swing's stamina.
        patch.resetActionTick();
        // Clamped at zero so the bar never goes negative.
        patch.setStamina(Math.max(0, patch.getStamina() - cost));
    }

    private static void onSkillConsume(SkillConsumeEvent event) {
        Skill skill = event.getSkill();
        Skill.Resource resource = event.getResourceType();
        if (skill == null || resource == null) {
            return;
        }

        // Basic swings are blocked while the stance is changing or a moon weapon is held in it,
        // and cost no skill resource otherwise while in the stance.
        Player statePlayer = playerPatch(event) == null ? null : playerPatch(event).getOriginal();
        if (statePlayer != null) {
            // A null registry name becomes "null", which matches none of the swing suffixes.
            String stanceSkillId = String.valueOf(skill.getRegistryName());
            boolean swing = stanceSkillId.endsWith(":basic_attack")
                    || stanceSkillId.endsWith(":combo_attacks")
                    || stanceSkillId.endsWith(":air_attack");
            if (swing && (StanceTracker.entryLocked(statePlayer)
                    || StanceTracker.exitLocked(statePlayer) || StanceTracker.exitSettling(statePlayer))) {
                event.cancel();
                return;
            }
            if (swing && StanceTracker.isInStance(statePlayer)
                    && WeaponArts.isMoonWeapon(statePlayer.getMainHandItem())) {
                event.cancel();
                return;
            }
            if (swing && StanceTracker.isInStance(statePlayer)) {
                // The stance charge for a swing is taken in onBasicAttack, so here its skill cost
                // is zeroed instead of charged twice.
                event.setAmount(0.0F);
                return;
            }
        }

        boolean weaponArt = skill.getCategory() == SkillCategories.WEAPON_INNATE;

        // Marked before any pricing; refuse clears this mark if the cast is turned down.
        if (playerPatch(event) != null && ArtCatalogue.isWeaponArt(skill)) {
            SkillSignal.mark(playerPatch(event).getOriginal());
        }
        if (weaponArt && playerPatch(event) != null) {
            ArtSpeedTracker.expectArt(playerPatch(event).getOriginal(), String.valueOf(skill.getRegistryName()), onForeignWeapon(skill, playerPatch(event)));
        }

        // Locked own moves keep the event unchanged, so EpicFight charges their usual resource and
        // no mana.
        if (weaponArt && ArtCatalogue.isLockedOwnMove(skill)) {
            return;
        }

        boolean ownMove = weaponArt && ArtCatalogue.isWeaponsOwnMove(skill) && SkillCostConfig.convertsWeaponsOwnMoves();

        // Priced: this mod's own skills, converted own moves, and skills whose currency the config converts.
        boolean oursToPrice = skill.getRegistryName() != null && "bks_weapon_arts".equals(skill.getRegistryName().getNamespace());
        if (!oursToPrice && !ownMove && !SkillCostConfig.convertsCurrency(resource.name())) {
            return;
        }

        String skillId = String.valueOf(skill.getRegistryName());
        // Managed arts ignore the deny-list.
        boolean managedArt = OwnArtManaRules.manages(skillId) || skill instanceof RosterArtSkill;
        if (!managedArt && SkillCostConfig.isDenied(skillId)) {
            return;
        }
        PlayerPatch<?> patch = playerPatch(event);
        if (patch == null) {
            return;
        }
        // Whether the skill's own resource could still pay; own moves never count as charged.
        boolean charged = !ownMove && hasOwnResource(patch, skill, resource, event.getAmount());
        // Precedence is roster art, then managed art, then converted own move, then the configured
        // price.
        float cost = skill instanceof RosterArtSkill roster
                ? roster.manaCost(patch)
                : managedArt
                ? OwnArtMana.cost(skillId, patch.getOriginal().getMainHandItem())
                : ownMove
                ? SkillCostConfig.ownMoveCost()
                : SkillCostConfig.costOf(skillId, event.getAmount(), cooldownSeconds(patch, skill, resource, event.getAmount()));
        // A managed art with a mana price is refused when mana falls short, even if it could pay otherwise.
        boolean mandatoryMana = managedArt && cost > 0.0F;
        // Only unmanaged skills get the discount. For example, a cost of 20 with a discount of
        // 0.25 becomes 15.
        boolean drawnFromArc = charged && !managedArt;
        if (drawnFromArc) {
            // Skills that can also pay with their own resource get a mana discount.
            cost *= 1.0F - SkillCostConfig.chargedDiscount();
        }
        // The configured stamina cost must be affordable before anything is charged.
        float stamina = SkillCostConfig.staminaCost();
        // Stamina is checked before mana, so a cast refused here costs neither.
        if (stamina > 0.0F && !patch.hasStamina(stamina)) {
            refuse(event);
            return;
        }
        // A discount of 1 or more lands here as well. On the client nothing is spent and only
        // settling applies.
        if (cost <= 0.0F) {
            // No mana to take, but the stamina is still spent, once per tick per skill.
            if (patch.getOriginal() instanceof ServerPlayer freePlayer && !alreadyPaidThisTick(freePlayer, skillId)) {
                spendStamina(patch, skill, stamina);
                markPaid(freePlayer, skillId);
            }
            // When charged, the event is left as is, so the skill still pays with its own
            // resource.
            if (!charged) {
                settle(event);
            }
            return;
        }
        if (patch.isLogicalClient()) {
            // Client prediction against the mirrored mana; the server decides.
            if (clientMana() < cost) {
                // A charged skill without mandatory mana may go ahead on its own resource even
                // when predicted mana falls short.
                if (!charged || mandatoryMana) {
                    refuse(event);
                }
            } else if (!charged) {
                settle(event);
            }
        } else if (patch.getOriginal() instanceof ServerPlayer serverPlayer) {
            // A skill resolving twice in one tick is charged once.
            if (alreadyPaidThisTick(serverPlayer, skillId)) {
                settle(event);
                return;
            }
            // On failure, a charged non-mandatory skill keeps its event and falls back to its own
            // resource.
            if (!ManaPools.tryConsume(serverPlayer, cost)) {
                if (!charged || mandatoryMana) {
                    refuse(event);
                }
                return;
            }
            // Stamina is spent only once mana has been taken.
            spendStamina(patch, skill, stamina);
            markPaid(serverPlayer, skillId);
            // A charged skill is not settled, so it pays the discounted mana and its own resource
            // together.
            if (!charged) {
                settle(event);
            }
        }
    }

    /**
     * Takes the ability's stamina cost from a server player's bar through the skill's container.
     */
    private static void spendStamina(PlayerPatch<?> patch, Skill skill, float amount) {
        // Clients and zero amounts spend nothing; the server applies the stamina.
        if (amount <= 0.0F || !(patch instanceof ServerPlayerPatch serverPatch)) {
            return;
        }
        patch.getSkillContainerFor(skill)
                .ifPresent(container -> Skill.Resource.STAMINA.consumer.consume(container, serverPatch, amount));
    }

    /**
     * The last skill paid for and the game tick it was paid in, so the same skill resolving twice
     * in one tick is charged only once.
     */
    private record Payment(String skillId, long tick) {
    }

    /**
     * Weak keys let an entry go once its player is collected. Each player keeps only their last
     * payment, so a different skill in the same tick replaces it.
     */
    private static final Map<ServerPlayer, Payment> LAST_PAID = new WeakHashMap<>();

    private static boolean alreadyPaidThisTick(ServerPlayer player, String skillId) {
        Payment last = LAST_PAID.get(player);
        // Another skill, or the same skill in a later tick, counts as unpaid.
        return last != null && last.tick() == player.level().getGameTime()
                && last.skillId().equals(skillId);
    }

    private static void markPaid(ServerPlayer player, String skillId) {
        LAST_PAID.put(player, new Payment(skillId, player.level().getGameTime()));
    }

    private static void refuse(SkillConsumeEvent event) {
        event.cancel();
        // The refused cast drops its pending art timing and its skill mark.
        if (playerPatch(event) != null) {
            ArtSpeedTracker.cancel(playerPatch(event).getOriginal());
            SkillSignal.clear(playerPatch(event).getOriginal());
        }
    }

    private static void settle(SkillConsumeEvent event) {
        // With resource NONE and amount zero, the skill's own resource is left untouched.
        event.setResourceType(Skill.Resource.NONE);
        event.setAmount(0.0F);
    }

    /**
     * Mirrored client mana for skill prediction, read through a nested class so the client-only
     * data class is only touched when this is called.
     */
    private static float clientMana() {
        return ClientManaAccess.read();
    }

    /**
     * The JVM loads this nested class on its first use, so ClientManaData is reached only from the
     * client branch.
     */
    private static final class ClientManaAccess {
        static float read() {
            return ClientManaData.display();
        }
    }

    /**
     * The cooldown this skill would start, in seconds, scaled by the charge count. Zero for any
     * other resource, or if it can't be read.
     */
    private static float cooldownSeconds(PlayerPatch<?> patch, Skill skill, Skill.Resource resource, float amount) {
        if (!"COOLDOWN".equals(resource.name())) {
            return 0.0F;
        }
        try {
            return patch.getSkillContainerFor(skill).map(container -> {
                float regen = skill.getCooldownRegenPerSecond(patch);
                float max = container.getMaxResource();
                // max / regen is the cooldown in seconds.
                return (regen <= 0 || max <= 0) ? 0.0F : (max / regen) * Math.max(1.0F, amount);
            }).orElse(0.0F);
        } catch (RuntimeException e) {
            return 0.0F;
        }
    }

    /**
     * Whether the art has native weapon classes and the held weapon's category is not one of them.
     */
    private static boolean onForeignWeapon(Skill skill, PlayerPatch<?> patch) {
        if (skill.getRegistryName() == null) {
            return false;
        }
        Set<String> nativeClasses = NativeArtAssignments.classesFor(
                skill.getRegistryName().toString());
        if (nativeClasses.isEmpty()) {
            return false;
        }
        WeaponCategory held =
                ArtCatalogue.categoryOf(patch.getOriginal().getMainHandItem());
        // Category names are upper-cased with the root locale to match the native class set. With
        // no category, the art is not foreign.
        return held != null && !nativeClasses.contains(held.toString().toUpperCase(Locale.ROOT));
    }

    /**
     * Whether the skill's own resource could cover this consumption right now.
     */
    private static boolean hasOwnResource(PlayerPatch<?> patch, Skill skill, Skill.Resource resource, float amount) {
        // A skill with no container has no own resource to draw on.
        return patch.getSkillContainerFor(skill)
                .map(container -> resource.predicate.canExecute(container, patch, amount))
                .orElse(false);
    }

    private static PlayerPatch<?> playerPatch(SkillConsumeEvent event) {
        return event.getEntityPatch() instanceof PlayerPatch<?> patch ? patch : null;
    }
}
