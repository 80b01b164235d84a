// Stand-in for Minecraft: ChatFormatting, the legacy text colours with their section codes and RGB values.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GRAY('7', 0xAAAAAA),
    GOLD('6', 0xFFAA00),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
