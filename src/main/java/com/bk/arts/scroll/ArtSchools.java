package com.bk.arts.scroll;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.portable.ExtraArts;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.RosterArtSkills;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The school of each art, read from the art sources that name it and built
 * once on first use.
 */
public final class ArtSchools
{
    private ArtSchools () { }

    // -------- PUBLIC API ----------------------------------------------------

    /** The lowercase school of {@code artId}, or {@code null} when none is known
     *  or the id is null or blank. */
    public static String schoolOf (String artId)
    {
        if (artId == null || artId.isBlank()) return null;
        // The id is redirected first so an alias gets its target's school. It is lowercased to
        // match the keys that put stores.
        String key = PortableArts.redirect(artId).toLowerCase(Locale.ROOT);
        return lookup().get(key);
    }

    /** The school of a roster art, by the art's name. */
    public static String rosterSchool (String art)
    {
        // This takes the bare art name, not a full id. Any name not listed is "evocation". A null
        // art throws, as any switch on a null string does.
        return switch (art)
        {
            case "blade_of_death",
                 "destined_death"            -> "eldritch";

            case "cursed_blood_slice",
                 "flame_of_the_redmanes",
                 "magma_guillotine",
                 "flaming_strike",
                 "messmer_assault"           -> "fire";

            case "divine_beast_frost_stomp",
                 "ghostflame_ignition",
                 "wolf_assault"              -> "ice";

            case "thundercloud_form",
                 "white_light_charge"        -> "lightning";

            case "sacred_blade",
                 "lightspeed_slash",
                 "establish_order",
                 "wave_of_gold",
                 "crucible_wings",
                 "gold_breaker"              -> "holy";

            case "spinning_gravity_thrust"   -> "ender";

            default                         -> "evocation";
        };
    }

    /**
     * Double-checked lazy build. The volatile field lets the unlocked read see a fully built map,
     * and the lock makes build run once. The map is never changed after it is published.
     */
    private static Map<String, String> lookup ()
    {
        Map<String, String> cached = byArt;
        if (cached != null) return cached;
        synchronized (ArtSchools.class)
        {
            if (byArt != null) return byArt;
            byArt = build();
            return byArt;
        }
    }

    // -------- INTERNAL ------------------------------------------------------

    private static volatile Map<String, String> byArt;

    private static Map<String, String> build ()
    {
        Map<String, String> map = new HashMap<>();
        try
        {
            // Later sources overwrite earlier ones for the same id, so roster schools win over the
            // lists above them.
            for (PortableErArts.ArtEntry art : PortableErArts.allArts())
                put(map, art.id(), art.school());
            // Extra arts that are neither this mod's own nor Epic Fight's.
            for (PortableErArts.ArtEntry art : ExtraArts.all())
            {
                if (WeaponArt.byId(art.id()) == null
                    && !art.id().startsWith("epicfight.")) put(map, art.id(), art.school());
            }
            for (RosterArtSkills.Entry art : RosterArtSkills.all())
                put(map, art.id(), rosterSchool(art.art()));
        }
        catch (RuntimeException | LinkageError unread)
        {
            BKWeaponArts.LOGGER.warn(
                "Could not read art schools; scrolls will all draw plain", unread);
        }

        // These two are fire whatever the sources above said.
        put(map, "cursed_blood_slice", "fire");
        put(map, "flaming_strike",     "fire");
        return map;
    }

    /** Records the school under the bare id and the namespaced one. */
    private static void put (Map<String, String> map, String id, String deity)
    {
        // A blank school records nothing, so schoolOf returns null for that id. Example:
        // ("Wolf_Assault", "Ice") stores "wolf_assault" and "bks_weapon_arts:wolf_assault", both
        // mapped to "ice".
        if (id == null || deity == null || deity.isBlank()) return;
        String deityLower = deity.toLowerCase(Locale.ROOT);
        String idLower    = id.toLowerCase(Locale.ROOT);
        map.put(idLower, deityLower);
        map.put("bks_weapon_arts:" + idLower, deityLower);
    }
}
