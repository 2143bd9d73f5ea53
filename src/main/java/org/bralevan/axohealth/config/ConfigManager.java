/*
 * Reads the main config file and every YAML file in the items folder, turning each item file into
 * a HeartTier and the main file into HUD and cooldown-sound settings held in volatile fields.
 * loadConfig must run before registerRecipes, because recipes are built from whichever tier map is
 * current; reloading means calling loadConfig and then registerRecipes again, which first removes
 * the recipes this object added last time. The tier map is built in a local map and published with
 * one write, so a reader sees either the old map or the new one, never a half-filled map.
 */
package org.bralevan.axohealth.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.ItemBuilder;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ConfigManager {

    private final JavaPlugin plugin;
    /**
     * Keyed by lower-cased id, in the order files were read; the whole map is replaced on each
     * load and never changed in place, and it is empty until the first load.
     */
    private volatile Map<String, HeartTier> tiers = Collections.emptyMap();
    /**
     * Holds only keys whose Bukkit.addRecipe call was reached, so unregisterRecipes removes
     * exactly what this object added and leaves other recipes alone.
     */
    private final List<NamespacedKey> registeredRecipeKeys = new ArrayList<>();

    // ActionBar HUD settings
    private volatile boolean actionBarEnabled;
    private volatile String actionBarFormat;
    private volatile boolean actionBarWarningEnabled;
    private volatile int actionBarWarningSeconds;
    private volatile Sound actionBarWarningSound;
    private volatile float actionBarWarningVolume;
    private volatile float actionBarWarningPitch;

    // Cooldown Notification settings
    private volatile boolean cooldownSoundEnabled;
    private volatile Sound cooldownSound;
    private volatile float cooldownSoundVolume;
    private volatile float cooldownSoundPitch;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * saveDefaultConfig writes the bundled config only when none exists, and reloadConfig then
     * re-reads the file from disk, so edits made while the server runs are picked up on reload;
     * every read below falls back to a built-in default when its key is missing.
     */
    public void loadConfig() {
        // Save default config.yml if missing
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // Load ActionBar HUD
        actionBarEnabled = config.getBoolean("hud.actionbar-timer.enabled", true);
        actionBarFormat = config.getString("hud.actionbar-timer.format", 
                "<gradient:#9B51E0:#00D2FF><bold>❤ +<health> SALUD EXTRA</bold></gradient> <gray>| Tiempo restante: <gradient:#5CE1E6:#10B981><remaining></gradient></gray>");
        
        actionBarWarningEnabled = config.getBoolean("hud.actionbar-timer.warning.enabled", true);
        // No range check is applied, so zero or negative values are stored as written.
        actionBarWarningSeconds = config.getInt("hud.actionbar-timer.warning.seconds", 5);
        // An unknown or blank sound name becomes null, so callers of the sound getters must handle
        // null.
        actionBarWarningSound = parseSound(config.getString("hud.actionbar-timer.warning.sound", "BLOCK_NOTE_BLOCK_PLING"));
        actionBarWarningVolume = (float) config.getDouble("hud.actionbar-timer.warning.sound-volume", 1.0);
        actionBarWarningPitch = (float) config.getDouble("hud.actionbar-timer.warning.sound-pitch", 2.0);

        // Load Cooldown Sound
        cooldownSoundEnabled = config.getBoolean("cooldown-sound.enabled", true);
        cooldownSound = parseSound(config.getString("cooldown-sound.sound", "ENTITY_VILLAGER_NO"));
        cooldownSoundVolume = (float) config.getDouble("cooldown-sound.volume", 0.8);
        cooldownSoundPitch = (float) config.getDouble("cooldown-sound.pitch", 1.0);

        // Load items from /items directory
        loadItemsFromFolder();
    }

    /**
     * Tiers are collected into a local map and published only at the end, so a failed or partial
     * scan never leaves readers with a half-built map.
     */
    private void loadItemsFromFolder() {
        Map<String, HeartTier> loadedTiers = new LinkedHashMap<>();

        File itemsFolder = new File(plugin.getDataFolder(), "items");
        if (!itemsFolder.exists()) {
            // If the folder cannot be created, listFiles returns null below and the built-in
            // fallback tier is used.
            itemsFolder.mkdirs();
        }

        // Save default item configuration files if they do not exist
        saveDefaultItemResource("items/default.yml");
        saveDefaultItemResource("items/legendary.yml");
        saveDefaultItemResource("items/custom_head.yml");

        // Scan for .yml files
        File[] itemFiles = itemsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        if (itemFiles != null && itemFiles.length > 0) {
            for (File file : itemFiles) {
                try {
                    FileConfiguration itemConfig = YamlConfiguration.loadConfiguration(file);
                    // The item id defaults to the file name without extension
                    String defaultId = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
                    // An explicit id key overrides the file name; when two files end up with the
                    // same id, the later put replaces the earlier tier.
                    String id = itemConfig.getString("id", defaultId).toLowerCase();

                    HeartTier tier = parseTier(id, itemConfig);
                    loadedTiers.put(id, tier);
                    plugin.getLogger().info("Ítem cargado: " + id + " desde " + file.getName());
                } catch (Exception e) {
                    plugin.getLogger().warning("Error al cargar el archivo de ítem: " + file.getName() + " - " + e.getMessage());
                }
            }
        }

        // If no items were loaded, fall back to a built-in default tier
        if (loadedTiers.isEmpty()) {
            // 100 ticks at 20 ticks per second is 5 seconds, and amplifier 1 is level II.
            List<PotionEffect> defaultPotions = List.of(
                    new PotionEffect(PotionEffectType.REGENERATION, 100, 1, false, true, true)
            );

            // Guarantees the map is never empty after a load, so getDefaultTier returns a tier;
            // the values mirror parseTier's defaults except for the display name.
            HeartTier defaultTier = new HeartTier(
                    "default",
                    "<gradient:#9B51E0:#00D2FF><bold>Corazón Extra</bold></gradient>",
                    Material.NETHER_STAR,
                    null,
                    null,
                    0,
                    true,
                    List.of("<gray>Objeto místico de salud temporal.</gray>"),
                    20.0,
                    60L,
                    60L,
                    defaultPotions,
                    Sound.ITEM_TOTEM_USE,
                    0.8f,
                    1.2f,
                    Sound.BLOCK_BEACON_DEACTIVATE,
                    0.7f,
                    0.8f,
                    Particle.HEART,
                    20,
                    0.5,
                    1.0,
                    0.5,
                    0.1,
                    true,
                    "ASCENDING_RINGS",
                    Particle.WITCH,
                    Color.fromRGB(153, 51, 255),
                    0.85,
                    25,
                    16,
                    true,
                    false,
                    false,
                    Collections.emptyList(),
                    Collections.emptyMap()
            );
            loadedTiers.put("default", defaultTier);
        }

        // The local map is not kept anywhere else, so the unmodifiable wrapper is effectively
        // immutable.
        this.tiers = Collections.unmodifiableMap(loadedTiers);
    }

    /**
     * The existence check skips the call when the user already has the file, and replace=false
     * never overwrites it; saveResource throws when the jar lacks the resource, which is swallowed
     * here.
     */
    private void saveDefaultItemResource(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            try {
                plugin.saveResource(resourcePath, false);
            } catch (Exception ignored) {
                // Ignore if resource is not found
            }
        }
    }

    /**
     * Every key has a default, so an empty section still yields a complete tier; a
     * ClassCastException from a potion entry propagates to the per-file catch and skips the whole
     * file.
     */
    private HeartTier parseTier(String id, ConfigurationSection sec) {
        String name = sec.getString("name", "<red><bold>Corazón Extra</bold></red>");

        // Handle material
        String matName = sec.getString("material", "NETHER_STAR");
        // Aliases are tried in order and the first present wins: head-texture, then skull-texture,
        // head-url, texture.
        String headTexture = sec.getString("head-texture", sec.getString("skull-texture", sec.getString("head-url", sec.getString("texture", null))));
        String headOwner = sec.getString("head-owner", sec.getString("skull-owner", sec.getString("owner", null))); // Supports player username owner

        // Se o usuário estiver usando skull-texture ou head-owner sem definir o material explicitamente,
        // use PLAYER_HEAD por conveniência.
        if ((headTexture != null || headOwner != null) && !sec.contains("material")) {
            matName = "PLAYER_HEAD";
        }

        // matchMaterial ignores case and accepts a "minecraft:" prefix; it returns null for
        // unknown names, which is caught just below.
        Material material = Material.matchMaterial(matName);
        if (material == null) {
            plugin.getLogger().warning("Material '" + matName + "' no válido para el ítem '" + id + "'. Usando NETHER_STAR.");
            material = Material.NETHER_STAR;
        }

        // Other properties
        int customModelData = sec.getInt("custom-model-data", 0);
        boolean glowing = sec.getBoolean("glowing", true);
        List<String> lore = sec.getStringList("lore");
        double healthPoints = sec.getDouble("health-points", 20.0);
        long durationSeconds = sec.getLong("duration-seconds", 60L);
        long cooldownSeconds = sec.getLong("cooldown-seconds", 60L);

        // Potions
        List<PotionEffect> potionEffects = new ArrayList<>();
        // Each list entry is a map; entries whose type cannot be resolved are logged and skipped,
        // not fatal.
        if (sec.isList("potion-effects")) {
            for (Map<?, ?> potMap : sec.getMapList("potion-effects")) {
                // A missing type yields the text "null", which fails the lookup and is reported by
                // the warning below.
                String typeStr = String.valueOf(potMap.get("type")).toLowerCase().trim();
                
                // Buscar el efecto en el registro, con getByKey como respaldo
                PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(typeStr));

                if (type == null) {
                    // Try fallback lookup
                    type = PotionEffectType.getByKey(NamespacedKey.minecraft(typeStr));
                }

                if (type != null) {
                    // A non-numeric duration or amplifier throws ClassCastException here, which
                    // leaves parseTier and drops the whole item file in the caller's catch.
                    int durSec = potMap.containsKey("duration-seconds") ? ((Number) potMap.get("duration-seconds")).intValue() : 5;
                    int amp = potMap.containsKey("amplifier") ? ((Number) potMap.get("amplifier")).intValue() : 0;
                    // ambient defaults to false while particles and icon default to true;
                    // parseBoolean treats anything other than "true" (any case) as false.
                    boolean ambient = potMap.containsKey("ambient") && Boolean.parseBoolean(String.valueOf(potMap.get("ambient")));
                    boolean particles = !potMap.containsKey("particles") || Boolean.parseBoolean(String.valueOf(potMap.get("particles")));
                    boolean icon = !potMap.containsKey("icon") || Boolean.parseBoolean(String.valueOf(potMap.get("icon")));

                    // Config durations are seconds and PotionEffect wants ticks, e.g. 8 seconds
                    // becomes 160 ticks.
                    potionEffects.add(new PotionEffect(type, durSec * 20, amp, ambient, particles, icon));
                } else {
                    plugin.getLogger().warning("Efecto de poción '" + typeStr + "' no reconocido en ítem '" + id + "'.");
                }
            }
        }

        // Sounds
        Sound useSound = parseSound(sec.getString("sounds.on-use.sound", "ITEM_TOTEM_USE"));
        float useVol = (float) sec.getDouble("sounds.on-use.volume", 0.8);
        float usePitch = (float) sec.getDouble("sounds.on-use.pitch", 1.2);

        Sound expireSound = parseSound(sec.getString("sounds.on-expire.sound", "BLOCK_BEACON_DEACTIVATE"));
        float expVol = (float) sec.getDouble("sounds.on-expire.volume", 0.7);
        float expPitch = (float) sec.getDouble("sounds.on-expire.pitch", 0.8);

        // Particles
        Particle useParticle = parseParticle(sec.getString("particles.on-use.particle", "HEART"));
        int pCount = sec.getInt("particles.on-use.count", 20);
        double pOffX = sec.getDouble("particles.on-use.offset-x", 0.5);
        double pOffY = sec.getDouble("particles.on-use.offset-y", 1.0);
        double pOffZ = sec.getDouble("particles.on-use.offset-z", 0.5);
        double pSpeed = sec.getDouble("particles.on-use.speed", 0.1);

        // Animation
        boolean animEnabled = sec.getBoolean("animation.enabled", true);
        String animType = sec.getString("animation.type", "ASCENDING_RINGS");
        Particle animParticle = parseParticle(sec.getString("animation.particle", "WITCH"));
        // The default "#9933FF" is the same colour parseColor returns on blank or bad input, so
        // both fallbacks agree.
        Color animColor = parseColor(sec.getString("animation.color", "#9933FF"));
        double animRadius = sec.getDouble("animation.radius", 0.85);
        int animDurationTicks = sec.getInt("animation.duration-ticks", 25);
        int animPoints = sec.getInt("animation.points", 16);
        boolean animHelix = sec.getBoolean("animation.helix", true);

        // Crafting
        boolean craftEnabled = sec.getBoolean("crafting.enabled", false);
        boolean craftShaped = sec.getBoolean("crafting.shaped", true);
        List<String> craftShape = sec.getStringList("crafting.shape");
        // Maps each shape character to the material it stands for in the recipe.
        Map<Character, Material> craftIngredients = new HashMap<>();

        ConfigurationSection ingSec = sec.getConfigurationSection("crafting.ingredients");
        if (ingSec != null) {
            for (String charKey : ingSec.getKeys(false)) {
                // Only the first character of each key is used, so keys "A" and "AB" both map to
                // 'A' and the later one wins; unknown materials are dropped silently.
                if (charKey.isEmpty()) continue;
                char c = charKey.charAt(0);
                Material ingMat = Material.matchMaterial(ingSec.getString(charKey, "AIR"));
                if (ingMat != null) {
                    craftIngredients.put(c, ingMat);
                }
            }
        }

        return new HeartTier(
                id,
                name,
                material,
                headTexture,
                headOwner,
                customModelData,
                glowing,
                lore,
                healthPoints,
                durationSeconds,
                cooldownSeconds,
                potionEffects,
                useSound,
                useVol,
                usePitch,
                expireSound,
                expVol,
                expPitch,
                useParticle,
                pCount,
                pOffX,
                pOffY,
                pOffZ,
                pSpeed,
                animEnabled,
                animType,
                animParticle,
                animColor,
                animRadius,
                animDurationTicks,
                animPoints,
                animHelix,
                craftEnabled,
                craftShaped,
                craftShape,
                craftIngredients
        );
    }

    /**
     * Removing the previous recipes first lets this be called after every reload without duplicate
     * keys; the key is "recipe_" plus the lower-cased id, and an id with characters a
     * NamespacedKey rejects throws here, outside the try, ending the loop for the remaining tiers.
     */
    public void registerRecipes(ItemBuilder itemBuilder) {
        unregisterRecipes();

        for (HeartTier tier : tiers.values()) {
            if (!tier.isCraftingEnabled()) continue;

            NamespacedKey key = new NamespacedKey(plugin, "recipe_" + tier.getId());

            // The result item is built once per tier and is the stack the crafting grid hands out.
            ItemStack result = itemBuilder.createHeartItem(tier, 1);

            try {
                // A shaped tier with an empty shape is not skipped: it falls through to the
                // shapeless branch when it has ingredients.
                if (tier.isCraftingShaped() && !tier.getCraftingShape().isEmpty()) {
                    ShapedRecipe recipe = new ShapedRecipe(key, result);
                    List<String> shape = tier.getCraftingShape();
                    // Shapes over three rows are skipped without a warning and their key is not
                    // recorded.
                    if (shape.size() > 3) continue; // Max 3 rows supported
                    
                    // Bukkit rejects rows over three characters or of unequal length by throwing,
                    // which the catch below logs.
                    recipe.shape(shape.toArray(new String[0]));
                    
                    // setIngredient throws for a character that does not appear in the shape, so a
                    // stray ingredient key makes the whole recipe fail and be logged.
                    for (Map.Entry<Character, Material> entry : tier.getCraftingIngredients().entrySet()) {
                        recipe.setIngredient(entry.getKey(), entry.getValue());
                    }
                    Bukkit.addRecipe(recipe);
                    // The key is recorded after addRecipe returns, whatever that call returns.
                    registeredRecipeKeys.add(key);
                } else if (!tier.getCraftingIngredients().isEmpty()) {
                    // A shapeless recipe needs one item per ingredient entry; the shape characters
                    // carry no meaning here.
                    ShapelessRecipe recipe = new ShapelessRecipe(key, result);
                    for (Material mat : tier.getCraftingIngredients().values()) {
                        recipe.addIngredient(mat);
                    }
                    Bukkit.addRecipe(recipe);
                    registeredRecipeKeys.add(key);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error registrando receta para ítem '" + tier.getId() + "': " + e.getMessage());
            }
        }
    }

    /**
     * Clearing the list after removal makes a second call a no-op; a failed removal is ignored and
     * its key is still forgotten.
     */
    public void unregisterRecipes() {
        for (NamespacedKey key : registeredRecipeKeys) {
            try {
                Bukkit.removeRecipe(key);
            } catch (Exception ignored) {
            }
        }
        registeredRecipeKeys.clear();
    }

    /**
     * Upper-casing lets config files use lower-case names; catching every Exception means any
     * failed lookup yields null.
     */
    private Sound parseSound(String name) {
        if (name == null || name.isBlank()) return null;
        try {
            return Sound.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    private Particle parseParticle(String name) {
        if (name == null || name.isBlank()) return null;
        try {
            return Particle.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Particle.HEART;
        }
    }

    /**
     * Accepts "#RRGGBB" or bare hex; values that overflow int or exceed 0xFFFFFF throw and fall
     * back to the default purple.
     */
    private Color parseColor(String hex) {
        if (hex == null || hex.isBlank()) return Color.fromRGB(153, 51, 255);
        try {
            String clean = hex.replace("#", "").trim();
            int rgb = Integer.parseInt(clean, 16);
            return Color.fromRGB(rgb);
        } catch (Exception e) {
            return Color.fromRGB(153, 51, 255);
        }
    }

    /**
     * Lookups ignore case, and a null or unknown id falls back to the default tier rather than
     * returning null.
     */
    public HeartTier getTier(String id) {
        if (id == null) {
            return getDefaultTier();
        }
        HeartTier tier = tiers.get(id.toLowerCase());
        return tier != null ? tier : getDefaultTier();
    }

    /**
     * Unlike getTier, this returns null for a null or unknown id, so callers can tell a missing
     * tier from the fallback.
     */
    public HeartTier getTierExact(String id) {
        if (id == null) return null;
        return tiers.get(id.toLowerCase());
    }

    /**
     * Prefers the "default" id, otherwise the first tier in load order; returns null only while
     * the map is empty, which is before the first load.
     */
    public HeartTier getDefaultTier() {
        // A local snapshot keeps containsKey and get on the same map even if a reload swaps the
        // field in between.
        Map<String, HeartTier> current = tiers;
        if (current.containsKey("default")) {
            return current.get("default");
        }
        return current.values().stream().findFirst().orElse(null);
    }

    /**
     * The returned map is unmodifiable and stays the snapshot it was at call time; a later reload
     * replaces the field, not this map.
     */
    public Map<String, HeartTier> getTiers() {
        return tiers;
    }

    public Set<String> getTierIds() {
        // The key set comes from the unmodifiable map, so it cannot be changed through this view
        // either.
        return tiers.keySet();
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    public String getActionBarFormat() {
        return actionBarFormat;
    }

    public boolean isActionBarWarningEnabled() {
        return actionBarWarningEnabled;
    }

    public int getActionBarWarningSeconds() {
        return actionBarWarningSeconds;
    }

    /**
     * May be null when the configured name did not resolve to a sound.
     */
    public Sound getActionBarWarningSound() {
        return actionBarWarningSound;
    }

    public float getActionBarWarningVolume() {
        return actionBarWarningVolume;
    }

    public float getActionBarWarningPitch() {
        return actionBarWarningPitch;
    }

    public boolean isCooldownSoundEnabled() {
        return cooldownSoundEnabled;
    }

    /**
     * May be null when the configured name did not resolve to a sound.
     */
    public Sound getCooldownSound() {
        return cooldownSound;
    }

    public float getCooldownSoundVolume() {
        return cooldownSoundVolume;
    }

    public float getCooldownSoundPitch() {
        return cooldownSoundPitch;
    }
}
