package com.bk.arts.vfx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Charge sounds: one variable-range event per school, looked up by buildup key
 * through {@link #school(String)}.
 */
public final class ReviewedChargeSounds {
    private ReviewedChargeSounds() {
    }

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    /**
     * Filled by the static block below. That block must follow SOUNDS and BANKS, because static
     * initializers run in text order.
     */
    private static final Map<String, Supplier<SoundEvent>> BANKS = new HashMap<>();

    static {
        // Only these schools get an event. Poison is served by a vanilla sound in get, and any
        // other school yields null.
        for (String school : new String[]{
                "fire", "frost", "lightning", "holy", "air",
                "glintstone", "gravity", "dark", "blood"}) {
            // id is new on each iteration, so each supplier registers under its own name.
            String id = "reviewed.charge." + school;
            BANKS.put(school, SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", id))));
        }
    }

    /**
     * Map a buildup key onto a charge-sound school. Unmapped keys are returned
     * unchanged; {@code null} becomes the empty string.
     */
    public static String school(String key) {
        if (key == null) {
            return "";
        }
        return switch (key) {
            case "magic" -> "glintstone";
            case "fiery" -> "fire";
            case "frosty" -> "frost";
            // Several keys fold into one school: "sculk", "occult" and "deep" all play the dark
            // charge.
            case "death", "destined_death", "sculk" -> "dark";
            case "rot", "poisonous" -> "poison";
            case "ice" -> "frost";
            case "storm" -> "lightning";
            case "wind" -> "air";
            case "occult", "deep" -> "dark";
            case "glint" -> "glintstone";
            case "void" -> "gravity";
            case "bloody", "bleed" -> "blood";
            // Unmapped keys pass through, so "holy" finds its own bank while an unknown key finds
            // none.
            default -> key;
        };
    }

    /** The charge sound for this buildup key, or {@code null} when its school has none. */
    public static SoundEvent get(String key) {
        String family = school(key);
        if ("poison".equals(family)) {
            return SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE; // poison uses a vanilla sound
        }
        Supplier<SoundEvent> bank = BANKS.get(family);
        return bank == null ? null : bank.get();
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
