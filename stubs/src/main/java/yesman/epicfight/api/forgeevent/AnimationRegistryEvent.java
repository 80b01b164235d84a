// Stand-in for Epic Fight: AnimationRegistryEvent, posted on the mod bus to collect animation builders per namespace.
package yesman.epicfight.api.forgeevent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;

import yesman.epicfight.api.animation.AnimationManager;

public class AnimationRegistryEvent extends Event {
    private final Map<String, List<Consumer<AnimationManager.AnimationBuilder>>> builders = new LinkedHashMap<>();

    public void newBuilder(String namespace, Consumer<AnimationManager.AnimationBuilder> build) {
        builders.computeIfAbsent(namespace, n -> new ArrayList<>()).add(build);
    }

    public Map<String, List<Consumer<AnimationManager.AnimationBuilder>>> getBuilders() {
        return builders;
    }
}
