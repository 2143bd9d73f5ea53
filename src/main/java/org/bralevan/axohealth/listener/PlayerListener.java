/*
 * Routes player events into the cooldown and health managers. Right-clicking with a heart item in
 * the main hand runs the use path in a fixed order: permission check, tier lookup, cooldown check,
 * item consumption, then setting the cooldown and applying extra health. Join and quit load and
 * drop each manager's per-player cache, which the placeholder hook reads. Deaths are handed to
 * HealthManager.
 */
package org.bralevan.axohealth.listener;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.manager.CooldownManager;
import org.bralevan.axohealth.manager.HealthManager;
import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.ItemBuilder;
import org.bralevan.axohealth.util.MessageUtil;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

    private final ConfigManager configManager;
    private final MessageUtil messageUtil;
    private final ItemBuilder itemBuilder;
    private final CooldownManager cooldownManager;
    private final HealthManager healthManager;

    public PlayerListener(ConfigManager configManager, MessageUtil messageUtil, ItemBuilder itemBuilder,
                          CooldownManager cooldownManager, HealthManager healthManager) {
        this.configManager = configManager;
        this.messageUtil = messageUtil;
        this.itemBuilder = itemBuilder;
        this.cooldownManager = cooldownManager;
        this.healthManager = healthManager;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Interact fires once for each hand, so only main-hand events pass and one click uses at
        // most one item.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Action action = event.getAction();
        // Left clicks and physical interactions are ignored.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        // The event is cancelled before the permission and cooldown checks, so a heart item never
        // performs its vanilla action, even when its use is refused. getItem is null for an empty
        // hand.
        if (item == null || !itemBuilder.isHeartItem(item)) return;

        // It's a heart item: cancel the normal interaction.
        event.setCancelled(true);

        Player player = event.getPlayer();

        // Check permission
        if (!player.hasPermission("axohealth.use")) {
            messageUtil.sendMessage(player, "no-permission");
            return;
        }

        // Identify which tier this item belongs to
        String tierId = itemBuilder.getItemTierId(item);
        // When the item's tier id yields no configured tier, the default tier is used instead, so
        // such items still work under its cooldown and health values.
        HeartTier tier = configManager.getTier(tierId);

        if (tier == null) {
            // Fallback just in case
            tier = configManager.getDefaultTier();
        }

        // Check cooldown
        if (cooldownManager.isOnCooldown(player, tier)) {
            // This is read from persistent data, not the cache. It is at least 1 here, because
            // isOnCooldown already showed that the expiry is still ahead and the seconds are
            // rounded up.
            long remaining = cooldownManager.getRemainingSeconds(player, tier);
            // The sound plays only when it is enabled and a sound is configured. The chat message
            // is sent either way.
            if (configManager.isCooldownSoundEnabled() && configManager.getCooldownSound() != null) {
                player.playSound(player.getLocation(), configManager.getCooldownSound(),
                        configManager.getCooldownSoundVolume(), configManager.getCooldownSoundPitch());
            }
            // The formatted time is inserted unparsed, so its text is never read as MiniMessage
            // tags.
            messageUtil.sendMessage(player, "on-cooldown", Placeholder.unparsed("remaining", messageUtil.formatTime(remaining)));
            return;
        }

        // Consume the item unless in creative
        if (player.getGameMode() != GameMode.CREATIVE) {
            // subtract shrinks the held stack itself, and creative players keep the item.
            item.subtract(1);
        }

        // setCooldown also refreshes the cached snapshot, so placeholders show the new cooldown at
        // once. It writes nothing for bypass players or tiers with no cooldown.
        cooldownManager.setCooldown(player, tier);
        healthManager.applyExtraHealth(player, tier);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        cooldownManager.handlePlayerJoin(event.getPlayer());
        healthManager.handlePlayerJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removing the caches means placeholder reads for players who have left fall back to zero
        // or none.
        cooldownManager.handlePlayerQuit(event.getPlayer());
        healthManager.handlePlayerQuit(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // getEntity is the player who died.
        healthManager.handlePlayerDeath(event.getEntity());
    }
}
