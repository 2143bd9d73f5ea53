/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the sounds that the plugin and its shipped files name.
 */
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_ACTIVATE, BLOCK_BEACON_DEACTIVATE, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, ITEM_TOTEM_USE
}
