// Stand-in for Epic Fight: ExtendableEnumManager, the enum constants of a type that mods extend by registering enum classes.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendableEnumManager<T extends ExtendableEnum> {
    private final Map<String, T> byName = new LinkedHashMap<>();
    private final List<T> values = new ArrayList<>();

    /** Loads the enum class: each constant assigns itself its id as it is built. */
    public void registerEnumCls(String modid, Class<? extends T> enumClass) {
        if (enumClass.getEnumConstants() == null) throw new IllegalArgumentException(enumClass + " is not an enum");
    }

    /** The next universal id, given to a constant from its constructor. */
    public int assign(T value) {
        String name = value.toString();
        if (byName.putIfAbsent(name, value) != null) throw new IllegalStateException("Duplicate " + name);
        values.add(value);
        return values.size() - 1;
    }

    public List<T> universalValues() {
        return Collections.unmodifiableList(values);
    }

    public T get(String name) {
        return byName.get(name);
    }
}
