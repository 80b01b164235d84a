// Stand-in for NeoForge: listener priority; earlier constants run first.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOWEST
}
