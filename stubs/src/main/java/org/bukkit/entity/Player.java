/*
 * Stand-in for the Paper API (the host, which is not rebuilt): an online or offline player. MAX_HEALTH has
 * base 20; the persistent data container, modifiers and inventory stay while the player is offline,
 * as a server's player file keeps them. What the player sees or hears is printed.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds a player's state in memory and prints messages, action bars and sounds through the server
 * instead of sending them; particles are only tallied per type until takeParticles returns and
 * clears the tally.
 */
public class Player implements CommandSender, OfflinePlayer {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final EntityScheduler scheduler;
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    /** Each active effect with the tick it ends at. */
    private final Map<PotionEffectType, Map.Entry<PotionEffect, Long>> effects = new LinkedHashMap<>();
    /** Particles shown to this player since the last takeParticles, counted by type. */
    private final Map<Particle, Integer> particles = new LinkedHashMap<>();
    private Set<String> permissions = Set.of();
    private boolean online;
    private double health = 20.0;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = offlineId(name);
        this.scheduler = new EntityScheduler(server::getCurrentTick);
    }

    /** The id an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    /**
     * Only names given to setPermissions count, with no operator status or permission default
     * applied as Bukkit does.
     */
    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void setPermissions(Set<String> permissions) { this.permissions = permissions; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        server.print("[" + name + " actionbar] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound + " " + volume + " " + pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        particles.merge(particle, count, Integer::sum);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        if ((particle == Particle.DUST || particle == Particle.DUST_COLOR_TRANSITION) && !(data instanceof Particle.DustOptions)) {
            throw new IllegalArgumentException("Particle " + particle + " needs dust options");
        }
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    public Map<Particle, Integer> takeParticles() {
        Map<Particle, Integer> shown = new LinkedHashMap<>(particles);
        particles.clear();
        return shown;
    }

    public EntityScheduler getScheduler() { return scheduler; }

    public PlayerInventory getInventory() { return inventory; }

    public World getWorld() { return server.getWorld(); }

    /**
     * Always the same fixed spot, unlike Bukkit, which gives the player's actual position.
     */
    public Location getLocation() { return new Location(server.getWorld(), 0.5, 64, 0.5); }

    public PersistentDataContainer getPersistentDataContainer() { return persistentData; }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", but was " + health);
        }
        this.health = health;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), Map.entry(effect, server.getCurrentTick() + effect.getDuration()));
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        effects.values().removeIf(e -> e.getValue() <= server.getCurrentTick());
        return effects.values().stream().map(Map.Entry::getKey).toList();
    }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
}
