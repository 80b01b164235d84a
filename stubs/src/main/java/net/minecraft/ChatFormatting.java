// Stand-in for Minecraft: ChatFormatting, the legacy text colours with their section codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'),
    BLUE('9'),
    GRAY('7'),
    GOLD('6'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override public String toString() { return "\u00a7" + code; }
}
