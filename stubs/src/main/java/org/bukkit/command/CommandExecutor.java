/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
