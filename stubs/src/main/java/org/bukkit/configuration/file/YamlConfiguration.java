/*
 * Stand-in for the Paper API (the host, which is not rebuilt): YAML read by snakeyaml. A missing or broken
 * file gives an empty configuration, as the server does after logging the error.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            Object loaded = normalize(new Yaml().load(reader));
            return new YamlConfiguration(loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>());
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }
}
