package com.bk.arts.vfx.effect;

import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.flight.School;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The magic an effect wears.
 *
 * An element carries a <b>wake key</b> ({@code fiery}, {@code frosty}, ...),
 * the school its damage reads, and the Surge <b>palette</b> its own burst takes.
 *
 * The element comes from the weapon in the caster's hand: a smithed essence
 * stamp wins, then the weapon's own nature.
 */
public enum Element {

    /**
     * byReforge(wakeKey()) yields the same constant for every entry except OCCULT, which comes
     * back as GLINT.
     */
    FIRE("fiery", School.FIRE, SurgePalette.FIRE),
    FROST("frosty", School.FROST, SurgePalette.ICE),
    LIGHTNING("storm", School.LIGHTNING, SurgePalette.BOLT),
    HOLY("holy", School.HOLY, SurgePalette.HOLY),
    GLINT("glintstone", School.GLINT, SurgePalette.MOON),
    /**
     * MAGIC reads the GRAVITY school. OCCULT shares DARK's school and palette, and NONE borrows
     * GLINT's.
     */
    MAGIC("magic", School.GRAVITY, SurgePalette.MOON),
    DARK("dark", School.DARK, SurgePalette.VOID),
    OCCULT("occult", School.DARK, SurgePalette.VOID),
    BLOOD("bloody", School.BLOOD, SurgePalette.BLOOD),
    POISON("poisonous", School.POISON, SurgePalette.WIND),
    NONE("default", School.GLINT, SurgePalette.MOON),
    FRENZY("frenzy", School.FRENZY, SurgePalette.FIRE),
    VELVET("velvet", School.VELVET, SurgePalette.MOON);

    /** Armaments' stamped property tag name. */
    private static final String TAG = "er_property";

    private final String wakeKey;
    private final School school;
    private final SurgePalette palette;

    Element(String wakeKey, School school, SurgePalette palette) {
        this.wakeKey = wakeKey;
        this.school = school;
        this.palette = palette;
    }

    /** The wake key, or {@code "default"} when this deals no element. */
    public String wakeKey() { return wakeKey; }

    /** The school its damage reads. */
    public School school() { return school; }

    /** The Surge palette its own burst takes. */
    public SurgePalette palette() { return palette; }

    /** The element of the caster's main hand. */
    public static Element of(LivingEntity caster) {
        // A null caster reads as NONE.
        return caster == null ? NONE : of(caster.getMainHandItem());
    }

    /**
     * The element of a weapon: a smithed essence stamp wins, otherwise the
     * weapon's inherent element.
     */
    public static Element of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return NONE;
        // A smithed essence wins over the inherent element; occult reads as glintstone.
        Element smithed = EssenceStamp.get(stack);
        // An OCCULT stamp is reported as GLINT.
        if (smithed != null) return smithed == com.bk.arts.vfx.effect.Element.OCCULT ? GLINT : smithed;
        return inherent(stack);
    }

    /**
     * The element of a weapon's OWN nature, ignoring any stamp: the legendary
     * wake, then the Armaments property, then the stamped property component,
     * then the item id of a known legendary.
     */
    public static Element inherent(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return NONE;
        String legendary = ArmamentsProperty.legendaryWakeOf(stack);
        // A legendary wake that maps to NONE does not stop the search.
        Element legendaryElement = legendary == null ? NONE : byReforge(legendary);
        if (legendaryElement != NONE) return legendaryElement;

        String property = ArmamentsProperty.idOf(stack);
        // Any non-null Armaments property ends the search, even one that maps to NONE. The
        // component and item id are then not consulted.
        if (property != null) return byReforge(property);
        String stamped = erPropertyComponent(stack);
        if (stamped != null) {
            Element e = byReforge(stamped);
            // An unrecognised stamped component falls through to the item id.
            if (e != NONE) return e;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? NONE : byLegendary(id.toString());
    }

    /** A legendary's element, by its item id. */
    public static com.bk.arts.vfx.effect.Element byLegendary(String id) {
        return switch (id) {
            case "er_animations:blasphemous_blade" -> FIRE;
            case "er_animations:dark_moon_greatsword" -> FROST;
            case "er_animations:golden_order_greatsword" -> HOLY;
            case "er_animations:moonknight_greatsword", "er_animations:moonknight_greatsword_spectral" -> GLINT;
            default -> NONE;
        };
    }

    /** An Armaments property id, to its element. */
    public static com.bk.arts.vfx.effect.Element byReforge(String id) {
        return switch (id) {
            case "fiery" -> FIRE;
            case "frosty" -> FROST;
            // Both spellings map to LIGHTNING.
            case "storm", "lightning" -> LIGHTNING;
            case "holy" -> HOLY;
            case "magic" -> MAGIC;
            case "glintstone" -> GLINT;
            case "dark" -> DARK;
            case "occult" -> GLINT;
            case "bloody" -> BLOOD;
            case "poisonous" -> POISON;
            case "frenzy" -> FRENZY;
            case "velvet" -> VELVET;
            default -> NONE;
        };
    }

    private static String erPropertyComponent(ItemStack stack) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("er_animations", "property"));
        // Null when no component type is registered under that id. A non-String value also gives
        // null.
        if (type == null) return null;
        Object value = stack.get(type);
        return value instanceof String s ? s : null;
    }
}
