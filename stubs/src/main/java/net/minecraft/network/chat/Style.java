// Stand-in for Minecraft: Style, the formatting of a text component (here: its colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting getColor() { return color; }

    public Style applyFormat(ChatFormatting format) { return new Style(format); }

    public boolean isEmpty() { return color == null; }

    @Override public String toString() { return color == null ? "Style{}" : "Style{color=" + color.name().toLowerCase() + "}"; }
}
