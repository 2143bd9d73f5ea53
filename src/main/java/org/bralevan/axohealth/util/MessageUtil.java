/*
 * Loads the language file chosen in the plugin config and turns its entries into MiniMessage
 * components. loadMessages copies the bundled es_ES and en_US files into the data folder's lang
 * directory when they are missing. It reads the configured language, switching to es_ES when that
 * file is absent, and keeps the jar's own es_ES as a second source for missing keys. getMessage
 * and parseRaw both register prefix and lang placeholders ahead of the caller's own, and the send
 * methods wrap them for chat and the action bar. The constructor loads once, and calling
 * loadMessages again reloads.
 */
package org.bralevan.axohealth.util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageUtil {

    private final JavaPlugin plugin;
    private final MiniMessage miniMessage;
    /**
     * Volatile, so a reload's new configuration reference is seen by other threads without
     * locking.
     */
    private volatile FileConfiguration messagesConfig;
    /**
     * If the bundled resource is missing, this keeps its previous value, which is null on the
     * first load.
     */
    private volatile FileConfiguration fallbackConfig;
    private volatile String currentLanguage = "es_ES";

    public MessageUtil(JavaPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        loadMessages();
    }

    public void loadMessages() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            // The result of mkdirs is ignored; a failure surfaces later as missing files.
            langFolder.mkdirs();
        }

        // Guardar recursos predeterminados si no existen
        saveDefaultLanguageFile("lang/es_ES.yml");
        // Defaults are copied only when absent, so edited files survive restarts and reloads.
        saveDefaultLanguageFile("lang/en_US.yml");

        // Leer el idioma configurado (por defecto es_ES)
        currentLanguage = plugin.getConfig().getString("language", "es_ES");
        File langFile = new File(langFolder, currentLanguage + ".yml");
        // The language is reset as well, so the lang placeholder reports the file actually loaded.
        if (!langFile.exists()) {
            plugin.getLogger().warning("Archivo de idioma '" + currentLanguage + ".yml' no encontrado en /lang/. Usando es_ES.yml por defecto.");
            langFile = new File(langFolder, "es_ES.yml");
            currentLanguage = "es_ES";
        }

        this.messagesConfig = YamlConfiguration.loadConfiguration(langFile);

        // Cargar siempre el es_ES interno del jar como respaldo
        InputStream fallbackStream = plugin.getResource("lang/es_ES.yml");
        if (fallbackStream != null) {
            // Read as UTF-8 so accented characters in the bundled file decode correctly.
            this.fallbackConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(fallbackStream, StandardCharsets.UTF_8));
        }
    }

    private void saveDefaultLanguageFile(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            try {
                // With replace set to false, existing files are never overwritten; a resource
                // missing from the jar throws and is only logged.
                plugin.saveResource(resourcePath, false);
            } catch (Exception ex) {
                // Avisar si no se encuentra o no se puede guardar el recurso
                plugin.getLogger().warning("No se pudo guardar el recurso predeterminado: " + resourcePath);
            }
        }
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getPrefixRaw() {
        // Lookup order is the active file, then the bundled es_ES, then the hard-coded gradient
        // prefix.
        String prefix = messagesConfig != null ? messagesConfig.getString("prefix") : null;
        if (prefix == null && fallbackConfig != null) {
            prefix = fallbackConfig.getString("prefix");
        }
        return prefix != null ? prefix : "<gradient:#9B51E0:#00D2FF><bold>[AxoHealth]</bold></gradient> ";
    }

    /**
     * Obtiene un mensaje del archivo de idioma resuelto con MiniMessage, con los placeholders
     * de prefijo, idioma y los adicionales suministrados. Usa el archivo de respaldo si falta la clave.
     */
    public Component getMessage(String key, TagResolver... customPlaceholders) {
        String raw = messagesConfig != null ? messagesConfig.getString(key) : null;
        if (raw == null && fallbackConfig != null) {
            raw = fallbackConfig.getString(key);
        }

        // A missing key yields red text naming the key instead of throwing, so callers always get
        // a component.
        if (raw == null) {
            return Component.text("Missing message key: " + key, NamedTextColor.RED);
        }

        List<TagResolver> resolvers = new ArrayList<>();

        // Resolver prefijo como placeholder global
        resolvers.add(Placeholder.parsed("prefix", getPrefixRaw()));

        // Añadir placeholder de idioma actual
        resolvers.add(Placeholder.unparsed("lang", currentLanguage));

        // Registrar custom placeholders suministrados por la llamada
        if (customPlaceholders != null) {
            // Caller resolvers come after the built-in ones; List.of rejects null elements, so
            // each one must be non-null.
            resolvers.addAll(List.of(customPlaceholders));
        }

        try {
            // On a parse failure the raw string is logged and returned as plain, unformatted text.
            return miniMessage.deserialize(raw, TagResolver.resolver(resolvers));
        } catch (Exception ex) {
            plugin.getLogger().warning("Error al deserializar mensaje con MiniMessage (" + key + "): " + ex.getMessage());
            return Component.text(raw);
        }
    }

    /**
     * Deserializa un string directo con MiniMessage, incluyendo los placeholders de prefijo e idioma.
     */
    public Component parseRaw(String rawText, TagResolver... customPlaceholders) {
        // Null or empty input returns an empty component without building resolvers.
        if (rawText == null || rawText.isEmpty()) {
            return Component.empty();
        }

        List<TagResolver> resolvers = new ArrayList<>();
        
        // Prefijo dinámico
        resolvers.add(Placeholder.parsed("prefix", getPrefixRaw()));
        
        // Idioma actual
        resolvers.add(Placeholder.unparsed("lang", currentLanguage));
        
        if (customPlaceholders != null) {
            resolvers.addAll(List.of(customPlaceholders));
        }

        try {
            return miniMessage.deserialize(rawText, TagResolver.resolver(resolvers));
        } catch (Exception ex) {
            // Unlike getMessage, failures here fall back to plain text without logging.
            return Component.text(rawText);
        }
    }

    public void sendMessage(CommandSender sender, String key, TagResolver... placeholders) {
        // A null sender is silently ignored.
        if (sender == null) return;
        sender.sendMessage(getMessage(key, placeholders));
    }

    public void sendRawMessage(CommandSender sender, String rawText, TagResolver... placeholders) {
        if (sender == null) return;
        sender.sendMessage(parseRaw(rawText, placeholders));
    }

    public void sendActionBar(Player player, String rawText, TagResolver... placeholders) {
        // Offline or null players are skipped, since an action bar needs a connected client.
        if (player == null || !player.isOnline()) return;
        
        player.sendActionBar(parseRaw(rawText, placeholders));
    }

    /**
     * Compact form: 45 gives "45s", 120 gives "2m" and 125 gives "2m 5s"; values under 60,
     * negatives included, stay in seconds.
     */
    public String formatTime(long seconds) {
        if (seconds < 60) {
            return seconds + "s";
        }
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        if (remainingSeconds == 0) {
            return minutes + "m";
        }
        return minutes + "m " + remainingSeconds + "s";
    }

    /**
     * Minutes are not capped and there is no hour field: 125 gives "02:05" and 3600 gives "60:00".
     */
    public String formatDigitalTime(long seconds) {
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }
}
