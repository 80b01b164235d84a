// Stand-in for Minecraft: Component, a piece of chat text (literal or translatable) with a style.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** The plain text, with translations resolved and their arguments filled in. */
    @Override String getString();

    Style getStyle();

    /** A mutable copy with the same text and style. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}
