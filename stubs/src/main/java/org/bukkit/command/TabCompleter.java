/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
