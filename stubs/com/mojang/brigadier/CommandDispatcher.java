// Stand-in for Brigadier's CommandDispatcher: holds the command trees and parses and runs a command line.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Appends the tree as another root; Brigadier merges a literal whose name is already
     * registered into the existing node, so here two registrations of one name stay separate and
     * the first is the one that matches.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the trees word by word (words are split by one space): each word must match a literal
     * child (whose requirement the source meets) or parse as an argument child; the last node
     * reached must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            if (children != roots) reader.skip(); // the space after the previous word
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> match = null;
            CommandSyntaxException argumentError = null;
            // The first child that parses wins here; Brigadier tries every child and ranks the
            // results.
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                reader.setCursor(start);
                try {
                    if (parse(child, reader, arguments)) {
                        match = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                }
            }
            if (match == null) {
                if (argumentError != null) throw argumentError;
                reader.setCursor(start);
                throw UNKNOWN_COMMAND.createWithContext(reader);
            }
            children = match.getArguments();
            command = match.getCommand();
        }
        if (command == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return command.run(new CommandContext<>(source, arguments));
    }

    private boolean parse(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            String word = literal.getLiteral();
            String rest = reader.getRemaining();
            if (!rest.startsWith(word) || rest.length() > word.length() && rest.charAt(word.length()) != ' ') {
                return false;
            }
            reader.setCursor(reader.getCursor() + word.length());
            return true;
        }
        RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) node;
        Object value = argument.getType().parse(reader);
        if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
        arguments.put(argument.getName(), value);
        return true;
    }
}
