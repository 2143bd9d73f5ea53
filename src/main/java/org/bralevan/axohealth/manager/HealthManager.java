/*
 * Grants players a timed bonus to maximum health and takes it away again, keeping the state in two
 * places: the player's persistent data, which holds the absolute expiry time in milliseconds and
 * the tier id, and in-memory maps of scheduled tasks and snapshots. applyExtraHealth adds an
 * attribute modifier under one fixed key, writes the persistent data and schedules an expiry task,
 * plus an action-bar task when that is enabled; removeExtraHealth undoes each of these.
 * handlePlayerJoin rebuilds the modifier, snapshot and tasks from persistent data, while
 * handlePlayerQuit drops only the in-memory part, so a buff carries across sessions. All tasks run
 * on the player's own scheduler.
 */
package org.bralevan.axohealth.manager;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.MessageUtil;
import org.bralevan.axohealth.util.ParticleAnimationUtil;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public class HealthManager {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MessageUtil messageUtil;

    /**
     * The expiry key holds an epoch time from System.currentTimeMillis, not a duration, so the
     * buff keeps counting down while the player is offline.
     */
    private final NamespacedKey expiryTimeKey;
    private final NamespacedKey activeTierKey;
    /**
     * One key for the modifier lets removeModifier find it again without keeping the modifier
     * object.
     */
    private final NamespacedKey modifierKey;

    /**
     * Task maps are keyed by player id so cancelPlayerTasks can stop both of a player's tasks
     * together.
     */
    private final Map<UUID, ScheduledTask> activeExpiryTasks = new ConcurrentHashMap<>();
    private final Map<UUID, ScheduledTask> activeHudTasks = new ConcurrentHashMap<>();
    /**
     * Filled by applyExtraHealth and handlePlayerJoin and emptied on removal, quit and cleanup;
     * getCachedBuff reads it without touching persistent data.
     */
    private final Map<UUID, BuffSnapshot> buffSnapshots = new ConcurrentHashMap<>();

    private final ParticleAnimationUtil animationUtil;

    public HealthManager(JavaPlugin plugin, ConfigManager configManager, MessageUtil messageUtil) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageUtil = messageUtil;
        this.animationUtil = new ParticleAnimationUtil(plugin);

        this.expiryTimeKey = new NamespacedKey(plugin, "extra_health_expiry");
        this.activeTierKey = new NamespacedKey(plugin, "extra_health_active_tier");
        this.modifierKey = new NamespacedKey(plugin, "axo_health_buff");
    }

    public boolean hasActiveBuff(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (!pdc.has(expiryTimeKey, PersistentDataType.LONG)) {
            return false;
        }

        Long expiry = pdc.get(expiryTimeKey, PersistentDataType.LONG);
        // An expiry equal to the current time already counts as inactive.
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    public BuffSnapshot getCachedBuff(UUID playerId) {
        BuffSnapshot snapshot = buffSnapshots.get(playerId);
        // A stale snapshot is reported as null but left in the map.
        if (snapshot != null && snapshot.expiryTimeMillis() > System.currentTimeMillis()) {
            return snapshot;
        }
        return null;
    }

    public long getRemainingBuffSeconds(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (!pdc.has(expiryTimeKey, PersistentDataType.LONG)) {
            return 0;
        }

        Long expiry = pdc.get(expiryTimeKey, PersistentDataType.LONG);
        if (expiry == null) {
            return 0;
        }

        long now = System.currentTimeMillis();
        // Rounds up, so any time left shows as at least one second: 1500 ms left gives (1500 +
        // 999) / 1000 = 2, and 1 ms gives 1.
        return expiry > now ? (expiry - now + 999) / 1000 : 0;
    }

    /**
     * Gives null when no tier is stored, and also for a tier id missing from the config, which
     * callers check.
     */
    public HeartTier getActiveTier(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        String tierId = pdc.get(activeTierKey, PersistentDataType.STRING);
        return configManager.getTierExact(tierId);
    }

    public void applyExtraHealth(Player player, HeartTier tier) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealthAttr == null) {
            return;
        }

        // Stops the expiry and action-bar tasks of an earlier buff, so an old expiry cannot end
        // this new one early.
        cancelPlayerTasks(player.getUniqueId());

        // Removing first makes the new amount replace any earlier modifier under this key instead
        // of adding to it.
        maxHealthAttr.removeModifier(modifierKey);

        AttributeModifier modifier = new AttributeModifier(
            modifierKey,
            tier.getHealthPoints(),
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.ANY
        );
        maxHealthAttr.addModifier(modifier);

        // One tick later, and only if still online, heals by the tier's amount capped at the new
        // maximum: at health 14 with 8 points and a maximum of 28, health becomes min(22, 28) =
        // 22.
        player.getScheduler().runDelayed(plugin, task -> {
            if (player.isOnline()) {
                double newMaxHealth = maxHealthAttr.getValue();
                double newHealth = Math.min(player.getHealth() + tier.getHealthPoints(), newMaxHealth);
                player.setHealth(newHealth);

                for (PotionEffect effect : tier.getPotionEffects()) {
                    player.addPotionEffect(effect);
                }
            }
        }, null, 1L);

        if (tier.getUseSound() != null) {
            player.playSound(
                player.getLocation(),
                tier.getUseSound(),
                tier.getUseSoundVolume(),
                tier.getUseSoundPitch()
            );
        }

        if (tier.getUseParticle() != null) {
            player.getWorld().spawnParticle(
                tier.getUseParticle(),
                player.getLocation().add(0, 1, 0),
                tier.getParticleCount(),
                tier.getParticleOffsetX(),
                tier.getParticleOffsetY(),
                tier.getParticleOffsetZ(),
                tier.getParticleSpeed()
            );
        }

        animationUtil.playConsumeAnimation(player, tier);

        // A 300-second tier gives now + 300000 ms.
        long expiryTime = System.currentTimeMillis() + (tier.getDurationSeconds() * 1000L);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        pdc.set(expiryTimeKey, PersistentDataType.LONG, expiryTime);
        pdc.set(activeTierKey, PersistentDataType.STRING, tier.getId());

        buffSnapshots.put(player.getUniqueId(), new BuffSnapshot(tier.getId(), expiryTime));

        // Health and hearts are cut to whole numbers: 7 points show as health 7 and hearts 3.
        messageUtil.sendMessage(player, "extra-health-activated",
            Placeholder.unparsed("health", String.valueOf((int) tier.getHealthPoints())),
            Placeholder.unparsed("hearts", String.valueOf((int) (tier.getHealthPoints() / 2))),
            Placeholder.unparsed("duration", String.valueOf(tier.getDurationSeconds()))
        );

        // At 20 ticks per second, 300 seconds becomes a 6000-tick delay.
        long delayTicks = tier.getDurationSeconds() * 20L;
        ScheduledTask expiryTask = player.getScheduler().runDelayed(plugin, task -> {
            removeExtraHealth(player, true);
        }, null, delayTicks);

        activeExpiryTasks.put(player.getUniqueId(), expiryTask);

        startHudTask(player, tier);
    }

    public void removeExtraHealth(Player player, boolean sendNotification) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        // The tier is read before the persistent keys are removed further down, because the expire
        // sound comes from it.
        HeartTier tier = getActiveTier(player);

        if (maxHealthAttr != null) {
            maxHealthAttr.removeModifier(modifierKey);

            // Once the modifier is gone, current health is lowered so it never exceeds the reduced
            // maximum.
            if (player.getHealth() > maxHealthAttr.getValue()) {
                player.setHealth(maxHealthAttr.getValue());
            }
        }

        if (sendNotification && player.isOnline()) {
            if (tier != null && tier.getExpireSound() != null) {
                player.playSound(
                    player.getLocation(),
                    tier.getExpireSound(),
                    tier.getExpireSoundVolume(),
                    tier.getExpireSoundPitch()
                );
            }

            messageUtil.sendMessage(player, "extra-health-expired");
        }

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        pdc.remove(expiryTimeKey);
        pdc.remove(activeTierKey);

        buffSnapshots.remove(player.getUniqueId());

        // Cancelling last also stops the action-bar task when removal comes from the expiry task
        // itself.
        cancelPlayerTasks(player.getUniqueId());
    }

    /**
     * Runs at once and then every 20 ticks; it cancels the player's tasks if they go offline and
     * skips ticks with no time left, leaving its own cancellation to removeExtraHealth.
     */
    private void startHudTask(Player player, HeartTier tier) {
        if (!configManager.isActionBarEnabled()) {
            return;
        }

        UUID uuid = player.getUniqueId();
        ScheduledTask hudTask = player.getScheduler().runAtFixedRate(plugin, task -> {
            if (!player.isOnline()) {
                cancelPlayerTasks(uuid);
                return;
            }

            long remaining = getRemainingBuffSeconds(player);
            if (remaining <= 0) {
                return;
            }

            messageUtil.sendActionBar(player, configManager.getActionBarFormat(),
                Placeholder.unparsed("health", String.valueOf((int) tier.getHealthPoints())),
                Placeholder.unparsed("remaining", messageUtil.formatDigitalTime(remaining)),
                Placeholder.parsed("tier_name", tier.getName())
            );

            // The warning sound repeats each second for as long as the remaining time stays at or
            // under the configured threshold.
            if (configManager.isActionBarWarningEnabled() && remaining <= configManager.getActionBarWarningSeconds()) {
                if (configManager.getActionBarWarningSound() != null) {
                    player.playSound(
                        player.getLocation(),
                        configManager.getActionBarWarningSound(),
                        configManager.getActionBarWarningVolume(),
                        configManager.getActionBarWarningPitch()
                    );
                }
            }
        }, null, 0L, 20L);

        activeHudTasks.put(uuid, hudTask);
    }

    /**
     * Resumes a buff that is still running, removes one that ran out while offline, and clears a
     * leftover modifier when no expiry is stored.
     */
    public void handlePlayerJoin(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();

        if (pdc.has(expiryTimeKey, PersistentDataType.LONG)) {
            Long expiry = pdc.get(expiryTimeKey, PersistentDataType.LONG);
            long now = System.currentTimeMillis();

            if (expiry != null && now < expiry) {
                HeartTier tier = getActiveTier(player);
                // A stored tier id that the config no longer knows is dropped without notifying
                // the player.
                if (tier == null) {
                    removeExtraHealth(player, false);
                    return;
                }

                buffSnapshots.put(player.getUniqueId(), new BuffSnapshot(tier.getId(), expiry));

                AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
                // The modifier is added only when it is absent, so one kept on the player from
                // before is not doubled.
                if (maxHealthAttr != null && maxHealthAttr.getModifier(modifierKey) == null) {
                    AttributeModifier modifier = new AttributeModifier(
                        modifierKey,
                        tier.getHealthPoints(),
                        AttributeModifier.Operation.ADD_NUMBER,
                        EquipmentSlotGroup.ANY
                    );
                    maxHealthAttr.addModifier(modifier);
                }

                // Remaining time is cut to whole seconds: 2500 ms gives 2 s, or 40 ticks; under
                // 1000 ms gives 0, which leads to an immediate removal with notification.
                long remainingTicks = ((expiry - now) / 1000L) * 20L;
                if (remainingTicks > 0) {
                    ScheduledTask task = player.getScheduler().runDelayed(plugin, scheduledTask -> {
                        removeExtraHealth(player, true);
                    }, null, remainingTicks);

                    activeExpiryTasks.put(player.getUniqueId(), task);
                    startHudTask(player, tier);
                } else {
                    removeExtraHealth(player, true);
                }
            } else {
                // The buff ran out while the player was away, so it is removed and the player is
                // told.
                removeExtraHealth(player, true);
            }
        } else {
            // With no stored expiry, any modifier still present under the key is taken off and
            // health is clamped as in removeExtraHealth.
            buffSnapshots.remove(player.getUniqueId());

            AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
            if (maxHealthAttr != null && maxHealthAttr.getModifier(modifierKey) != null) {
                maxHealthAttr.removeModifier(modifierKey);

                if (player.getHealth() > maxHealthAttr.getValue()) {
                    player.setHealth(maxHealthAttr.getValue());
                }
            }
        }
    }

    /**
     * Persistent data and the modifier are kept so handlePlayerJoin can resume the buff.
     */
    public void handlePlayerQuit(Player player) {
        cancelPlayerTasks(player.getUniqueId());
        buffSnapshots.remove(player.getUniqueId());
    }

    /**
     * On death the buff ends without any message or sound.
     */
    public void handlePlayerDeath(Player player) {
        if (hasActiveBuff(player)) {
            removeExtraHealth(player, false);
        }
    }

    private void cancelPlayerTasks(UUID uuid) {
        ScheduledTask expiryTask = activeExpiryTasks.remove(uuid);
        if (expiryTask != null) {
            expiryTask.cancel();
        }

        ScheduledTask hudTask = activeHudTasks.remove(uuid);
        if (hudTask != null) {
            hudTask.cancel();
        }
    }

    /**
     * Only tasks and snapshots are cleared; modifiers and persistent data stay on players for
     * handlePlayerJoin to restore.
     */
    public void cleanup() {
        for (ScheduledTask task : activeExpiryTasks.values()) {
            task.cancel();
        }
        activeExpiryTasks.clear();

        for (ScheduledTask task : activeHudTasks.values()) {
            task.cancel();
        }
        activeHudTasks.clear();

        buffSnapshots.clear();
    }

    /**
     * Tier id and absolute expiry in epoch milliseconds, cached per player.
     */
    public record BuffSnapshot(String tierId, long expiryTimeMillis) {}
}
