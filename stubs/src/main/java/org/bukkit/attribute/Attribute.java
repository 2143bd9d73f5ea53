/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
