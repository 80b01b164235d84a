package com.bk.arts.config;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the weapon arts.
 *
 * <p>Two axes, both keyed by Epic Fight weapon category names:
 * <ul>
 *   <li><b>allowed</b>: per {@link WeaponArt}, which weapon CLASSES may perform it. Matching is
 *       by name, case-insensitively.</li>
 *   <li><b>default_art</b>: per category, the art a weapon has when nothing has given it one,
 *       its BUILT-IN art. Empty string = no built-in art. An art the class is not allowed to
 *       perform is ignored.</li>
 * </ul>
 */
public final class ArtConfig {

    /**
     * Built once in the static block below. Until the file loads, loaded() is false and every
     * accessor falls back to the shipped values.
     */
    public static final ModConfigSpec SPEC;

    /** art → allowed weapon categories. */
    private static final Map<WeaponArt, ModConfigSpec.ConfigValue<List<? extends String>>> ALLOWED = new LinkedHashMap<>();

    /** category id → built-in art id, or "" for none. */
    private static final Map<String, ModConfigSpec.ConfigValue<String>> DEFAULT_ART = new LinkedHashMap<>();

    /** The categories that get a built-in-art entry. */
    private static final String[] DEFAULTABLE = {
            "GREATSWORD", "LONGSWORD", "TACHI", "UCHIGATANA", "SWORD", "SPEAR", "DAGGER", "AXE" };

    /**
     * Filled by the first static block. The builder block reads it through getOrDefault, so that
     * block must stay textually below this one; otherwise every default_art entry would be defined
     * as "".
     */
    private static final Map<String, String> DEFAULT_ART_VALUES = new LinkedHashMap<>();

    /**
     * Revision of the ALLOWED shipped defaults this file has been brought up to.
     *
     * <p>Files stamped at an older revision get the changed entries rewritten once on load,
     * then the stamp is raised so later edits are left alone.
     */
    private static final int ALLOWED_DEFAULTS_VERSION = 1;
    /**
     * Its spec default is 0, so a brand-new file is also below ALLOWED_DEFAULTS_VERSION (1). On
     * its first load, onModConfig rewrites it once and raises the stamp to 1.
     */
    private static ModConfigSpec.IntValue ALLOWED_DEFAULTS_STAMP;

    private static ModConfigSpec.DoubleValue MANA_REGEN_PER_SECOND;
    /**
     * Disable particle effects for EVERY weapon art. Damage, sounds and the solid projectiles
     * (beams, waves, shockwave rings) are untouched.
     */
    private static ModConfigSpec.BooleanValue DISABLE_PARTICLES;

    /** Shipped built-in art per category; also the fallback before the config loads. */
    static {
        DEFAULT_ART_VALUES.put("GREATSWORD", WeaponArt.STANCE.id());
        DEFAULT_ART_VALUES.put("TACHI", WeaponArt.KATANA_STANCE.id());
        DEFAULT_ART_VALUES.put("UCHIGATANA", WeaponArt.KATANA_STANCE.id());
        DEFAULT_ART_VALUES.put("LONGSWORD", WeaponArt.STOMP.id());
        DEFAULT_ART_VALUES.put("SWORD", "");
        DEFAULT_ART_VALUES.put("SPEAR", "");
        DEFAULT_ART_VALUES.put("DAGGER", "");
        DEFAULT_ART_VALUES.put("AXE", "");
    }

    static {
        // Static blocks run in source order, so DEFAULT_ART_VALUES is already filled when the
        // defaults are defined here.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment(
                "Which WEAPON CLASSES each art may be performed with.",
                "Listed per art, by Epic Fight weapon category — one rule per move rather than",
                "one per weapon, so it covers every mod's weapons of that class at once.",
                "Built-in categories: AXE, DAGGER, FIST, GREATSWORD, HOE, LONGSWORD, PICKAXE,",
                "SHOVEL, SPEAR, SWORD, TACHI, TRIDENT, UCHIGATANA. Categories added by other",
                "mods work too — matching is by name.",
                "An empty list means the art cannot be performed at all.")
         .push("allowed_weapons");
        // One list per WeaponArt, in enum order, which the LinkedHashMap keeps. The validator
        // rejects non-string and blank entries.
        for (WeaponArt art : WeaponArt.values()) {
            ALLOWED.put(art, b
                    .comment("Weapon classes that may perform " + art.id() + ".")
                    .defineList(art.id(), art.defaultCategories(), v -> v instanceof String s && !s.isBlank()));
        }
        b.pop();

        b.comment(
                "The art a weapon has when nothing has given it one — its BUILT-IN art.",
                "Keyed by weapon category. An empty string means that class of weapon has no",
                "art by default. A weapon can only ever hold ONE art at a time, since they all",
                "answer the same key.",
                "Names must be an art id: " + artIdList() + ".",
                "An art named here that the weapon's class is not allowed to perform (see",
                "[allowed_weapons]) is ignored — the whitelist wins.")
         .push("default_art");
        for (String category : DEFAULTABLE) {
            DEFAULT_ART.put(category, b
                    .comment("Built-in art for " + category + "-class weapons.")
                    .define(category.toLowerCase(Locale.ROOT),
                            DEFAULT_ART_VALUES.getOrDefault(category, "")));
        }
        b.pop();

