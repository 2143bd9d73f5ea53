/*
 * Stand-in for the Paper API (the host, which is not rebuilt).
 */
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
