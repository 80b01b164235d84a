/*
 * Subscribes to Epic Fight's weapon capability preset registry event with priority
 * Integer.MIN_VALUE and replaces every preset factory with one that builds the original and then,
 * for weapon builders, adds a STANCE style. That style is chosen while StanceTracker reports
 * stance; it gets a three-step combo and living-motion overrides drawn from a family-specific set,
 * or the generic set when the family is unknown or incomplete. The family comes from the preset
 * path matched against ArtConfig's category lists. The moonknight greatsword item also gets its
 * own pose overrides.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.mixin.WeaponBuilderAccessor;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Applies bks_weapon_arts weapon styles to Epic Fight presets during preset
 * registration, making that assignment part of each capability's initial build.
 */
public final class ArtPresetHooks {

    private ArtPresetHooks() {}

    public static void init() {
        // The string is the listener's id.
        EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET.registerEvent(
                ArtPresetHooks::onPresetRegistry, "bks_weapon_arts:stance_presets", Integer.MIN_VALUE);
    }

    private static void onPresetRegistry(WeaponCapabilityPresetRegistryEvent event) {
        // The event's type map is changed in place, so the wrapped factories replace the originals
        // for every later capability build.
        wrapAll(event.getTypeEntry());
    }

    /** Wraps every current preset. */
    public static void wrapAll(Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> presets) {
        for (Map.Entry<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> entry
                : presets.entrySet()) {
            var original = entry.getValue();
            var id = entry.getKey();
            // original and id are captured per entry, so each new factory delegates to its own
            // previous factory and keeps its own preset id.
            entry.setValue(item -> withStance(original.apply(item), id, item));
        }
    }

    /** Which art-bearing family the preset belongs to, per the configured category lists. */
    private static WeaponArts.StanceFamily familyOf(ResourceLocation preset) {
        if (preset == null) return null;
        // Only the path is used, uppercased: a preset "epicfight:longsword" becomes category
        // "LONGSWORD", and the namespace is ignored.
        String category = preset.getPath().toUpperCase(Locale.ROOT);
        // Arts are scanned in declaration order, and the first art that has a stance family and is
        // allowed for the category decides; with no match the result is null, and the generic set
        // is used.
        for (WeaponArt art : WeaponArt.values()) {
            WeaponArts.StanceFamily family = WeaponArts.familyOf(art);
            if (family != null && ArtConfig.allows(art, category)) return family;
        }
        return null;
    }

    /** A family's Stance motions; a null entry makes the set incomplete and the generic set is used. */
    private record StanceSet(
            AnimationManager.AnimationAccessor<ComboAttackAnimation> attack1,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> hold,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> walk,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> upperHold) {
        boolean complete() {
            return attack1 != null && hold != null && walk != null && upperHold != null;
        }
    }

    private static StanceSet setFor(WeaponArts.StanceFamily family) {
        // The generic set is built on every call and serves both a null family and an incomplete
        // family set.
        var generic = new StanceSet(ArtAnimations.STANCE_ATTACK1, ArtAnimations.STANCE_HOLD,
                ArtAnimations.STANCE_WALK, ArtAnimations.STANCE_HOLD_UPPER);
        if (family == null) return generic;
        var resolved = switch (family) {
            case GREATSWORD -> new StanceSet(ArtAnimations.GS_STANCE_ATTACK1, ArtAnimations.GS_STANCE_HOLD,
                    ArtAnimations.GS_STANCE_WALK, ArtAnimations.GS_STANCE_HOLD_UPPER);
            case KATANA -> new StanceSet(ArtAnimations.KATANA_STANCE_ATTACK1, ArtAnimations.KATANA_STANCE_HOLD,
                    ArtAnimations.KATANA_STANCE_WALK, ArtAnimations.KATANA_STANCE_HOLD_UPPER);
        };
        // If any of the four accessors is null, a warning is logged and the generic set is used
        // instead.
        if (resolved.complete()) return resolved;
        BKWeaponArts.LOGGER.warn("{} stance accessors unresolved (attack1={}, hold={}, walk={})"
                        + " -- generic stance used for this weapon", family,
                resolved.attack1() != null, resolved.hold() != null, resolved.walk() != null);
        return generic;
    }

    private static CapabilityItem.Builder<?> withStance(CapabilityItem.Builder<?> builder,
                                                        ResourceLocation preset,
                                                        Item item) {
        // Builders that are not weapon builders are returned unchanged, so no STANCE style is
        // added for them.
        if (builder instanceof WeaponCapability.Builder weapon) {
            var set = setFor(familyOf(preset));
            // The stance style is the weapon's style while its holder is in stance.
            var style = ((WeaponBuilderAccessor) weapon).bks_weapon_arts$styleProvider();
            weapon.styleProvider(patch -> StanceTracker.isInStance(patch.getOriginal()) ? ArtStyles.STANCE : style.apply(patch));
            // attack1 fills all three combo slots, so every step of the stance combo plays the
            // same animation.
            weapon.newStyleCombo(ArtStyles.STANCE,
                    set.attack1(), set.attack1(), set.attack1());
            // The stance-wide motion set: idle/kneel -> hold, walk/chase/run/sneak -> walk,
            // jump/fall/landing -> upper-body hold.
            motion(weapon, LivingMotions.IDLE, set.hold());
            motion(weapon, LivingMotions.WALK, set.walk());
            motion(weapon, LivingMotions.CHASE, set.walk());
            motion(weapon, LivingMotions.RUN, set.walk());
            motion(weapon, LivingMotions.JUMP, set.upperHold());
            motion(weapon, LivingMotions.FALL, set.upperHold());
            motion(weapon, LivingMotions.LANDING_RECOVERY, set.upperHold());
            motion(weapon, LivingMotions.KNEEL, set.hold());
            motion(weapon, LivingMotions.SNEAK, set.walk());
            // Applied after the family set, adding its own STANCE entries for the same motions on
            // that one item.
            moonknightPoses(weapon, item);
            return weapon;
        }
        return builder;
    }

    private static void moonknightPoses(WeaponCapability.Builder weapon, Item item) {
        // The item id is compared as the full string "namespace:path"; a null item or an
        // unregistered id skips the poses.
        var id = item == null ? null : BuiltInRegistries.ITEM.getKey(item);
        if (id == null || !"er_animations:moonknight_greatsword".equals(id.toString())) return;
        // Only these two accessors are checked because they are the only moon animations assigned
        // below.
        if (MoonAnimations.MOON_IDLE == null || MoonAnimations.MOON_WALK == null) {
            BKWeaponArts.LOGGER.warn("[moonknight] poses NOT wired: accessors unassigned at capability build");
            return;
        }
        motion(weapon, LivingMotions.IDLE, MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.WALK, MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.CHASE, MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.RUN, MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.SNEAK, MoonAnimations.MOON_WALK);
        motion(weapon, LivingMotions.JUMP, MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.FALL, MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.LANDING_RECOVERY, MoonAnimations.MOON_IDLE);
        motion(weapon, LivingMotions.KNEEL, MoonAnimations.MOON_IDLE);
    }

    /**
     * Every override is tied to ArtStyles.STANCE, so it applies only while the wrapped style
     * provider returns STANCE.
     */
    private static void motion(WeaponCapability.Builder weapon, LivingMotion motion,
                               AnimationManager.AnimationAccessor<? extends StaticAnimation> anim) {
        weapon.livingMotionModifier(ArtStyles.STANCE, motion, anim);
    }
}
