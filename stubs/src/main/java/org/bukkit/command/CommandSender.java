/*
 * Stand-in for the Paper API (the host, which is not rebuilt): whoever runs a command.
 */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
