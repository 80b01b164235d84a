// Stand-in for Minecraft: BookViewScreen, only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

public class BookViewScreen {
    public static class BookAccess {
    }
}
