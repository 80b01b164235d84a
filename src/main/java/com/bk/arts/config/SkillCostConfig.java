package com.bk.arts.config;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the skills the arts are made of ({@code bks_weapon_arts-skills.toml}).
 *
 * <p>Skill and art ids are {@code namespace:path}; a bare path means this mod's namespace.
 * Matching is case-insensitive. Sections:
 * <ul>
 *   <li><b>exclusions</b>: ids hidden everywhere: no scroll, no spell, no cast.</li>
 *   <li><b>own_moves</b>: weapons' own signature moves, whether they get scrolls and what they cost.</li>
 *   <li><b>scrolls</b>: which weapon classes a scroll's art fits, and the XP a scroll trades for.</li>
 *   <li><b>mana</b>: how skill use is priced in mana (and stamina).</li>
 *   <li><b>speed</b>: how fast an art's animation may play.</li>
 * </ul>
 * Every reader falls back to the shipped defaults before the file loads.
 */
public final class SkillCostConfig {

    public static final ModConfigSpec SPEC;

    /** A per-art speed adjustment: {@code speed = (1 + (speed - 1) * weight) * multiplier}. */
    public record SpeedTuning(float weight, float multiplier) {
    }

    private static final SpeedTuning NO_TUNING = new SpeedTuning(1.0F, 1.0F);

    private static final List<String> DEFAULT_CURRENCIES = List.of("COOLDOWN");
    private static final int DEFAULT_SCROLL_XP = 10;
    private static final double DEFAULT_MAGICAL_ART_COST = 30.0;
    private static final double DEFAULT_OWN_MOVE_COST = 20.0;
    private static final double DEFAULT_COST_PER_COOLDOWN_SECOND = 1.0;
    private static final double DEFAULT_CHARGED_DISCOUNT = 0.5;
    private static final double DEFAULT_SPEED_MIN = 0.75;
    private static final double DEFAULT_SPEED_MAX = 1.25;

    private static ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED;
    private static ModConfigSpec.ConfigValue<List<? extends String>> OWN_MOVES;
    private static ModConfigSpec.ConfigValue<List<? extends String>> OWN_MOVES_WITH_SCROLLS;
    private static ModConfigSpec.BooleanValue CONVERT_OWN_MOVES;
    private static ModConfigSpec.DoubleValue OWN_MOVE_COST;
    private static ModConfigSpec.ConfigValue<List<? extends String>> SCROLL_CLASSES;
    private static ModConfigSpec.BooleanValue NATIVE_WEAPON_CLASSES;
    private static ModConfigSpec.IntValue SCROLL_XP;
    private static ModConfigSpec.DoubleValue MAGICAL_ART_COST;
    private static ModConfigSpec.ConfigValue<List<? extends String>> CONVERTED_CURRENCIES;
    private static ModConfigSpec.ConfigValue<List<? extends String>> DENIED;
    private static ModConfigSpec.DoubleValue COST_PER_COOLDOWN_SECOND;
    private static ModConfigSpec.DoubleValue CHARGED_DISCOUNT;
    private static ModConfigSpec.DoubleValue STAMINA_COST;
    private static ModConfigSpec.DoubleValue SPEED_MIN;
    private static ModConfigSpec.DoubleValue SPEED_MAX;
    private static ModConfigSpec.ConfigValue<List<? extends String>> SPEED_TUNING;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Arts and skills taken out of the game.").push("exclusions");
        EXCLUDED = b
                .comment("Art, skill or spell ids that are excluded everywhere: no scroll is offered,",
                        "existing scrolls of them crumble, no Iron's spell is made, and a weapon stamped",
                        "with one casts nothing. Example: [\"bks_weapon_arts:vortex\", \"epicfight:sweeping_edge\"]")
                .defineList("excluded", List.<String>of(), SkillCostConfig::isId);
        b.pop();

        b.comment("A weapon's OWN move: the signature skill a weapon is built with, as opposed to an",
                  "art put on it with a scroll.")
         .push("own_moves");
        OWN_MOVES = b
                .comment("Skill ids that are some weapon's own move.")
                .defineList("skills", List.<String>of(), SkillCostConfig::isId);
        OWN_MOVES_WITH_SCROLLS = b
                .comment("Own moves that also get a scroll. An own move not listed here stays bound to",
                         "its weapon: it cannot be smithed onto another one.")
                .defineList("with_scrolls", List.<String>of(), SkillCostConfig::isId);
        CONVERT_OWN_MOVES = b
                .comment("true = own moves are paid in mana (mana_cost below) instead of their own resource.")
                .define("convert_to_mana", true);
        OWN_MOVE_COST = b
                .comment("Mana an own move costs when converted.")
                .defineInRange("mana_cost", DEFAULT_OWN_MOVE_COST, 0.0, 10000.0);
        b.pop();

