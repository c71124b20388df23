// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run, with where it failed.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the input up to the failing position, e.g. "... at position 20: weaponmaster summon <--[HERE]". */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public String getContext() {
        return input == null || cursor < 0 ? null : input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
