/*
 * Stand-in for the Paper API (the host, which is not rebuilt): handlers run from LOWEST to MONITOR.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
