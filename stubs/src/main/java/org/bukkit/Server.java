/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the one stand-in server. It holds just the state
 * that the plugin's calls read back (players, commands, schedulers, recipes, listeners) and prints
 * what players would see or hear. The host's part, used by the console and the tests, loads the
 * plugin named in paper-plugin.yml, lets players join and quit, and runs ticks.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final File folder;
    private final Consumer<String> out;
    private final PluginManager pluginManager;
    private final CommandMap commandMap = new CommandMap();
    private final GlobalRegionScheduler globalScheduler = new GlobalRegionScheduler(this::getCurrentTick);
    private final World world = new World(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    /** Every player who ever joined, by lower-case name; a player keeps their data while offline. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private long currentTick;

    /**
     * Starts the server in a folder; with placeholderApi the PlaceholderAPI plugin counts as
     * enabled. Each printed line goes to out.
     */
    public Server(File folder, boolean placeholderApi, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.pluginManager = new PluginManager(placeholderApi ? Set.of("PlaceholderAPI") : Set.of());
        Bukkit.setServer(this);
    }

    /** Creates the class named main in paper-plugin.yml, then enables it. */
    public JavaPlugin enablePlugin() throws ReflectiveOperationException {
        PluginMeta meta = PluginMeta.read(Thread.currentThread().getContextClassLoader().getResourceAsStream("paper-plugin.yml"));
        plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getDeclaredConstructor().newInstance();
        pluginManager.enable(plugin.getName());
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        if (plugin != null) {
            plugin.onDisable();
            pluginManager.disable(plugin.getName());
            plugin = null;
        }
    }

    public Player join(String name, String... permissions) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
        player.setPermissions(Set.of(permissions));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        player.getScheduler().clear();
    }

    /** Runs every due task of each online player's scheduler and of the global scheduler. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Player player : getOnlinePlayers()) {
                player.getScheduler().tick(currentTick);
            }
            globalScheduler.tick(currentTick);
        }
    }

    public long getCurrentTick() { return currentTick; }

    public void print(String line) { out.accept(line); }

    public File getPluginsFolder() { return new File(folder, "plugins"); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) { return commandMap.dispatch(sender, commandLine); }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return pluginManager; }

    public CommandMap getCommandMap() { return commandMap; }

    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalScheduler; }

    public World getWorld() { return world; }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** An online player by exact name ignoring case, else the first whose name starts with it. */
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Collection<Player> online = getOnlinePlayers();
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> online.stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower)).findFirst().orElse(null));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(name.toLowerCase(Locale.ROOT));
        return known != null ? known : offline(Player.offlineId(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .map(OfflinePlayer.class::cast).orElseGet(() -> offline(id, null));
    }

    private static OfflinePlayer offline(UUID id, String name) {
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() { return id; }

            @Override
            public String getName() { return name; }
        };
    }

    /** Rejects a key already registered and a shape letter without an ingredient. */
    public boolean addRecipe(Recipe recipe) {
        if (recipes.containsKey(recipe.getKey())) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        if (recipe instanceof ShapedRecipe shaped) {
            for (String row : shaped.getShape()) {
                for (char c : row.toCharArray()) {
                    if (c != ' ' && !shaped.getIngredientMap().containsKey(c)) {
                        throw new IllegalArgumentException("Missing ingredient for '" + c + "'");
                    }
                }
            }
        }
        recipes.put(recipe.getKey(), recipe);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    public List<Recipe> getRecipes() { return new ArrayList<>(recipes.values()); }
}
