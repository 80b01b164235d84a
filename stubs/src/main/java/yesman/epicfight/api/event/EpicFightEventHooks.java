// Stand-in for Epic Fight: EpicFightEventHooks, Epic Fight's own event types (per-player and global registry hooks).
package yesman.epicfight.api.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.api.event.types.player.SkillConsumeEvent;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;

public final class EpicFightEventHooks {
    private EpicFightEventHooks() {
    }

    /** A global hook: listeners run from the highest priority down, in registration order within a priority. */
    public static final class Hook<E> {
        private record Listener<E>(Consumer<E> listener, String name, int priority, int order) {
        }

        private final List<Listener<E>> listeners = new ArrayList<>();

        public void registerEvent(Consumer<E> listener, String name, int priority) {
            listeners.removeIf(l -> l.name().equals(name));
            listeners.add(new Listener<>(listener, name, priority, listeners.size()));
        }

        public E post(E event) {
            List<Listener<E>> sorted = new ArrayList<>(listeners);
            sorted.sort(Comparator.comparingInt((Listener<E> l) -> l.priority()).reversed().thenComparingInt(Listener::order));
            for (Listener<E> l : sorted) l.listener().accept(event);
            return event;
        }
    }

    public static final class Player {
        public static final EntityEventListener.EventType<ComboAttackEvent> COMBO_ATTACK = new EntityEventListener.EventType<>("combo_attack");
        public static final EntityEventListener.EventType<SkillConsumeEvent> CONSUME_SKILL = new EntityEventListener.EventType<>("consume_skill");

        private Player() {
        }
    }

    public static final class Registry {
        public static final Hook<WeaponCapabilityPresetRegistryEvent> WEAPON_CAPABILITY_PRESET = new Hook<>();

        private Registry() {
        }
    }
}
