// Stand-in for Mojang's brigadier: CommandDispatcher, the command tree; parses a line and runs the matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    /**
     * Brigadier's own message for an unknown command reads "Unknown command"; this stub uses a
     * different fixed text for it.
     */
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(() -> "Incorrect argument for command");

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, command, 0, new HashMap<>(), source);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor != parse.input.length()) {
            if (parse.error != null) throw parse.error;
            throw (parse.node == root ? UNKNOWN : TRAILING).create();
        }
        if (parse.node.getCommand() == null) throw UNKNOWN.create();
        return parse.node.getCommand().run(new CommandContext<>(parse.source, parse.arguments));
    }

    // Depth first; literals before arguments; the first full match wins, else the longest partial one.
    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int cursor, Map<String, Object> args, S source) {
        if (cursor == input.length()) return new ParseResults<>(input, source, node, args, cursor, null);
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ') return new ParseResults<>(input, source, node, args, cursor, TRAILING.create());
            start++;
        }
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        List<CommandNode<S>> ordered = new ArrayList<>();
        // Every literal is tried and then every argument, so an argument still gets a turn when a
        // matching literal does not complete; in Brigadier, a literal that matches the next word
        // is the only child tried.
        for (CommandNode<S> child : node.getChildren()) if (child.isLiteral()) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!child.isLiteral()) ordered.add(child);
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw TRAILING.create();
            } catch (CommandSyntaxException e) {
                if (!child.isLiteral()) error = e;
                continue;
            }
            Map<String, Object> next = new HashMap<>(args);
            if (!child.isLiteral()) next.put(child.getName(), value);
            ParseResults<S> result = parseNodes(child, input, reader.getCursor(), next, source);
            if (result.isComplete()) return result;
            if (best == null || result.cursor > best.cursor) best = result;
        }
        return best != null ? best : new ParseResults<>(input, source, node, args, cursor, error);
    }

    /** Completions for the last word of the parsed line: matching literals and the arguments' providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> prefix = parseNodes(root, input.substring(0, Math.max(0, start - 1)), 0, new HashMap<>(), parse.source);
        if (prefix.cursor != prefix.input.length()) return CompletableFuture.completedFuture(new Suggestions(List.of()));
        String remaining = input.substring(start).toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        for (CommandNode<S> child : prefix.node.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            if (child.isLiteral()) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(remaining)) out.add(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    out.addAll(child.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(parse.source, prefix.arguments), new SuggestionsBuilder(input, start))
                            .join().getList());
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest here adds nothing
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(out)));
    }
}
