// Stand-in for NeoForge: an event bus (the mod bus or NeoForge.EVENT_BUS).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the listeners for the event's type and supertypes in priority order; returns the event. */
    <T extends Event> T post(T event);
}
