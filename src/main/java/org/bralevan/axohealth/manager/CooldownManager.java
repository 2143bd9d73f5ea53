/*
 * Tracks per-player, per-tier cooldowns as absolute expiry times in milliseconds, stored in the
 * player's persistent data. Each tier has its own key, and an unexpired value under the separate
 * legacy key blocks every tier. The use path reads the persistent data directly. A UUID-keyed
 * snapshot cache serves callers that only have a UUID; it is built on join, updated by setCooldown
 * and resetAllCooldowns, and removed on quit. Players with either bypass permission are never
 * reported as on cooldown.
 */
package org.bralevan.axohealth.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.model.HeartTier;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class CooldownManager {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final NamespacedKey legacyCooldownKey; // Legacy backward compatibility
    /**
     * Holds one snapshot per cached player. Entries are replaced whole and never changed in place,
     * so a reader always sees one consistent set of expiries.
     */
    private final Map<UUID, CooldownSnapshot> cachedCooldowns = new ConcurrentHashMap<>();

    public CooldownManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.legacyCooldownKey = new NamespacedKey(plugin, "extra_health_cooldown");
    }

    private NamespacedKey getCooldownKey(HeartTier tier) {
        // Keys use the lowercased tier id, so ids that differ only in case share one cooldown.
        // Snapshot maps use the same lowercasing.
        return new NamespacedKey(plugin, "cooldown_" + tier.getId().toLowerCase());
    }

    public boolean isOnCooldown(Player player, HeartTier tier) {
        // Bypass is checked before any stored expiry is read.
        if (hasBypass(player)) return false;

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        long now = System.currentTimeMillis();

        // Check tier-specific cooldown
        NamespacedKey tierKey = getCooldownKey(tier);
        if (pdc.has(tierKey, PersistentDataType.LONG)) {
            Long expiry = pdc.get(tierKey, PersistentDataType.LONG);
            // An expiry equal to now counts as already over.
            if (expiry != null && now < expiry) return true;
        }

        // Check legacy cooldown
        if (pdc.has(legacyCooldownKey, PersistentDataType.LONG)) {
            Long expiry = pdc.get(legacyCooldownKey, PersistentDataType.LONG);
            // The legacy key is checked for every tier, so an unexpired legacy value blocks all of
            // them.
            if (expiry != null && now < expiry) return true;
        }

        return false;
    }

    public long getRemainingSeconds(Player player, HeartTier tier) {
        if (hasBypass(player)) return 0L;

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        long now = System.currentTimeMillis();
        // The larger of the two remaining times is returned, rounded up. With 1500 ms left on the
        // tier key and 400 ms on the legacy key, (1500+999)/1000 = 2 and (400+999)/1000 = 1, so
        // the result is 2.
        long maxRemaining = 0L;

        // Check tier-specific cooldown
        NamespacedKey tierKey = getCooldownKey(tier);
        if (pdc.has(tierKey, PersistentDataType.LONG)) {
            Long expiry = pdc.get(tierKey, PersistentDataType.LONG);
            if (expiry != null && expiry > now) {
                maxRemaining = Math.max(maxRemaining, (expiry - now + 999L) / 1000L);
            }
        }

        if (pdc.has(legacyCooldownKey, PersistentDataType.LONG)) {
            Long expiry = pdc.get(legacyCooldownKey, PersistentDataType.LONG);
            if (expiry != null && expiry > now) {
                maxRemaining = Math.max(maxRemaining, (expiry - now + 999L) / 1000L);
            }
        }

        return maxRemaining;
    }

    /**
     * The bypass flag here is the one recorded when the snapshot was last built on join or by
     * setCooldown. A permission change shows up only after the snapshot is rebuilt.
     */
    public long getCachedRemainingSeconds(UUID playerId, HeartTier tier) {
        CooldownSnapshot snapshot = cachedCooldowns.get(playerId);
        if (snapshot == null || snapshot.bypass()) {
            return 0L;
        }

        long now = System.currentTimeMillis();
        // A tier with no cached entry counts as 0, which is always in the past, so only the legacy
        // expiry can apply.
        long expiry = Math.max(
                snapshot.legacyExpiry(),
                snapshot.tierExpiries().getOrDefault(tier.getId().toLowerCase(), 0L)
        );
        return expiry > now ? (expiry - now + 999L) / 1000L : 0L;
    }

    public void handlePlayerJoin(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Map<String, Long> expiries = new HashMap<>();
        // Only tiers present in config are read, so a stored key for a tier no longer configured
        // is not cached.
        for (HeartTier tier : configManager.getTiers().values()) {
            Long expiry = pdc.get(getCooldownKey(tier), PersistentDataType.LONG);
            if (expiry != null) {
                expiries.put(tier.getId().toLowerCase(), expiry);
            }
        }
        Long legacyExpiry = pdc.get(legacyCooldownKey, PersistentDataType.LONG);
        // A missing legacy key is cached as 0, meaning no legacy cooldown.
        cachedCooldowns.put(player.getUniqueId(), new CooldownSnapshot(Map.copyOf(expiries), legacyExpiry != null ? legacyExpiry : 0L, hasBypass(player)));
    }

    public void handlePlayerQuit(Player player) {
        cachedCooldowns.remove(player.getUniqueId());
    }

    public void setCooldown(Player player, HeartTier tier) {
        // A cooldown of zero or less, or a bypass player, writes nothing and leaves the cache
        // unchanged.
        if (hasBypass(player) || tier.getCooldownSeconds() <= 0) return;

        // A 30-second cooldown at now = 1,000,000 ms gives an expiry of 1,030,000 ms. The 1000L
        // keeps the multiply in long arithmetic.
        long expiryTime = System.currentTimeMillis() + (tier.getCooldownSeconds() * 1000L);
        PersistentDataContainer pdc = player.getPersistentDataContainer();

        // Set tier-specific cooldown
        pdc.set(getCooldownKey(tier), PersistentDataType.LONG, expiryTime);

        // The snapshot is rebuilt from the previous one so other tiers' expiries and the legacy
        // expiry are kept. With no prior snapshot, only this tier is cached and the legacy expiry
        // is set to 0.
        CooldownSnapshot old = cachedCooldowns.get(player.getUniqueId());
        Map<String, Long> expiries = old != null ? new HashMap<>(old.tierExpiries()) : new HashMap<>();
        expiries.put(tier.getId().toLowerCase(), expiryTime);
        cachedCooldowns.put(player.getUniqueId(), new CooldownSnapshot(Map.copyOf(expiries), old != null ? old.legacyExpiry() : 0L, hasBypass(player)));
    }

    public boolean resetAllCooldowns(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        boolean foundAny = false;

        // Remove legacy key
        if (pdc.has(legacyCooldownKey, PersistentDataType.LONG)) {
            // The legacy key is removed too, so any legacy block ends here.
            pdc.remove(legacyCooldownKey);
            foundAny = true;
        }

        // Remove all tier-specific cooldowns
        for (HeartTier tier : configManager.getTiers().values()) {
            NamespacedKey key = getCooldownKey(tier);
            if (pdc.has(key, PersistentDataType.LONG)) {
                pdc.remove(key);
                foundAny = true;
            }
        }
        CooldownSnapshot old = cachedCooldowns.get(player.getUniqueId());
        // The cache is emptied but keeps its bypass flag. A player with no snapshot does not get
        // one.
        if (old != null) {
            cachedCooldowns.put(player.getUniqueId(), new CooldownSnapshot(Map.of(), 0L, old.bypass()));
        }
        // This is true when at least one stored cooldown key was removed, whether or not it had
        // already expired.
        return foundAny;
    }

    public boolean hasBypass(Player player) {
        return player.hasPermission("axohealth.bypass.cooldown") || player.hasPermission("axohealth.admin");
    }

    /**
     * tierExpiries is keyed by lowercased tier id, and a legacyExpiry of 0 means no legacy
     * cooldown.
     */
    private record CooldownSnapshot(Map<String, Long> tierExpiries, long legacyExpiry, boolean bypass) {}
}
