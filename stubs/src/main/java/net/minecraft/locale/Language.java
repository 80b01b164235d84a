// Stand-in for Minecraft: Language, the loaded translations (empty unless the host injects a lang file).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = new HashMap<>(translations);
    }

    public static Language getInstance() { return instance; }

    /** Replaces the translations (e.g. with the entries of an en_us.json). */
    public static void inject(Map<String, String> translations) { instance = new Language(translations); }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }
}
