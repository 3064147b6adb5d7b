// Stand-in for brigadier com.mojang.brigadier.CommandDispatcher: registers command trees, parses command text
// against them (literals before arguments, nodes the source may not use are skipped) and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader reader, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandContext<S> ctx = walk(root, reader.getString(), reader.getCursor(), new HashMap<>(), source, errors);
        return new ParseResults<>(ctx, reader, errors);
    }

    private CommandContext<S> walk(CommandNode<S> node, String input, int cursor, Map<String, Object> args, S source, List<CommandSyntaxException> errors) {
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(c -> c instanceof LiteralCommandNode ? 0 : 1));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(input);
            r.setCursor(cursor);
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (!child.parse(r, a)) continue;
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!r.canRead()) return new CommandContext<>(source, input, a, child.getCommand());
            // Steps over one character without checking that it is a space; real Brigadier expects
            // the argument separator there and fails otherwise.
            r.skip();
            CommandContext<S> found = walk(child, input, r.getCursor(), a, source, errors);
            // The first complete path wins; real Brigadier parses every candidate and keeps the
            // best one.
            if (found != null) return found;
        }
        return null;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> ctx = parse.getContext();
        if (ctx == null && parse.getExceptions().size() == 1) throw parse.getExceptions().getFirst();
        if (ctx == null) throw StringReader.error("Unknown command: " + parse.getReader().getString());
        if (ctx.getCommand() == null) throw StringReader.error("Unknown or incomplete command: " + ctx.getInput());
        return ctx.getCommand().run(ctx);
    }
}
