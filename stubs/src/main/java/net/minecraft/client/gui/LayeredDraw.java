// Stand-in for Minecraft: LayeredDraw, only what the mod calls.
package net.minecraft.client.gui;

public interface LayeredDraw {
    public interface Layer {
    }
}
