// Stand-in for Mojang's brigadier: CommandSyntaxException, a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(SimpleCommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
    }
}
