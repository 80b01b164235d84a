// Stand-in for Epic Fight: ExtendableEnumManager, the list of enum values mods add to an Epic Fight enum type.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.List;

public class ExtendableEnumManager<T> {
    private final List<T> values = new ArrayList<>();

    public void registerEnumCls(String modid, Class<? extends T> cls) {
        for (T value : cls.getEnumConstants()) {
            if (!values.contains(value)) values.add(value);
        }
    }

    public List<T> values() {
        return List.copyOf(values);
    }
}
