// Stand-in for Epic Fight: EntityEventListener, a player's listeners per event type, each owned by an identifier.
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class EntityEventListener {
    public static final class EventType<E> {
        private final String name;

        public EventType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private record Entry(IdentifierProvider owner, Consumer<Object> listener) {
    }

    private final Map<EventType<?>, List<Entry>> listeners = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void registerEvent(EventType<E> type, Consumer<E> listener, IdentifierProvider owner) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(new Entry(owner, (Consumer<Object>) listener));
    }

    public void removeListenersBelongTo(IdentifierProvider owner) {
        for (List<Entry> list : listeners.values()) {
            list.removeIf(e -> Objects.equals(e.owner().getId(), owner.getId()));
        }
    }

    public <E> void triggerEvents(EventType<E> type, E event) {
        for (Entry e : List.copyOf(listeners.getOrDefault(type, List.of()))) e.listener().accept(event);
    }
}
