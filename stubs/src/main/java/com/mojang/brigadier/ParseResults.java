// Stand-in for Mojang's brigadier: ParseResults, how far a command line matched the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;               // the last node matched
    final Map<String, Object> arguments;
    final int cursor;                         // how much of the input was matched
    final CommandSyntaxException error;       // why the rest did not match, if known

    ParseResults(String input, S source, CommandNode<S> node, Map<String, Object> arguments, int cursor,
            CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.arguments = arguments;
        this.cursor = cursor;
        this.error = error;
    }

    public boolean isComplete() { return cursor == input.length() && node.getCommand() != null; }
}
