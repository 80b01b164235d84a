/*
 * Drives the mod's common mixins through play on a shared host and checks each effect from
 * outside: an art stamped on a weapon cast from the art key, the AnimationRelease generation
 * counter rising, the step height and pace of stomp clips, the moon poses for a stamped stance,
 * and a weapon preset registered late still reaching the arts hook. hold puts a stack in hand,
 * waits for any clip to end and refills mana, so every test casts from the same start. tapArtKey
 * presses for two ticks and then releases.
 */
package com.bk.arts.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.AnimationRelease;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener;

/** Each of the mod's common mixins, seen taking effect in a job (SmithingMenuMixin: the scroll tests). */
class MixinsTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /** Holds the stack, lets any running clip end and refills mana. */
    private static void hold(ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sixty ticks let a clip from an earlier test finish before mana is refilled.
        host.tick(60);
        ManaPools.restore(host.player, 100F);
    }

    private static void tapArtKey() {
        host.press(Game.artKey(host));
        host.tick(2);
        host.release(Game.artKey(host));
    }

    /** ArtSlotSyncMixin fills the slot; StampedArtExecutableMixin lets a skill that is not the weapon's own cast. */
    @Test
    void aStampedSkillIsPutInTheArtSlotAndCastFromTheArtKey() {
        hold(ArtStamp.stamped(Game.weapon("longsword"), "bks_weapon_arts:elemental_strike"));
        tapArtKey();
        // The longsword's own art is replaced: the clip is the greatsword spew that the stamped
        // elemental strike plays.
        assertEquals("biped/greatsword/biped_greatsword_weapon_art_elemental_spew", Game.playing(host.player));
    }

    @Test
    void animationReleaseCountsEachClipAnArtStarts() {
        hold(Game.weapon("longsword"));
        long before = AnimationRelease.generation(host.player);
        tapArtKey();
        // Only growth is checked, since earlier tests on the shared host have already advanced the
        // counter.
        assertTrue(AnimationRelease.generation(host.player) > before);
    }

    @Test
    void stompClipsStepHigherAndKeepTheirOwnPaceWhateverTheAttackSpeed() {
        hold(Game.weapon("longsword"));
        tapArtKey();
        // Checked four ticks in, while the first art's clip is still running.
        host.tick(4);
        assertTrue(host.player.maxUpStep() > 0.6F, "art step height");
        // A second tap; twenty ticks later the stomp clip should still be playing at its own pace
        // and not be cut short by an attack speed of 4.
        tapArtKey();
        host.tick(20);
        assertEquals("biped/arts/stomp_attack", Game.playing(host.player), "not sped up by attack speed 4");
    }

    @Test
    void moonknightStampTakesTheMoonPosesInStance() {
        hold(ArtStamp.stamped(Game.weapon("greatsword"), "moonknight_stance"));
        host.press(Game.artKey(host));
        host.tick(10);
        assertEquals("biped/moonknight/biped_rellana_idle", Game.playing(host.player));
        // The key is released only after the check, so the pose is read while the player is in
        // stance.
        host.release(Game.artKey(host));
    }

    @Test
    void presetWrapReachesAPresetReplacedAfterTheArtsHook() {
        // Registered at Integer.MIN_VALUE under another mod's name as a preset replaced after the
        // arts hook. It builds a greatsword capability with only a category and a two-hand style.
        EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET.registerEvent(event -> event.getTypeEntry().put(
                ResourceLocation.fromNamespaceAndPath("epicfight", "greatsword"),
                item -> new WeaponCapability.Builder().category(CapabilityItem.WeaponCategories.GREATSWORD)
                        .styleProvider(patch -> CapabilityItem.Styles.TWO_HAND)), "othermod:late", Integer.MIN_VALUE);
        // Reloads so the new preset is in place before the greatsword is held.
        WeaponTypeReloadListener.reload();
        hold(Game.weapon("greatsword"));
        host.press(Game.artKey(host));
        host.tick(10);
        // The stance hold clip shows that the arts wrapping still reached the replaced preset.
        assertEquals("biped/greatsword/greatsword_stance_hold", Game.playing(host.player));
        host.release(Game.artKey(host));
    }
}
