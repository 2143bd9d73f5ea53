/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a keyed change to an attribute's value.
 */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

    public enum Operation {
        ADD_NUMBER
    }

    private final NamespacedKey key;
    private final double amount;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slotGroup) {
        this.key = key;
        this.amount = amount;
    }

    public NamespacedKey getKey() { return key; }

    public double getAmount() { return amount; }
}
