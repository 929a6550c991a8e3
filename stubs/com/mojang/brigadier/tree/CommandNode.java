// Stand-in for Brigadier (not served by a registry): one node of the command tree, a literal word or a typed argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private CommandNode<S> redirect;
    private SuggestionProvider<S> suggestionProvider;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /**
     * A second child with the same name replaces the first here, whereas Brigadier merges the new
     * node's command and children into the existing one.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }

    public Command<S> getCommand() {
        return command;
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }

    public void setRedirect(CommandNode<S> redirect) {
        this.redirect = redirect;
    }

    /** The node whose children follow this one: the redirect target where there is one. */
    public CommandNode<S> target() {
        return redirect != null ? redirect : this;
    }

    public SuggestionProvider<S> getSuggestionProvider() {
        return suggestionProvider;
    }

    public void setSuggestionProvider(SuggestionProvider<S> suggestionProvider) {
        this.suggestionProvider = suggestionProvider;
    }

    public String describeChildren() {
        return target().getChildren().stream()
            .map(child -> child.isLiteral() ? child.getName() : "<" + child.getName() + ">")
            .collect(Collectors.joining("|"));
    }
}
