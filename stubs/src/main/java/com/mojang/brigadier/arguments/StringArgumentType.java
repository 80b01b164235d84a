// Stand-in for Mojang's libraries: StringArgumentType, only what the mod calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
