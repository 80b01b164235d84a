// Stand-in for Mojang's brigadier: Message, text of a command error.
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}
