/*
 * Starts and stops the plugin, wiring one shared set of components: the config is loaded first,
 * then messages, items, cooldowns and health, and the same instances go to the listener, the
 * command handler and the optional PlaceholderAPI hook. Commands are built in code and added
 * straight to the server command map under the "axohealth" prefix. The PlaceholderAPI hook is
 * registered only when that plugin is already enabled. Shutdown releases health state, recipes and
 * the hook, each guarded because startup may have stopped partway.
 */
package org.bralevan.axohealth;

import java.util.List;

import org.bralevan.axohealth.command.AxoHealthCommand;
import org.bralevan.axohealth.config.ConfigManager;
import org.bralevan.axohealth.integration.PlaceholderAPIHook;
import org.bralevan.axohealth.listener.PlayerListener;
import org.bralevan.axohealth.manager.CooldownManager;
import org.bralevan.axohealth.manager.HealthManager;
import org.bralevan.axohealth.util.ItemBuilder;
import org.bralevan.axohealth.util.MessageUtil;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class AxoHealthPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private MessageUtil messageUtil;
    private ItemBuilder itemBuilder;
    private CooldownManager cooldownManager;
    private HealthManager healthManager;

    /**
     * Stays null unless PlaceholderAPI was enabled at startup, so onDisable must check it before
     * unregistering.
     */
    private PlaceholderAPIHook placeholderHook;

    @Override
    public void onEnable() {
        // Both keys are scoped to this plugin's namespace and passed to ItemBuilder, which uses
        // them to mark and recognise heart items and their tier.
        NamespacedKey itemKey = new NamespacedKey(this, "extra_health_item");
        NamespacedKey tierKey = new NamespacedKey(this, "extra_health_tier");

        this.configManager = new ConfigManager(this);
        // Must run before every component below, since each one receives configManager and may
        // read values from it.
        this.configManager.loadConfig();

        this.messageUtil = new MessageUtil(this);
        this.itemBuilder = new ItemBuilder(itemKey, tierKey);

        this.cooldownManager = new CooldownManager(this, configManager);
        this.healthManager = new HealthManager(this, configManager, messageUtil);

        // Needs itemBuilder, so it can only run after the builder exists.
        this.configManager.registerRecipes(itemBuilder);

        PlayerListener playerListener = new PlayerListener(
                configManager, messageUtil, itemBuilder, cooldownManager, healthManager
        );
        getServer().getPluginManager().registerEvents(playerListener, this);

        AxoHealthCommand axoHealthCommand = new AxoHealthCommand(
                this, configManager, messageUtil, itemBuilder, cooldownManager, healthManager
        );

        // Building the Command object in code means execute and tabComplete simply forward to
        // AxoHealthCommand, with this anonymous command passed in as the Command argument.
        Command rootCommand = new Command(
                "axohealth") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                return axoHealthCommand.onCommand(sender, this, commandLabel, args);
            }

            @NotNull
            @Override
            public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
                return axoHealthCommand.onTabComplete(sender, this, alias, args);
            }
        };
        rootCommand.setDescription("Comando principal de administración y uso de AxoHealth");
        rootCommand.setPermission("axohealth.admin");
        rootCommand.setAliases(List.of("ah", "extrahealth"));
        getServer().getCommandMap().register("axohealth", rootCommand);

        Command giveAliasCommand = new Command(
                "darobjeto") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                // Whatever the player typed is ignored; the arguments are always rewritten to
                // "give <sender name>", which gives one default-tier heart. From the console the
                // name lookup finds no player unless an online player happens to share the
                // console's name.
                return axoHealthCommand.onCommand(sender, this, commandLabel, new String[]{"give", sender.getName()});
            }
        };
        giveAliasCommand.setDescription("Entrega el corazón extra a ti mismo");
        giveAliasCommand.setPermission("axohealth.admin");
        getServer().getCommandMap().register("axohealth", giveAliasCommand);

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            this.placeholderHook = new PlaceholderAPIHook(this, configManager, messageUtil, cooldownManager, healthManager);
            this.placeholderHook.register();
            getLogger().info("¡Integración con PlaceholderAPI registrada exitosamente!");
        }

        getLogger().info("AxoHealth v" + getPluginMeta().getVersion() + " habilitado con éxito. ¡Desarrollado por Equipo Ejemplo!");
    }

    @Override
    public void onDisable() {
        // Null checks cover a startup that failed before these fields were assigned.
        if (healthManager != null) {
            healthManager.cleanup();
        }

        if (configManager != null) {
            configManager.unregisterRecipes();
        }

        if (placeholderHook != null) {
            placeholderHook.unregister();
            // Cleared so that a second disable does not unregister the hook again.
            placeholderHook = null;
        }

        getLogger().info("AxoHealth v" + getPluginMeta().getVersion() + " deshabilitado y recursos limpiados correctamente.");
    }

    public ConfigManager getConfigManager() { return configManager; }
    public MessageUtil getMessageUtil() { return messageUtil; }
    public ItemBuilder getItemBuilder() { return itemBuilder; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public HealthManager getHealthManager() { return healthManager; }
}
