// Stand-in for brigadier com.mojang.brigadier.exceptions.CommandSyntaxException: a command failed with a message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;

    /**
     * Keeps no input or cursor, unlike Brigadier's real exception.
     */
    public CommandSyntaxException(CommandExceptionType type, Message message) { super(message.getString(), null, false, false); this.type = type; this.message = message; }
    public CommandExceptionType getType() { return type; }
    public Message getRawMessage() { return message; }
}
