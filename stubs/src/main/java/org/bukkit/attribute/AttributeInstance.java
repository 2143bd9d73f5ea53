/*
 * Stand-in for the Paper API (the host, which is not rebuilt): an attribute's base value and its modifiers;
 * the value is the base plus every ADD_NUMBER amount.
 */
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class AttributeInstance {

    private final double baseValue;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue + modifiers.values().stream().mapToDouble(AttributeModifier::getAmount).sum();
    }

    /** A second modifier under the same key is refused. */
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getKey())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getKey(), modifier);
    }

    public void removeModifier(NamespacedKey key) { modifiers.remove(key); }

    public AttributeModifier getModifier(NamespacedKey key) { return modifiers.get(key); }
}
