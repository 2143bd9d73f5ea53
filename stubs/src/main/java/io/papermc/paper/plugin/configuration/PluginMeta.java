/*
 * Stand-in for the Paper API (the host, which is not rebuilt): what paper-plugin.yml says of a plugin.
 */
package io.papermc.paper.plugin.configuration;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Paper's PluginMeta is an interface filled in by the server, while this class only reads name,
 * version and main.
 */
public class PluginMeta {

    private final String name;
    private final String version;
    private final String mainClass;

    public PluginMeta(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
    }

    public static PluginMeta read(InputStream paperPluginYml) {
        if (paperPluginYml == null) {
            throw new IllegalStateException("paper-plugin.yml not found on the class path");
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(paperPluginYml, StandardCharsets.UTF_8));
        return new PluginMeta(yml.getString("name"), yml.getString("version"), yml.getString("main"));
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMainClass() { return mainClass; }
}
