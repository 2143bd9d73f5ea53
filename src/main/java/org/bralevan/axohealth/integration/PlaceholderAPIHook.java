/*
 * Exposes a player's active buff and default-tier cooldown as PlaceholderAPI placeholders. Each
 * request reads only the UUID-keyed caches held by HealthManager and CooldownManager and never the
 * player's persistent data. The cooldown cache is filled on join and dropped on quit, so players
 * without an entry read as having no cooldown.
 */
package org.bralevan.axohealth.integration;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.manager.CooldownManager;
import org.bralevan.axohealth.manager.HealthManager;
import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.MessageUtil;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MessageUtil messageUtil;
    private final CooldownManager cooldownManager;
    private final HealthManager healthManager;

    public PlaceholderAPIHook(JavaPlugin plugin, ConfigManager configManager, MessageUtil messageUtil,
                              CooldownManager cooldownManager, HealthManager healthManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageUtil = messageUtil;
        this.cooldownManager = cooldownManager;
        this.healthManager = healthManager;
    }

    @Override
    public @NotNull String getIdentifier() {
        // Placeholders take the form %axohealth_<params>%, and the params part is what onRequest
        // switches on.
        return "axohealth";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // We want this to stay loaded while plugin is loaded
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // A null player yields an empty string rather than null, because returning null tells
        // PlaceholderAPI the placeholder is unknown.
        if (offlinePlayer == null) return "";
        UUID playerId = offlinePlayer.getUniqueId();

        // Get cached active buff info
        HealthManager.BuffSnapshot buff = healthManager.getCachedBuff(playerId);
        // Remaining milliseconds are rounded up to whole seconds: 1500 ms gives (1500+999)/1000 =
        // 2 and 1 ms gives 1. An expired buff of -2000 ms gives -1, which Math.max turns into 0.
        long buffRemaining = buff == null ? 0L : Math.max(0L, (buff.expiryTimeMillis() - System.currentTimeMillis() + 999L) / 1000L);

        // Params are lowercased first, so matching ignores case.
        switch (params.toLowerCase()) {
            case "has_buff":
                return buff != null ? "true" : "false";
            case "time_left":
                // The zero case returns a fixed string, so formatTime is only ever called with a
                // positive count.
                return buffRemaining > 0 ? messageUtil.formatTime(buffRemaining) : "0s";
            case "time_left_digital":
                return buffRemaining > 0 ? messageUtil.formatDigitalTime(buffRemaining) : "00:00";
            case "time_left_raw":
                return String.valueOf(buffRemaining);
            case "tier":
                return buff != null ? buff.tierId() : "none";
            case "tier_name":
                // If getTierExact finds no tier for the buff's id, this shows None even while
                // has_buff reports true.
                HeartTier activeTier = buff != null ? configManager.getTierExact(buff.tierId()) : null;
                return activeTier != null ? activeTier.getName() : "None";
            case "cooldown_left":
                // Uses the default tier's cooldown
                HeartTier defaultTier = configManager.getDefaultTier();
                // The cached value is the later of the tier's expiry and the legacy expiry, and it
                // is 0 for bypass players or players with no snapshot.
                long cd = defaultTier != null ? cooldownManager.getCachedRemainingSeconds(playerId, defaultTier) : 0L;
                return cd > 0 ? messageUtil.formatTime(cd) : "0s";
            case "cooldown_left_raw":
                HeartTier dt = configManager.getDefaultTier();
                long cr = dt != null ? cooldownManager.getCachedRemainingSeconds(playerId, dt) : 0L;
                return String.valueOf(cr);
            default:
                return null; // Placeholder not found
        }
    }
}
