/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the slots an attribute modifier is active in.
 */
package org.bukkit.inventory;

public enum EquipmentSlotGroup {
    ANY
}
