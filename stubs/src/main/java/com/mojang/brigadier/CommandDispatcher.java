// Stand-in for Mojang Brigadier: the command tree; parses a command line word by word (literals before arguments) and runs the command it ends on.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs a command line for a source. Nodes whose requirement the source fails are invisible to it;
     * an unknown word, a bad argument or a line ending where there is no command is refused.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("an argument must end at a space", input, reader.getCursor());
                reader.skip();
            }
            int start = reader.getCursor();
            List<CommandNode<S>> candidates = new ArrayList<>(node.getChildren());
            candidates.sort(Comparator.comparing(child -> child instanceof LiteralCommandNode ? 0 : 1));
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // This stub keeps the first argument child that parses and does not backtrack;
            // Brigadier parses every matching branch to the end and picks the best, so a later
            // failure there can still fall back to a sibling.
            for (CommandNode<S> child : candidates) {
                if (!child.canUse(source))
                    continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("an argument must end at a space", input, reader.getCursor());
                    if (child instanceof ArgumentCommandNode)
                        arguments.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (!(child instanceof LiteralCommandNode))
                        failure = e;
                }
            }
            if (next == null)
                throw failure != null ? failure : new CommandSyntaxException("no such command", input, start);
            node = next;
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("no such command", input, reader.getCursor());
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