        b.comment(
                "The mod's own mana pool. ONLY used when Iron's Spellbooks is absent -- with it",
                "installed the player's mana IS Iron's mana, Iron's regeneration rules apply,",
                "and this section is ignored.")
         .push("mana");
        MANA_REGEN_PER_SECOND = b
                .comment("Mana regenerated per second. Deliberately slow: arts are meant to be spent,",
                         "not spammed. 2.0 refills the default 100 pool from empty in 50 seconds.")
                .defineInRange("regen_per_second", 2.0, 0.0, 1000.0);
        b.pop();

        b.comment("The arts' visual effects.").push("vfx");
        DISABLE_PARTICLES = b
                .comment("true = the weapon arts emit NO particles at all: no eruptions, no sparks, no",
                        "bead-drawn cuts, no blade wind-up glow. The arts still work — their damage,",
                        "their sounds and their solid projectiles (beams, waves, shockwave rings) are",
                        "untouched; only the particle spectacle around them goes. For machines where",
                        "the arts cost too many frames.")
                .define("disable_particles", false);
        b.pop();

        b.comment("Internal bookkeeping — leave this alone.").push("internal");
        ALLOWED_DEFAULTS_STAMP = b
                .comment("Revision of the shipped [allowed_weapons] defaults this file has been",
                        "brought up to. When the mod ships a wider list, files stamped older get",
                        "the changed entries rewritten once on load. Managed automatically.")
                .defineInRange("allowed_defaults_version", 0, 0, Integer.MAX_VALUE);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Rewrite the shipped weapon-class defaults into a file stamped at an older revision.
     *
     * <p>Touches only STANCE and STANCE_MOONLIGHT; every other list is left as it was written.
     */
    public static void onModConfig(ModConfigEvent event) {
        // Only this mod's spec is handled. Loading and Reloading both pass, and Unloading is
        // skipped.
        if (event.getConfig().getSpec() != SPEC || event instanceof ModConfigEvent.Unloading) return;
        // Only STANCE and STANCE_MOONLIGHT are rewritten. Raising ALLOWED_DEFAULTS_VERSION
        // overwrites any player edits to those two lists once more.
        if (ALLOWED_DEFAULTS_STAMP.get() >= ALLOWED_DEFAULTS_VERSION) return;

        ALLOWED.get(WeaponArt.STANCE).set(WeaponArt.STANCE.defaultCategories());
        ALLOWED.get(WeaponArt.STANCE_MOONLIGHT).set(WeaponArt.STANCE_MOONLIGHT.defaultCategories());
        ALLOWED_DEFAULTS_STAMP.set(ALLOWED_DEFAULTS_VERSION);
        // Saving persists the raised stamp. Without it, the rewrite would repeat on every load and
        // keep undoing edits to those two lists.
        SPEC.save();
        BKWeaponArts.LOGGER.info(
                "[arts] allowed_weapons refreshed to shipped defaults (revision {}) "
                        + "— the stances now fit straight swords", ALLOWED_DEFAULTS_VERSION);
    }

    /** Mana restored per second by the mod's own pool; 2.0 until the config is loaded. */
    public static float manaRegenPerSecond() {
        // 2F matches the spec default of regen_per_second.
        return loaded() ? MANA_REGEN_PER_SECOND.get().floatValue() : 2F;
    }

    /** Whether the weapon arts have been switched off the particle layer. */
    public static boolean disableParticles() {
        // Before the config loads, particles stay enabled.
        return loaded() && DISABLE_PARTICLES.get();
    }

    /**
     * Comma-separated art ids in enum order, used only in the default_art comment text.
     */
    private static String artIdList() {
        StringBuilder sb = new StringBuilder();
        for (WeaponArt art : WeaponArt.values()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(art.id());
        }
        return sb.toString();
    }

    private ArtConfig() {}

    private static boolean loaded() {
        return SPEC.isLoaded();
    }

    /**
     * Whether weapon category {@code category} (compared case-insensitively) may perform
     * {@code art}. Falls back to the art's shipped categories before the config loads.
     */
    public static boolean allows(WeaponArt art, String category) {
        if (category == null) return false;
        // Before load, the art's shipped categories are used, so checks made during startup still
        // see the intended whitelist.
        List<? extends String> entries = loaded() && ALLOWED.containsKey(art)
                ? ALLOWED.get(art).get() : art.defaultCategories();
        // A category absent from the list, or an empty list, returns false.
        for (String e : entries) if (e.equalsIgnoreCase(category)) return true;
        return false;
    }

    /**
     * The art a weapon of {@code category} carries as its BUILT-IN art, or {@code null} for
     * none. Subject to the whitelist: a default the class may not perform is ignored.
     */
    public static WeaponArt defaultArtFor(String category) {
        if (category == null) return null;
        String artId = null;
        if (loaded()) {
            // Linear scan so that a mixed-case category still finds its entry. Categories outside
            // DEFAULTABLE find nothing and end up null.
            for (Map.Entry<String, ModConfigSpec.ConfigValue<String>> e : DEFAULT_ART.entrySet()) {
                if (e.getKey().equalsIgnoreCase(category)) {
                    artId = e.getValue().get();
                    break;
                }
            }
        } else {
            // The fallback keys are upper-case, e.g. "tachi" becomes "TACHI".
            artId = DEFAULT_ART_VALUES.get(category.toUpperCase(Locale.ROOT));
        }
        if (artId == null || artId.isBlank()) return null;
        // The id is trimmed, so " stomp " still resolves. An id byId does not resolve leads to
        // null.
        WeaponArt art = WeaponArt.byId(artId.trim());
        // The whitelist wins: a default the category may not perform gives no built-in art.
        return art != null && allows(art, category) ? art : null;
    }
}
