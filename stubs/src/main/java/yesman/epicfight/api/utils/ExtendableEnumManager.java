// Stand-in for Epic Fight: ExtendableEnumManager, the enum constants of a type that mods extend by registering enum classes.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendableEnumManager<T> {
    private final Map<String, T> byName = new LinkedHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void registerEnumCls(String modid, Class<? extends T> enumClass) {
        T[] constants = enumClass.getEnumConstants();
        if (constants == null) throw new IllegalArgumentException(enumClass + " is not an enum");
        for (T constant : constants) {
            if (values.contains(constant)) continue;
            String name = ((Enum<?>) constant).name();
            if (byName.putIfAbsent(name, constant) != null) {
                throw new IllegalStateException("Duplicate " + name + " registered by " + modid);
            }
            values.add(constant);
        }
    }

    public List<T> universalValues() {
        return Collections.unmodifiableList(values);
    }

    public T get(String name) {
        return byName.get(name);
    }
}
