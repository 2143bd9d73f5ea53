/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
