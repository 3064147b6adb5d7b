// Stand-in for brigadier com.mojang.brigadier.ParseResults: the outcome of parsing a command text.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

// context is null when no path through the tree read the whole text; exceptions are what the arguments threw.
public record ParseResults<S>(CommandContext<S> context, StringReader reader, List<CommandSyntaxException> exceptions) {
    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
    /**
     * Real brigadier keeps these in a Map keyed by command node, not a plain list.
     */
    public List<CommandSyntaxException> getExceptions() { return exceptions; }
}
