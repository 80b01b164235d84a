// Stand-in for Minecraft: GuiGraphics, only what the mod calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
