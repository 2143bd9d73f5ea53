/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ENCHANTS
}