        b.comment("Art scrolls.").push("scrolls");
        SCROLL_CLASSES = b
                .comment("Which weapon classes a scroll's art fits, one entry per art:",
                         "\"art_id = CLASS, CLASS\". Epic Fight weapon category names. An art listed here",
                         "fits exactly these classes; an art not listed follows use_native_weapon_classes.",
                         "Example: [\"bks_weapon_arts:lions_claw = GREATSWORD, LONGSWORD\"]")
                .defineList("weapon_classes", List.<String>of(), SkillCostConfig::isEntry);
        NATIVE_WEAPON_CLASSES = b
                .comment("true = an art not listed in weapon_classes fits the weapon classes that carry it",
                         "natively in Epic Fight (any class when none does). false = it fits every class.")
                .define("use_native_weapon_classes", true);
        SCROLL_XP = b
                .comment("Experience points a scroll trades for on shift + right-click. 0 = scrolls cannot",
                         "be traded.")
                .defineInRange("xp", DEFAULT_SCROLL_XP, 0, 100000);
        b.pop();

        b.comment("Mana prices of skill use. The pool is Iron's mana when Iron's Spellbooks is",
                  "installed, the mod's own pool otherwise.")
         .push("mana");
        MAGICAL_ART_COST = b
                .comment("Mana this mod's arts cost when they are magical: the magic arts always, the",
                         "physical ones when the weapon carries an element.")
                .defineInRange("magical_art_cost", DEFAULT_MAGICAL_ART_COST, 1.0, 10000.0);
        CONVERTED_CURRENCIES = b
                .comment("Epic Fight skill resources whose skills are ALSO priced in mana. A skill whose own",
                         "resource is ready pays it plus the discounted mana price; one whose resource is",
                         "not ready may pay the full mana price instead. Resource names, e.g. COOLDOWN or",
                         "STAMINA. Empty = only this mod's arts and own moves cost mana.")
                .defineList("converted_currencies", DEFAULT_CURRENCIES, SkillCostConfig::isId);
        DENIED = b
                .comment("Skill ids never priced in mana, whatever their resource. This mod's arts ignore it.")
                .defineList("denied", List.<String>of(), SkillCostConfig::isId);
        COST_PER_COOLDOWN_SECOND = b
                .comment("Mana price of a converted skill per second of the cooldown it starts. Skills of",
                         "other resources pay this much per point of resource.")
                .defineInRange("cost_per_cooldown_second", DEFAULT_COST_PER_COOLDOWN_SECOND, 0.0, 1000.0);
        CHARGED_DISCOUNT = b
                .comment("Share of the mana price waived when the skill's own resource is ready too.",
                         "0 = no discount, 1 = free.")
                .defineInRange("charged_discount", DEFAULT_CHARGED_DISCOUNT, 0.0, 1.0);
        STAMINA_COST = b
                .comment("Stamina every priced skill also takes. It must be affordable, or the skill is",
                         "refused. 0 = none.")
                .defineInRange("stamina_cost", 0.0, 0.0, 1000.0);
        b.pop();

        b.comment("Play speed of weapon art animations from other mods. This mod's own arts always",
                  "play at their authored speed.")
         .push("speed");
        SPEED_MIN = b
                .comment("Slowest play speed of an art used on a weapon class it is not native to.")
                .defineInRange("min", DEFAULT_SPEED_MIN, 0.1, 4.0);
        SPEED_MAX = b
                .comment("Fastest play speed of an art used on a weapon class it is not native to.")
                .defineInRange("max", DEFAULT_SPEED_MAX, 0.1, 4.0);
        SPEED_TUNING = b
                .comment("Per-art speed tuning: \"art_id = weight, multiplier\". weight scales how far the",
                         "speed may stray from 1 (0 = always 1), then multiplier scales the result.",
                         "Example: [\"epicfight:sweeping_edge = 0.5, 1.1\"]")
                .defineList("tuning", List.<String>of(), SkillCostConfig::isEntry);
        b.pop();

