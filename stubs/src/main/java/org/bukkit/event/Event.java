/*
 * Stand-in for the Paper API (the host, which is not rebuilt): something the server fires to listeners.
 */
package org.bukkit.event;

public abstract class Event {
}
