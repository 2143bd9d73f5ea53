/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the effect types that the plugin and its
 * shipped item files name, by their minecraft: key.
 */
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PotionEffectType {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new HashMap<>();

    public static final PotionEffectType ABSORPTION = register("absorption");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType RESISTANCE = register("resistance");
    public static final PotionEffectType SPEED = register("speed");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(name));
        BY_KEY.put(type.key, type);
        return type;
    }

    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.key().toUpperCase(Locale.ROOT); }
}
