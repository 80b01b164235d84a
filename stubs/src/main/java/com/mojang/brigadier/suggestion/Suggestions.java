// Stand-in for Mojang's brigadier: Suggestions, the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    /** The suggested texts, each replacing the input from the builder's start. */
    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    @Override public String toString() { return "Suggestions" + list; }
}
