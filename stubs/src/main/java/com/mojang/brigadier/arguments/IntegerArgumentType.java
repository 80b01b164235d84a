// Stand-in for Mojang's libraries: IntegerArgumentType, only what the mod calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
