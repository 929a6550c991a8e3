// Stand-in for Brigadier (not served by a registry): a command tree that runs and completes input word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Runs the input (without its slash) and returns the result of the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words(input)) {
            node = parseChild(node, word, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Missing argument after '" + input.trim() + "': expected " + node.describeChildren());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last word of the input, which may be empty when the input ends with a space. */
    public List<String> getCompletionSuggestions(String input, S source) {
        List<String> words = words(input);
        String typed = input.isEmpty() || input.endsWith(" ") ? "" : words.remove(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        try {
            for (String word : words) {
                node = parseChild(node, word, arguments);
            }
            CommandContext<S> context = new CommandContext<>(source, arguments);
            List<String> suggestions = new ArrayList<>();
            for (CommandNode<S> child : node.target().getChildren()) {
                SuggestionsBuilder builder = new SuggestionsBuilder(typed);
                if (child.isLiteral()) {
                    builder.suggest(child.getName());
                } else if (child.getSuggestionProvider() != null) {
                    child.getSuggestionProvider().getSuggestions(context, builder);
                }
                suggestions.addAll(builder.build().getList());
            }
            suggestions.removeIf(text -> !text.startsWith(typed));
            return suggestions;
        } catch (CommandSyntaxException e) {
            return List.of();
        }
    }

    private CommandNode<S> parseChild(CommandNode<S> node, String word, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> parent = node.target();
        CommandNode<S> literal = parent.getChild(word);
        if (literal != null && literal.isLiteral()) {
            return literal;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.isLiteral()) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                failure = failure == null ? e : failure;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown word '" + word + "': expected " + parent.describeChildren());
    }

    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        for (String word : input.trim().split(" +")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}