        SPEC = b.build();
    }

    private SkillCostConfig() {}

    private static boolean loaded() {
        return SPEC.isLoaded();
    }

    private static boolean isId(Object value) {
        return value instanceof String s && !s.isBlank();
    }

    private static boolean isEntry(Object value) {
        return value instanceof String s && s.indexOf('=') > 0;
    }

    /** An id as compared: trimmed, lower-case, with this mod's namespace when it has none. */
    private static String key(String id) {
        String k = id.trim().toLowerCase(Locale.ROOT);
        return k.indexOf(':') < 0 ? "bks_weapon_arts:" + k : k;
    }

    private static boolean listed(ModConfigSpec.ConfigValue<List<? extends String>> list, String id) {
        if (id == null || id.isBlank() || !loaded()) return false;
        String k = key(id);
        for (String e : list.get()) if (key(e).equals(k)) return true;
        return false;
    }

    /** The value of the {@code id = ...} entry for this id, or null. */
    private static String entry(ModConfigSpec.ConfigValue<List<? extends String>> list, String id) {
        if (id == null || id.isBlank() || !loaded()) return null;
        String k = key(id);
        for (String e : list.get()) {
            int eq = e.indexOf('=');
            if (eq > 0 && key(e.substring(0, eq)).equals(k)) return e.substring(eq + 1);
        }
        return null;
    }

    private static float number(ModConfigSpec.DoubleValue value, double fallback) {
        return (float) (loaded() ? value.get() : fallback);
    }

    // --- exclusions and scrolls ----------------------------------------------------

    /** Whether the art, skill or spell id is excluded; nothing is before the file loads. */
    public static boolean isExcluded(String id) {
        return listed(EXCLUDED, id);
    }

    /** Whether the skill is some weapon's own move; false for null. */
    public static boolean isWeaponsOwnMove(String skillId) {
        return listed(OWN_MOVES, skillId);
    }

    /** Whether the own move also gets a scroll. */
    public static boolean ownMoveHasScroll(String skillId) {
        return listed(OWN_MOVES_WITH_SCROLLS, skillId);
    }

    /** The upper-case weapon classes configured for the art's scroll, or null when it is not configured. */
    public static Set<String> scrollClassesFor(String artId) {
        String classes = entry(SCROLL_CLASSES, artId);
        if (classes == null) return null;
        Set<String> out = new LinkedHashSet<>();
        for (String c : classes.split(",")) {
            if (!c.isBlank()) out.add(c.trim().toUpperCase(Locale.ROOT));
        }
        return out;
    }

    public static boolean useNativeWeaponClasses() {
        return !loaded() || NATIVE_WEAPON_CLASSES.get();
    }

    /** XP a scroll trades for; 0 or less disables the trade. */
    public static int scrollXp() {
        return loaded() ? SCROLL_XP.get() : DEFAULT_SCROLL_XP;
    }

    // --- mana --------------------------------------------------------------------------

    public static float ownMagicalArtCost() {
        return number(MAGICAL_ART_COST, DEFAULT_MAGICAL_ART_COST);
    }

    public static boolean convertsWeaponsOwnMoves() {
        return !loaded() || CONVERT_OWN_MOVES.get();
    }

    /** Whether skills paying with this Epic Fight resource ({@code Skill.Resource} name) are priced in mana. */
    public static boolean convertsCurrency(String resourceName) {
        if (resourceName == null) return false;
        for (String e : loaded() ? CONVERTED_CURRENCIES.get() : DEFAULT_CURRENCIES) {
            if (e.trim().equalsIgnoreCase(resourceName)) return true;
        }
        return false;
    }

    /** Whether the skill is never priced in mana. */
    public static boolean isDenied(String skillId) {
        return listed(DENIED, skillId);
    }

    public static float ownMoveCost() {
        return number(OWN_MOVE_COST, DEFAULT_OWN_MOVE_COST);
    }

    /**
     * Mana price of a converted skill: per second of the cooldown it starts, or per point of
     * its resource when it starts none.
     */
    public static float costOf(String skillId, float amount, float cooldownSeconds) {
        float rate = number(COST_PER_COOLDOWN_SECOND, DEFAULT_COST_PER_COOLDOWN_SECOND);
        return (cooldownSeconds > 0.0F ? cooldownSeconds : Math.max(0.0F, amount)) * rate;
    }

    /** Share of the price waived when the skill's own resource pays too, 0..1. */
    public static float chargedDiscount() {
        return number(CHARGED_DISCOUNT, DEFAULT_CHARGED_DISCOUNT);
    }

    public static float staminaCost() {
        return number(STAMINA_COST, 0.0);
    }

    // --- speed -------------------------------------------------------------------------

    public static float artSpeedMin() {
        return number(SPEED_MIN, DEFAULT_SPEED_MIN);
    }

    /** Never below {@link #artSpeedMin()}. */
    public static float artSpeedMax() {
        return Math.max(artSpeedMin(), number(SPEED_MAX, DEFAULT_SPEED_MAX));
    }

    /** The art's speed tuning; no change when it has none or its entry does not read. */
    public static SpeedTuning speedTuning(String artId) {
        String tuning = entry(SPEED_TUNING, artId);
        if (tuning == null) return NO_TUNING;
        String[] parts = tuning.split(",");
        try {
            float weight = Float.parseFloat(parts[0].trim());
            float multiplier = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1.0F;
            return Float.isFinite(weight) && Float.isFinite(multiplier) && multiplier > 0.0F
                    ? new SpeedTuning(weight, multiplier) : NO_TUNING;
        } catch (NumberFormatException unreadable) {
            return NO_TUNING;
        }
    }
}
