// Stand-in for NeoForge: the list of loaded mods.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Always loaded: minecraft, neoforge, epicfight and this mod. Optional mods come from the host
 * setting -Dstandin.mods=a,b,c (read when the list is first asked for).
 */
public class ModList {
    private static ModList instance;

    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, IModFileInfo> files = new LinkedHashMap<>();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("neoforge");
        loaded.add("epicfight");
        loaded.add("bks_weapon_arts");
        for (String id : System.getProperty("standin.mods", "").split(",")) {
            if (!id.isBlank()) loaded.add(id.trim());
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The mod's file, or null when the mod has none here (only mods given a root by the host do). */
    public IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }

    /** Host: give a loaded mod a file whose resources are found under {@code root}. */
    public void setModRoot(String modId, Path root) {
        IModFile file = parts -> {
            Path p = root;
            for (String part : parts) p = p.resolve(part);
            return p;
        };
        files.put(modId, () -> file);
    }

    public Set<String> loadedIds() {
        return Set.copyOf(loaded);
    }
}
