package org.bralevan.axohealth;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the plugin enabled from paper-plugin.yml,
 * as the host does, and keeps every line it prints.
 */
abstract class ServerTestBase {

    @TempDir
    File folder;
    Server server;
    AxoHealthPlugin plugin;
    final List<String> out = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, true, out::add);
        enable();
    }

    @AfterEach
    void stop() {
        server.disablePlugin();
    }

    void enable() throws ReflectiveOperationException {
        plugin = (AxoHealthPlugin) server.enablePlugin();
    }

    File data(String path) {
        return new File(new File(folder, "plugins/AxoHealth"), path);
    }

    void write(String path, String text) throws IOException {
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text);
    }

    /** Writes an item file and reloads, so the tier is loaded. */
    void tier(String file, String yaml) throws IOException {
        write("items/" + file, yaml);
        run(server.getConsoleSender(), "/axohealth reload");
    }

    /** Runs a command, then two ticks, so its scheduled part and the reply to a player run too. */
    void run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
        server.tick(2);
    }

    /** Right-click in the air with the item in slot 0, then a tick. */
    PlayerInteractEvent use(Player player) {
        return interact(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
    }

    PlayerInteractEvent interact(Player player, Action action, EquipmentSlot hand) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, player.getInventory().getItem(0), hand);
        server.getPluginManager().callEvent(event);
        server.tick(1);
        return event;
    }

    /** Gives hearts of a tier and clears what was printed. */
    Player withHearts(String name, String tier, String... permissions) {
        Player player = server.join(name, permissions);
        run(server.getConsoleSender(), "/axohealth give " + name + " " + tier + " 2");
        out.clear();
        return player;
    }

    /** What one sender (or "console") was sent, without the prefix. */
    List<String> said(String who) {
        String start = "[" + who + "] ";
        return out.stream().filter(l -> l.startsWith(start)).map(l -> l.substring(start.length()).replace("[AxoHealth] ", "")).toList();
    }

    double maxHealth(Player player) {
        return player.getAttribute(Attribute.MAX_HEALTH).getValue();
    }
}
