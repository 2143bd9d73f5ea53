/*
 * Stand-in for the host's console (Paper, which is not rebuilt): starts the stand-in server in a
 * folder (default target/server) with PlaceholderAPI enabled, enables the plugin named in
 * paper-plugin.yml, then reads lines from standard input (see the README) and prints what players
 * see and hear. It does none of the plugin's work.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import com.destroystokyo.paper.profile.ProfileProperty;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Each input line is split on spaces. A line that starts with a slash, or whose second word does
 * (unless the first word is tab), goes to the command dispatcher from its first slash on, sent as
 * the console or as the online player named by the first word. Other lines choose an action by
 * their first word, and player actions find the online player named by the second word. One tick
 * passes after each line that runs without an exception. A NoSuchElementException, as for an
 * unknown line or an offline player, prints only its message; any other exception prints its stack
 * trace, and the loop goes on.
 */
public final class ConsoleServer {

    private final Server server;

    private ConsoleServer(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server"), true, System.out::println);
        server.enablePlugin();
        ConsoleServer console = new ConsoleServer(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                console.run(line);
                // The server goes on ticking while the next line is typed.
                server.tick(1);
            } catch (NoSuchElementException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        server.disablePlugin();
    }

    private void run(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty()) {
            return;
        }
        if (words[0].startsWith("/") || words.length > 1 && words[1].startsWith("/") && !words[0].equals("tab")) {
            CommandSender sender = words[0].startsWith("/") ? server.getConsoleSender() : player(words[0]);
            server.dispatchCommand(sender, line.substring(line.indexOf('/')).trim());
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
            case "wait" -> {
                // The wait argument is in seconds: "wait 1.5" gives round(1.5 * 20) = 30 ticks,
                // each followed by a 50 ms sleep, which is about real time at 20 ticks a second.
                for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                    server.tick(1);
                    Thread.sleep(50);
                }
            }
            case "recipes" -> server.getRecipes().forEach(r -> server.print("[recipe] " + describe(r)));
            case "tab" -> {
                String[] parts = line.stripLeading().split(" ", 3);
                CommandSender sender = parts[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(parts[1]);
                server.print("[tab] " + server.getCommandMap().tabComplete(sender, parts[2]));
            }
            case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]),
                    line.stripLeading().split(" ", 3)[2]));
            default -> playerLine(words, line);
        }
    }

    private void playerLine(String[] words, String line) {
        if (words.length < 2) {
            throw new NoSuchElementException("Unknown line: " + line);
        }
        Player player = player(words[1]);
        switch (words[0]) {
            case "quit" -> server.quit(player);
            case "die" -> server.getPluginManager().callEvent(new PlayerDeathEvent(player));
            case "use" -> server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                    player.getInventory().getItem(0), EquipmentSlot.HAND));
            case "inv" -> {
                for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
                    ItemStack item = player.getInventory().getItem(slot);
                    if (item != null) {
                        server.print("[" + player.getName() + " inv] " + slot + ": " + describe(item));
                    }
                }
            }
            case "health" -> server.print("[" + player.getName() + " health] " + player.getHealth() + " / "
                    + player.getAttribute(Attribute.MAX_HEALTH).getValue() + " effects "
                    + player.getActivePotionEffects().stream().map(e -> e.getType() + " " + (e.getAmplifier() + 1))
                    .collect(Collectors.toList()));
            case "particles" -> server.print("[" + player.getName() + " particles] " + player.takeParticles());
            default -> throw new NoSuchElementException("Unknown line: " + line);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new NoSuchElementException("No online player " + name);
        }
        return player;
    }

    private static String describe(ItemStack item) {
        List<String> parts = new ArrayList<>(List.of(item.toString()));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            parts.add("lore " + meta.lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList());
            if (meta.getCustomModelData() != null) {
                parts.add("model " + meta.getCustomModelData());
            }
            if (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) {
                parts.add("glint");
            }
            if (meta instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
                ProfileProperty textures = skull.getPlayerProfile().getProperty("textures");
                parts.add("texture " + (textures == null ? "none" : new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8)));
            } else if (meta instanceof SkullMeta skull && skull.getOwningPlayer() != null) {
                parts.add("owner " + skull.getOwningPlayer().getName());
            }
        }
        return String.join(", ", parts);
    }

    private static String describe(Recipe recipe) {
        String how = recipe instanceof ShapedRecipe shaped ? "shaped " + shaped.getShape() + " " + shaped.getIngredientMap()
                : "shapeless " + ((ShapelessRecipe) recipe).getIngredientList();
        return recipe.getKey() + " " + how + " -> " + describe(recipe.getResult());
    }
}
