/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a crafting recipe under its key.
 */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Recipe {

    NamespacedKey getKey();

    ItemStack getResult();
}
