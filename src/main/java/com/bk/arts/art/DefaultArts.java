/*
 * Maps item registry ids to weapon art ids through one static HashMap filled in the static
 * initializer. family puts the base id and every suffixed variant, one puts a single id, and a
 * later put for the same key replaces the earlier art. forStack reads a stack's registry key in
 * lowercase and returns null for a null, empty or unmapped stack. Art ids are stored exactly as
 * given; some carry a namespace and some are bare names.
 */
package com.bk.arts.art;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// The built-in weapon-to-art table. Other mods can add entries through
// registerFamily / registerOne, both lowercase-keyed.
public final class DefaultArts {

    private DefaultArts() {
    }

    // Reforged variants of the same base share the family's art id: the family
    // registration expands over this suffix list once.
    private static final String[] REFORGES = {"", "_bloody", "_dark", "_fiery", "_frosty", "_holy", "_magic", "_occult", "_poisonous", "_raw", "_refined", "_sharp", "_glintstone", "_lightning", "_frenzy", "_velvet"};
    /**
     * Shared by the built-in entries and by registrations from other mods; keys are full lowercase
     * item ids.
     */
    private static final Map<String, String> BY_ITEM = new HashMap<>();

    static {
        // Namespace prefix shared by every built-in item id below.
        String ER = "er_animations:";
        // Weapon families, including their reforged variants.
        family(ER + "lordsworns_greatsword", "stomp");
        family(ER + "banished_knights_greatsword", "bks_weapon_arts:sword_dance");
        family(ER + "bastard_sword", "stance");
        family(ER + "claymore", "bks_weapon_arts:giant_hunt");
        family(ER + "executioners_greatsword", "bks_weapon_arts:flaming_strike");
        family(ER + "flamberge", "bks_weapon_arts:flaming_strike");
        family(ER + "forked_greatsword", "bks_weapon_arts:piercing_fang");
        family(ER + "gargoyles_greatsword", "bks_weapon_arts:vacuum_slash");
        family(ER + "astora_colossal_greatsword", "bks_weapon_arts:giant_hunt");
        family(ER + "cathedral_knight_colossal_greatsword", "bks_weapon_arts:wolf_assault");
        family(ER + "lothric_knight_colossal_greatsword", "bks_weapon_arts:storm_assault");
        family(ER + "troll_knights_colossal_sword", "bks_weapon_arts:ground_slam");
        family(ER + "watchdogs_colossal_greatsword", "bks_weapon_arts:lions_claw");
        family(ER + "zweihander", "bks_weapon_arts:storm_stomp");
        family(ER + "dismounter", "bks_weapon_arts:spinning_slash");
        family(ER + "bloodhounds_fang", "bks_weapon_arts:bloodhound_finesse");
        family(ER + "uchigatana", "katana_stance");
        family(ER + "long_sword", "bks_weapon_arts:impaling_thrust");
        family(ER + "lothric_knight_sword", "bks_weapon_arts:sacred_blade");
        family(ER + "crescent_moon_axe", "bks_weapon_arts:spinning_slash");
        family(ER + "greataxe", "bks_weapon_arts:ground_slam");
        family(ER + "brick_hammer", "stomp");
        // Some arts take their id from WeaponArt constants instead of literal strings.
        family(ER + "knights_greatsword", WeaponArt.WAY_OF_CRUCIBLE.id());
        family(ER + "hefty_scimitar", "bks_weapon_arts:spinning_slash");
        // Single items without reforged variants.
        one(ER + "dark_moon_greatsword", "bks_weapon_arts:white_light_charge");
        one(ER + "ordoviss_greatsword", "bks_weapon_arts:vortex");
        one(ER + "golden_order_greatsword", "bks_weapon_arts:establish_order");
        one(ER + "greatsword_of_solitude", "bks_weapon_arts:impaling_thrust");
        one(ER + "moonknight_greatsword", WeaponArt.MOONKNIGHT_STANCE.id());
        one(ER + "blasphemous_blade", "bks_weapon_arts:vacuum_slash");
        one(ER + "malikeths_black_blade", "bks_weapon_arts:destined_death");
        one(ER + "ancient_meteoric_ore_greatsword", "bks_weapon_arts:white_light_charge");
        one(ER + "radahns_greatsword", "bks_weapon_arts:lightspeed_slash");
        one(ER + "royal_greatsword", "bks_weapon_arts:wolf_assault");
        one(ER + "morgotts_cursed_sword", "bks_weapon_arts:cursed_blood_slice");
        one(ER + "impalers_greatsword", "bks_weapon_arts:messmer_assault");
        one(ER + "drake_lords_greatsword", "bks_weapon_arts:thundercloud_form");
        one(ER + "deaths_poker", "bks_weapon_arts:ghostflame_ignition");
        one(ER + "black_knife", "bks_weapon_arts:blade_of_death");
        one(ER + "hand_of_malenia", "bks_weapon_arts:waterfowl_dance");
    }

    // Assigns every reforged variant of an item family to one art in a single call.
    private static void family(String base, String artId) {
        // The empty first suffix registers the base id itself; claymore yields claymore,
        // claymore_bloody and so on, 16 keys in all.
        for (String reforge : REFORGES) BY_ITEM.put(base + reforge, artId);
    }

    private static void one(String id, String artId) {
        BY_ITEM.put(id, artId);
    }

    // Registration for other mods; ids are lowercased to match the lookup key.
    public static void registerFamily(String baseItemId, String artId) {
        // Only the item id is lowercased; the art id is stored as given.
        family(baseItemId.toLowerCase(Locale.ROOT), artId);
    }

    public static void registerOne(String itemId, String artId) {
        one(itemId.toLowerCase(Locale.ROOT), artId);
    }

    /**
     * Returns the mapped art id, or null when the stack is null or empty, has no registry key, or
     * has no entry.
     */
    public static String forStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The key's string form is namespace:path, lowercased to match the stored keys.
        return id == null ? null : BY_ITEM.get(id.toString().toLowerCase(Locale.ROOT));
    }
}
