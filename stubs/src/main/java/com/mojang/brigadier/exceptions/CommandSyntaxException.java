// Stand-in for Mojang's libraries: CommandSyntaxException, only what the mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
