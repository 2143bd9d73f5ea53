/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a command registered in the command map. The map
 * does not check its permission; the command does what it needs.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {

    private final String name;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        return List.of();
    }

    public String getName() { return name; }

    public Command setDescription(String description) {
        return this;
    }

    public void setPermission(String permission) {
    }

    public List<String> getAliases() { return aliases; }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }
}
