// Stand-in for NeoForge: the base class of every event posted on an event bus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
