/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the materials that the plugin and its shipped item files name.
 */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, APPLE, DIAMOND, GHAST_TEAR, GOLD_INGOT, GOLD_BLOCK, GOLDEN_APPLE, NETHER_STAR, PLAYER_HEAD, REDSTONE, TOTEM_OF_UNDYING;

    public static Material matchMaterial(String name) {
        String clean = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(clean);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
