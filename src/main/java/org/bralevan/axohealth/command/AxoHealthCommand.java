/*
 * Handles the /axohealth subcommands give, remove, resetcooldown, status, reload and help, plus
 * their tab completion. Each handler checks permission and arguments on the calling thread. The
 * part that touches a player's inventory, buff or cooldown is then scheduled on that player's
 * entity scheduler, and reload runs on the global region scheduler. Replies to a player sender are
 * scheduled again on the sender's own scheduler through runForSender, so state is read on the
 * target's thread and messages are sent on the sender's. Unknown input always falls back to the
 * help text.
 */
package org.bralevan.axohealth.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.manager.CooldownManager;
import org.bralevan.axohealth.manager.HealthManager;
import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.ItemBuilder;
import org.bralevan.axohealth.util.MessageUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class AxoHealthCommand implements CommandExecutor, TabCompleter {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MessageUtil messageUtil;
    private final ItemBuilder itemBuilder;
    private final CooldownManager cooldownManager;
    private final HealthManager healthManager;

    public AxoHealthCommand(JavaPlugin plugin, ConfigManager configManager, MessageUtil messageUtil,
                            ItemBuilder itemBuilder, CooldownManager cooldownManager, HealthManager healthManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageUtil = messageUtil;
        this.itemBuilder = itemBuilder;
        this.cooldownManager = cooldownManager;
        this.healthManager = healthManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Matching is case-insensitive. "help" and any unknown word both show help, and help has
        // no permission check.
        switch (args[0].toLowerCase()) {
            case "give":
                return handleGive(sender, args);
            case "remove":
                return handleRemove(sender, args);
            case "resetcooldown":
                return handleResetCooldown(sender, args);
            case "status":
                return handleStatus(sender, args);
            case "reload":
                return handleReload(sender);
            case "help":
                sendHelp(sender);
                return true;
            default:
                sendHelp(sender);
                return true;
        }
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("axohealth.admin")) {
            messageUtil.sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 2) {
            messageUtil.sendRawMessage(sender, "<prefix><red>Uso: /axohealth give <jugador> [tier] [cantidad]</red>");
            return true;
        }

        // Bukkit.getPlayer matches only online players and may accept a name prefix, so "Ste" can
        // resolve to an online "Steve".
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            messageUtil.sendMessage(sender, "player-not-found", Placeholder.unparsed("player", args[1]));
            return true;
        }

        // With no tier argument, "default" is used. The id is lowercased before the exact lookup.
        String tierId = args.length >= 3 ? args[2].toLowerCase() : "default";
        HeartTier tier = configManager.getTierExact(tierId);
        // An unknown tier quietly falls back to the default tier. The error appears only when no
        // default tier exists either, and it then names the tier that was requested.
        if (tier == null) {
            tier = configManager.getTier("default");
            if (tier == null) {
                messageUtil.sendMessage(sender, "tier-not-found", Placeholder.unparsed("tier", tierId));
                return true;
            }
        }

        int amount = 1;
        if (args.length >= 4) {
            try {
                // Values below 1 are raised to 1 and unparsable text gives 1. For example "0" or
                // "-5" gives 1, "abc" gives 1, and "99999999999" overflows int, so parsing throws
                // and the amount is also 1.
                amount = Math.max(1, Integer.parseInt(args[3]));
            } catch (NumberFormatException e) {
                amount = 1;
            }
        }

        ItemStack item = itemBuilder.createHeartItem(tier, amount);
        // Final copies are needed because tier and amount are reassigned above, and the lambda can
        // only capture effectively final variables.
        HeartTier selectedTier = tier;
        int selectedAmount = amount;
        // Compared by name, ignoring case, before scheduling. A player who gives to themselves
        // gets only the received message, not a second given message.
        boolean senderIsTarget = sender.getName().equalsIgnoreCase(target.getName());

        target.getScheduler().run(plugin, task -> {
            // addItem returns whatever did not fit. Those stacks are dropped at the player's feet,
            // so a full inventory loses nothing.
            var leftover = target.getInventory().addItem(item);
            for (ItemStack drop : leftover.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), drop);
            }
            messageUtil.sendMessage(target, "item-received",
                    Placeholder.unparsed("amount", String.valueOf(selectedAmount)),
                    Placeholder.parsed("item_name", selectedTier.getName())
            );
            if (!senderIsTarget) {
                sendToSender(sender, "item-given",
                        Placeholder.unparsed("amount", String.valueOf(selectedAmount)),
                        Placeholder.parsed("item_name", selectedTier.getName()),
                        Placeholder.unparsed("player", target.getName())
                );
            }
        }, null);

        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission("axohealth.admin")) {
            messageUtil.sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 2) {
            messageUtil.sendRawMessage(sender, "<prefix><red>Uso: /axohealth remove <jugador></red>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            messageUtil.sendMessage(sender, "player-not-found", Placeholder.unparsed("player", args[1]));
            return true;
        }

        target.getScheduler().run(plugin, task -> {
            // The check and the removal run in the same task on the target's thread, so the buff
            // is inspected and removed without switching threads.
            if (healthManager.hasActiveBuff(target)) {
                healthManager.removeExtraHealth(target, false);
                sendToSender(sender, "buff-removed-success", Placeholder.unparsed("player", target.getName()));
                messageUtil.sendMessage(target, "buff-removed-notify");
            } else {
                sendToSender(sender, "buff-removed-not-found", Placeholder.unparsed("player", target.getName()));
            }
        }, null);

        return true;
    }

    private boolean handleResetCooldown(CommandSender sender, String[] args) {
        if (!sender.hasPermission("axohealth.admin")) {
            messageUtil.sendMessage(sender, "no-permission");
            return true;
        }

        if (args.length < 2) {
            messageUtil.sendRawMessage(sender, "<prefix><red>Uso: /axohealth resetcooldown <jugador></red>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            messageUtil.sendMessage(sender, "player-not-found", Placeholder.unparsed("player", args[1]));
            return true;
        }

        target.getScheduler().run(plugin, task -> {
            // Returns false when the player had no cooldowns, and that case sends a not-found
            // message to the sender with no notice to the target.
            if (cooldownManager.resetAllCooldowns(target)) {
                sendToSender(sender, "cooldown-reset-success", Placeholder.unparsed("player", target.getName()));
                messageUtil.sendMessage(target, "cooldown-reset-notify");
            } else {
                sendToSender(sender, "cooldown-reset-not-found", Placeholder.unparsed("player", target.getName()));
            }
        }, null);

        return true;
    }

    private boolean handleStatus(CommandSender sender, String[] args) {
        Player target;

        // Viewing another player needs axohealth.admin. Viewing yourself needs no permission, but
        // the console must name a player.
        if (args.length >= 2) {
            if (!sender.hasPermission("axohealth.admin")) {
                messageUtil.sendMessage(sender, "no-permission");
                return true;
            }
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                messageUtil.sendMessage(sender, "player-not-found", Placeholder.unparsed("player", args[1]));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                messageUtil.sendRawMessage(sender, "<prefix><red>Debes especificar un jugador desde la consola.</red>");
                return true;
            }
            target = (Player) sender;
        }

        target.getScheduler().run(plugin, task -> {
            boolean active = healthManager.hasActiveBuff(target);
            // The tier is looked up only while a buff is active. If that lookup gives null, the
            // name shows as "Desconocido".
            HeartTier tier = active ? healthManager.getActiveTier(target) : null;
            String tierName = tier != null ? tier.getName() : "Desconocido";
            long remaining = active ? healthManager.getRemainingBuffSeconds(target) : 0;

            HeartTier defaultTier = configManager.getDefaultTier();
            // Only the default tier's cooldown is reported, so cooldowns on other tiers never
            // appear here. Without a default tier the value is 0.
            long cooldown = defaultTier != null ? cooldownManager.getRemainingSeconds(target, defaultTier) : 0L;
            // Every value the message needs is copied into locals on the target's thread, so the
            // sender's task below reads no player state.
            String targetName = target.getName();

            runForSender(sender, () -> {
                messageUtil.sendMessage(sender, "status-header", Placeholder.unparsed("player", targetName));

                if (active) {
                    messageUtil.sendMessage(sender, "status-active-buff", Placeholder.parsed("tier_name", tierName));
                    messageUtil.sendMessage(sender, "status-time-left", Placeholder.unparsed("time_left", messageUtil.formatTime(remaining)));
                } else {
                    messageUtil.sendMessage(sender, "status-no-buff");
                }

                // A cooldown line is shown only when time actually remains. Zero or less prints
                // nothing.
                if (cooldown > 0) {
                    messageUtil.sendMessage(sender, "status-cooldown", Placeholder.unparsed("cooldown", messageUtil.formatTime(cooldown)));
                }

                messageUtil.sendMessage(sender, "status-footer");
            });
        }, null);

        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("axohealth.admin")) {
            messageUtil.sendMessage(sender, "no-permission");
            return true;
        }

        // Runs on the global region scheduler, not the caller's thread. Messages are reloaded
        // after the config, and recipes are registered again from the new config with the same
        // item builder.
        plugin.getServer().getGlobalRegionScheduler().run(plugin, task -> {
            configManager.loadConfig();
            messageUtil.loadMessages();
            configManager.registerRecipes(itemBuilder);
            sendToSender(sender, "reload-success");
        });
        return true;
    }

    private void sendHelp(CommandSender sender) {
        messageUtil.sendMessage(sender, "help-header");
        messageUtil.sendMessage(sender, "help-give");
        messageUtil.sendMessage(sender, "help-remove");
        messageUtil.sendMessage(sender, "help-resetcooldown");
        messageUtil.sendMessage(sender, "help-status");
        messageUtil.sendMessage(sender, "help-reload");
        messageUtil.sendMessage(sender, "help-footer");
    }

    /**
     * Wraps sendMessage in runForSender so every reply made from another entity's task reaches the
     * sender on a thread that owns it.
     */
    private void sendToSender(CommandSender sender, String key, TagResolver... placeholders) {
        runForSender(sender, () -> messageUtil.sendMessage(sender, key, placeholders));
    }

    private void runForSender(CommandSender sender, Runnable action) {
        // A player sender gets a task on their own entity scheduler. Any other sender, such as the
        // console, runs the action at once on the current thread.
        if (sender instanceof Player player) {
            player.getScheduler().run(plugin, task -> action.run(), null);
        } else {
            action.run();
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Senders without admin permission are offered only the two subcommands they can use on
        // themselves, and get nothing past the first argument.
        if (!sender.hasPermission("axohealth.admin")) {
            if (args.length == 1) {
                return filterMatches(List.of("status", "help"), args[0]);
            }
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return filterMatches(List.of("give", "remove", "resetcooldown", "status", "reload", "help"), args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The second argument completes to online player names only for subcommands that take
            // a player. "reload" and "help" get no suggestions.
            if (sub.equals("give") || sub.equals("remove") || sub.equals("resetcooldown") || sub.equals("status")) {
                return filterMatches(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
            }
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Copied into a mutable list so filterMatches can stream it whatever collection type
            // getTierIds returns.
            return filterMatches(new ArrayList<>(configManager.getTierIds()), args[2]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            // These are suggestions only. handleGive accepts any integer and raises values below 1
            // to 1.
            return filterMatches(List.of("1", "4", "8", "16", "32", "64"), args[3]);
        }

        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match. An empty query matches every entry, so pressing tab on a
     * blank argument lists all options. For example, "RE" on the admin list gives "remove",
     * "resetcooldown" and "reload".
     */
    private List<String> filterMatches(List<String> list, String query) {
        String lower = query.toLowerCase();
        return list.stream().filter(s -> s.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }
}
