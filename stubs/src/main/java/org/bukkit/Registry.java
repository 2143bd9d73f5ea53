/*
 * Stand-in for the Paper API (the host, which is not rebuilt): keyed lookups of game content.
 */
package org.bukkit;

import org.bukkit.potion.PotionEffectType;

public interface Registry<T> {

    Registry<PotionEffectType> EFFECT = PotionEffectType::getByKey;

    T get(NamespacedKey key);
}
