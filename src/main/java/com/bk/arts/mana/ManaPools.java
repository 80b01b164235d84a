package com.bk.arts.mana;

import com.bk.arts.BKWeaponArts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * The one place that decides which mana pool the player pays: Iron's Spellbooks' pool when the mod
 * is loaded and its API is present, otherwise this mod's own {@link ArtsManaStore}. The two pools are
 * never mixed for one player.
 *
 * <p>If the Iron's bridge fails to link, it is disabled for the session: paid casts are refused,
 * never granted free.
 */
public final class ManaPools {
    private ManaPools() {}

    /**
     * Null means not yet checked. The first answer holds for the session, so a player never
     * switches pools mid-session.
     */
    private static Boolean ironsLoaded;
    /** Cleared once the Iron's bridge has failed; stays off for the rest of the session. */
    private static boolean bridgeAvailable = true;

    /** True when Iron's Spellbooks is loaded and its mana API is present; checked once and cached. */
    public static boolean ironsLoaded() {
        if (ironsLoaded == null) {
            // Reflection runs only when the mod is loaded.
            ironsLoaded = ModList.get().isLoaded("irons_spellbooks") && apiPresent();
        }
        return ironsLoaded;
    }

    /** Checks, by reflection, the Iron's members the bridge uses. */
    private static boolean apiPresent() {
        try {
            ClassLoader loader = ManaPools.class.getClassLoader();
            // Loaded without initialising, so the probe runs no Iron's code.
            var dataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData", false, loader);
            // getMethod needs the exact declared parameter type, here LivingEntity.
            dataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            dataClass.getMethod("getMana");
            dataClass.getMethod("setMana", float.class);
            Class.forName("io.redspace.ironsspellbooks.api.registry.AttributeRegistry", false, loader)
                    .getField("MAX_MANA");
            return true;
        } catch (ReflectiveOperationException | LinkageError drift) {
            BKWeaponArts.LOGGER.warn("[irons] mana API unavailable; using the ordinary art mana pool: {}", drift.toString());
            return false;
        }
    }

    /**
     * A failed probe routes players to the own pool. A failure after that only disables the
     * bridge, because switching pools mid-session would mix them.
     */
    private static void disable(LinkageError drift) {
        bridgeAvailable = false;
        BKWeaponArts.LOGGER.warn("[irons] mana bridge failed; paid magical casts are refused for this session: {}", drift.toString());
    }

    public static float mana(ServerPlayer player) {
        if (!ironsLoaded()) return ArtsManaStore.mana(player);
        // A disabled bridge reads as empty, matching the refusal in tryConsume.
        if (!bridgeAvailable) return 0;
        try {
            return IronsManaBridge.mana(player);
        } catch (LinkageError drift) { // NoClassDefFoundError is a LinkageError, and not an Exception
            disable(drift);
            return 0;
        }
    }

    public static float maxMana(Player player) {
        if (!ironsLoaded()) return ArtsManaStore.maxMana(player);
        if (!bridgeAvailable) return 0;
        try {
            return IronsManaBridge.maxMana(player);
        } catch (LinkageError drift) {
            disable(drift);
            return 0;
        }
    }

    public static boolean tryConsume(ServerPlayer player, float amount) {
        // Non-positive costs succeed without touching either pool, even when the bridge is
        // disabled.
        if (amount <= 0) return true;
        if (!ironsLoaded()) return ArtsManaStore.tryConsume(player, amount);
        if (!bridgeAvailable) return false; // disabled is disabled — it must never grant what it cannot read
        try {
            return IronsManaBridge.tryConsume(player, amount);
        } catch (LinkageError drift) {
            disable(drift);
            return false; // a spend we cannot make is refused
        }
    }

    public static void restore(ServerPlayer player, float amount) {
        // Non-positive amounts are ignored, so a restore can never drain a pool.
        if (amount <= 0) return;
        if (!ironsLoaded()) {
            ArtsManaStore.restore(player, amount);
            return;
        }
        if (!bridgeAvailable) return;
        try {
            IronsManaBridge.restore(player, amount);
        } catch (LinkageError drift) {
            disable(drift);
        }
    }
}
