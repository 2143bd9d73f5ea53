/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a player known to the server, online or not.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
