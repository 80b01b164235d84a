// Stand-in for NeoForge: when a key mapping may fire.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    /** In the world, with no screen open. */
    IN_GAME;

    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
