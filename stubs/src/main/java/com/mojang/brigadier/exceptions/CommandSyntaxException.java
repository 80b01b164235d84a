// Stand-in for Mojang's brigadier: CommandSyntaxException, a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final SimpleCommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(SimpleCommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public SimpleCommandExceptionType getType() { return type; }
    public Message getRawMessage() { return message; }
}
