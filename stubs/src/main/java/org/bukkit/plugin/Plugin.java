/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();
}
