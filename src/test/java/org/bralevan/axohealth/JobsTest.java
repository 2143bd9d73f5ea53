/*
 * Checks each job of the heart plugin end to end on a test server where the plugin is already
 * enabled, inherited from ServerTestBase. Each test acts through console or player commands,
 * right-click events and server ticks. It then checks the collected output in out, inventories,
 * max-health attributes, persistent data and registered recipes. withHearts gives a player two
 * hearts of a tier and clears the output, use right-clicks with slot 0, and said filters the
 * output for one recipient. Expected texts are the Spanish messages, unless a test writes another
 * language into config.yml and reloads.
 */
package org.bralevan.axohealth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import com.destroystokyo.paper.profile.ProfileProperty;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** One test for each job of the plugin, through the plugin as the server enables it. */
class JobsTest extends ServerTestBase {

    /**
     * The exact help block, header and footer included. said strips the [AxoHealth] prefix, so
     * these lines carry none. The help test compares it against three different command lines.
     */
    static final List<String> HELP = List.of("----- AxoHealth -----",
            "/axohealth give <jugador> [tier] [cantidad] - Da corazones a un jugador.",
            "/axohealth remove <jugador> - Quita la salud extra activa.",
            "/axohealth resetcooldown <jugador> - Reinicia los tiempos de espera.",
            "/axohealth status [jugador] - Muestra la salud extra y el tiempo de espera.",
            "/axohealth reload - Recarga la configuración.", "------------------------------");

    @Test
    void enableWritesFilesOnceLoadsTiersRegistersAndDisableReleases() throws Exception {
        // Enabling must have copied every bundled resource into the data folder, including the
        // three item files whose ids become the tiers checked next.
        for (String file : List.of("config.yml", "lang/es_ES.yml", "lang/en_US.yml", "items/default.yml", "items/legendary.yml", "items/custom_head.yml")) {
            assertTrue(data(file).isFile(), file);
        }
        assertEquals(Set.of("default", "legendary", "custom_head"), plugin.getConfigManager().getTierIds());
        // Only two of the three tiers register a recipe: the shaped legendary one and the
        // shapeless custom_head one, both examined in the crafting test.
        assertEquals(2, server.getRecipes().size());
        // The main label, both aliases and the namespaced alias all resolve, as does the separate
        // darobjeto command.
        for (String label : List.of("axohealth", "ah", "extrahealth", "axohealth:ah", "darobjeto")) {
            assertNotNull(server.getCommandMap().getCommand(label), label);
        }
        assertTrue(PlaceholderAPI.isRegistered("axohealth"));
        // The version in this log line is the one read from paper-plugin.yml at enable.
        assertTrue(out.contains("[INFO] [AxoHealth] AxoHealth v1.0.0 habilitado con éxito. ¡Desarrollado por Equipo Ejemplo!"));
        // The bundled files must load without a single warning; on failure the assertion message
        // prints the whole output.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[WARNING]")), out.toString());

        // An active buff leaves a repeating timer scheduled, so the ticks after disable can show
        // whether that timer was stopped.
        Player steve = withHearts("Steve", "default", "axohealth.use");
        use(steve);
        // config.yml is edited before the second enable to prove that existing files are not
        // overwritten by the bundled copies.
        write("config.yml", "language: en_US\n");
        server.disablePlugin();
        // Disabling must unregister both the recipes and the placeholder expansion.
        assertTrue(server.getRecipes().isEmpty());
        assertFalse(PlaceholderAPI.isRegistered("axohealth"));
        out.clear();
        // 60 seconds at 20 ticks each, plus one tick, is past the default tier's one-minute
        // duration. Any action bar or end message here would mean a task outlived disable.
        server.tick(60 * 20 + 1);
        assertFalse(out.stream().anyMatch(l -> l.contains("actionbar") || l.contains("terminado")));

        enable();
        // The edited file survives re-enable byte for byte.
        assertEquals("language: en_US\n", Files.readString(data("config.yml").toPath()));
    }

    @Test
    void giveFillsTheInventoryAndTellsBothSides() {
        server.join("Steve");
        // With an empty inventory, the three legendary hearts stack into slot 0.
        run(server.getConsoleSender(), "/axohealth give Steve legendary 3");
        ItemStack item = server.getPlayer("Steve").getInventory().getItem(0);
        assertEquals(3, item.getAmount());
        // The tier id lives in the item's persistent data under axohealth:extra_health_tier, which
        // is how a heart is told apart from a plain item of the same material.
        assertEquals("legendary", item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("axohealth", "extra_health_tier"), PersistentDataType.STRING));
        assertEquals(List.of("Has recibido 3x Corazón Legendario."), said("Steve"));
        // Giver and receiver each get their own confirmation with amount and tier name.
        assertEquals(List.of("Has dado 3x Corazón Legendario a Steve."), said("console"));
    }

    @Test
    void removeEndsTheBuffAndClampsHealth() {
        Player steve = withHearts("Steve", "default", "axohealth.use");
        use(steve);
        // The default tier adds 20 points to the base 20, and health is filled up to the new
        // maximum: 20 + 20 = 40.
        assertEquals(40.0, steve.getHealth());
        run(server.getConsoleSender(), "/axohealth remove Steve");
        // Removing drops the modifier back to the base 20, and current health is clamped from 40
        // down to 20 rather than left above the maximum.
        assertEquals(20.0, maxHealth(steve));
        assertEquals(20.0, steve.getHealth());
        assertEquals(List.of("Se quitó la salud extra de Steve."), said("console"));
        // This uses contains rather than equals, because the player's output also holds the
        // activation message from use.
        assertTrue(said("Steve").contains("Un administrador ha quitado tu salud extra."));
        out.clear();
        // A second remove finds no active buff and reports that instead of failing.
        run(server.getConsoleSender(), "/axohealth remove Steve");
        assertEquals(List.of("Steve no tiene salud extra activa."), said("console"));
    }

    @Test
    void resetCooldownClearsEveryTierAndTheLegacyOne() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        use(alex);
        // The old single cooldown key is written by hand, one minute ahead, beside the per-tier
        // key that use just set.
        alex.getPersistentDataContainer().set(new NamespacedKey("axohealth", "extra_health_cooldown"), PersistentDataType.LONG, System.currentTimeMillis() + 60_000);
        run(server.getConsoleSender(), "/axohealth resetcooldown Alex");
        assertEquals(List.of("Se reiniciaron los tiempos de espera de Alex."), said("console"));
        assertTrue(said("Alex").contains("Un administrador ha reiniciado tus tiempos de espera."));
        // Every key whose name contains cooldown must be gone, the legacy one included.
        assertTrue(alex.getPersistentDataContainer().getKeys().stream().noneMatch(k -> k.key().contains("cooldown")));
        out.clear();
        // With no cooldown keys left, the command reports that there was nothing to reset.
        run(server.getConsoleSender(), "/axohealth resetcooldown Alex");
        assertEquals(List.of("Alex no tiene tiempos de espera."), said("console"));
    }

    @Test
    void statusShowsBuffTimeLeftAndCooldown() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        use(alex);
        out.clear();
        run(alex, "/axohealth status");
        // Right after use, the default tier's 60 s duration and 60 s cooldown both show as 1m.
        assertEquals(List.of("----- Estado de Alex -----", "Corazón activo: Corazón Extra", "Tiempo restante: 1m",
                "Tiempo de espera: 1m", "------------------------------"), said("Alex"));
    }

    @Test
    void reloadReadsConfigMessagesItemsAndRecipesAgain() throws Exception {
        // The language is written first, so the English reload reply proves config.yml is read
        // before the messages.
        write("config.yml", "language: en_US\n");
        // The gold tier has a shapeless recipe of one gold ingot, which raises the recipe count
        // from 2 to 3.
        tier("gold.yml", "name: Gold\ncrafting:\n  enabled: true\n  shaped: false\n  ingredients:\n    A: GOLD_INGOT\n");
        assertEquals(List.of("Config, messages, items and recipes reloaded."), said("console"));
        assertNotNull(plugin.getConfigManager().getTierExact("gold"));
        assertEquals(3, server.getRecipes().size());
    }

    @Test
    void helpNoArgumentsAndUnknownWordShowTheHelp() {
        // An explicit help, a bare command and an unknown subcommand under the ah alias must all
        // print the same help.
        for (String line : List.of("/axohealth help", "/axohealth", "/ah what")) {
            out.clear();
            run(server.getConsoleSender(), line);
            assertEquals(HELP, said("console"), line);
        }
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayUse() {
        Player steve = server.join("Steve", "axohealth.admin");
        Player alex = server.join("Alex");
        // An admin sees every subcommand starting with re, in this order.
        assertEquals(List.of("remove", "resetcooldown", "reload"), server.getCommandMap().tabComplete(steve, "/axohealth re"));
        // Player names are matched ignoring case, so st offers the online player Steve.
        assertEquals(List.of("Steve"), server.getCommandMap().tabComplete(steve, "/ah give st"));
        // Tier ids are filtered by prefix, and only legendary starts with le.
        assertEquals(List.of("legendary"), server.getCommandMap().tabComplete(steve, "/ah give Steve le"));
        // Only the suggested amounts that start with 1 remain, here 1 and 16.
        assertEquals(List.of("1", "16"), server.getCommandMap().tabComplete(steve, "/ah give Steve default 1"));
        // A player without axohealth.admin is offered only status and help.
        assertEquals(List.of("status", "help"), server.getCommandMap().tabComplete(alex, "/axohealth "));
        // For a non-admin, status takes no player argument, so nothing is suggested after it.
        assertEquals(List.of(), server.getCommandMap().tabComplete(alex, "/axohealth status "));
    }

    @Test
    void darObjetoGivesOneDefaultHeartToOneself() {
        Player steve = server.join("Steve", "axohealth.admin");
        // The extra words are ignored, and the sender receives one heart of the default tier.
        run(steve, "/darobjeto ignored words");
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertEquals(List.of("Has recibido 1x Corazón Extra."), said("Steve"));
    }

    @Test
    void usingAHeartConsumesItAndRaisesMaxHealth() {
        Player alex = withHearts("Alex", "legendary", "axohealth.use");
        // The interact event comes back cancelled, and one of the two given hearts is consumed.
        assertTrue(use(alex).isCancelled());
        assertEquals(1, alex.getInventory().getItem(0).getAmount());
        // The legendary tier adds 40 points: 20 + 40 = 60, with health filled to match.
        assertEquals(60.0, maxHealth(alex));
        assertEquals(60.0, alex.getHealth());
        // The legendary tier applies three potion effects.
        assertEquals(3, alex.getActivePotionEffects().size());
        assertTrue(out.contains("[Alex sound] ENTITY_PLAYER_LEVELUP 1.0 0.8"));
        // The particle burst is centred one block above the player's feet, which are at y 64.
        assertTrue(out.contains("[world particle] TOTEM_OF_UNDYING x40 at 0.5 65.0 0.5"));
        server.tick(30);
        // After 30 ticks the running animation has spawned dust particles around the player.
        assertTrue(alex.takeParticles().get(Particle.DUST) > 0);
        // 40 health points are reported as 20 hearts, at two points per heart, for the tier's
        // 300-second duration.
        assertTrue(said("Alex").contains("¡Salud extra activada! +40 de salud (20 corazones) durante 300 segundos."));
        // The cooldown is stored per tier, under cooldown_ followed by the tier id.
        assertTrue(alex.getPersistentDataContainer().has(new NamespacedKey("axohealth", "cooldown_legendary"), PersistentDataType.LONG));
    }

    @Test
    void timerShowsTimeLeftWarnsAndExpires() throws Exception {
        // The quick tier gives 10 points for 3 seconds and leaves the cooldown at its default.
        tier("quick.yml", "name: Quick\nhealth-points: 10\nduration-seconds: 3\n");
        Player alex = withHearts("Alex", "quick", "axohealth.use");
        use(alex);
        // The first action bar is sent at once with the full 00:03, and a pling sound marks
        // activation.
        assertTrue(out.contains("[Alex actionbar] ❤ +10 SALUD EXTRA | Tiempo restante: 00:03"), out.toString());
        assertTrue(out.contains("[Alex sound] BLOCK_NOTE_BLOCK_PLING 1.0 2.0"));
        out.clear();
        // 60 ticks are three seconds. Within them, two more action bars appear before the buff
        // ends.
        server.tick(60);
        assertEquals(2, out.stream().filter(l -> l.startsWith("[Alex actionbar]")).count());
        // On expiry, max health and health both return to the base 20.
        assertEquals(20.0, maxHealth(alex));
        assertEquals(20.0, alex.getHealth());
        assertTrue(out.contains("[Alex sound] BLOCK_BEACON_DEACTIVATE 0.7 0.8"));
        assertTrue(said("Alex").contains("Tu salud extra ha terminado."));
    }

    @Test
    void buffOutlivesLogoutAndDeathRemovesIt() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        use(alex);
        server.quit(alex);
        out.clear();
        // While the player is offline, the timer prints nothing.
        server.tick(40);
        assertTrue(out.isEmpty());
        // The player rejoins inside the one-minute duration. One tick later the 40 max health is
        // back and the action bar has restarted.
        alex = server.join("Alex", "axohealth.use");
        server.tick(1);
        assertEquals(40.0, maxHealth(alex));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alex actionbar]")));
        // Dying ends the buff outright: the modifier is removed and no buff is recorded.
        server.getPluginManager().callEvent(new PlayerDeathEvent(alex));
        assertEquals(20.0, maxHealth(alex));
        assertFalse(plugin.getHealthManager().hasActiveBuff(alex));
    }

    @Test
    void craftingRecipesMakeTheTiersHearts() {
        // The recipe key is recipe_ followed by the tier id.
        ShapedRecipe legendary = (ShapedRecipe) server.getRecipes().stream().filter(r -> r.getKey().key().equals("recipe_legendary")).findFirst().orElseThrow();
        // A 3x3 shape with the nether star N in the centre.
        assertEquals(List.of("GDG", "DND", "GDG"), legendary.getShape());
        assertEquals(Material.NETHER_STAR, legendary.getIngredientMap().get('N'));
        assertTrue(plugin.getItemBuilder().isHeartItem(legendary.getResult()));
        // The only shapeless recipe yields a custom_head heart built from three ingredients.
        ShapelessRecipe head = (ShapelessRecipe) server.getRecipes().stream().filter(r -> r instanceof ShapelessRecipe).findFirst().orElseThrow();
        assertEquals("custom_head", plugin.getItemBuilder().getItemTierId(head.getResult()));
        assertEquals(3, head.getIngredientList().size());
    }

    @Test
    void placeholdersShowBuffAndCooldown() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        use(alex);
        String text = "%axohealth_has_buff% %axohealth_time_left% %axohealth_time_left_digital% %axohealth_time_left_raw% "
                + "%axohealth_tier% %axohealth_tier_name% %axohealth_cooldown_left% %axohealth_cooldown_left_raw% %axohealth_nope%";
        // Right after using a default heart, 60 s left reads as 1m, 01:00 and 60, and the cooldown
        // as 1m and 60. The tier name keeps its MiniMessage tags unrendered. An unknown
        // placeholder is left exactly as typed.
        assertEquals("true 1m 01:00 60 default <gradient:#9B51E0:#00D2FF><bold>Corazón Extra</bold></gradient> 1m 60 %axohealth_nope%",
                PlaceholderAPI.setPlaceholders(alex, text));
    }

    @Test
    void languageSettingChoosesTheMessages() throws Exception {
        write("config.yml", "language: en_US\n");
        run(server.getConsoleSender(), "/axohealth reload");
        out.clear();
        // Removing from a name that is not online gives the English not-online message, so the
        // reload switched languages.
        run(server.getConsoleSender(), "/axohealth remove Nobody");
        assertEquals(List.of("Player Nobody is not online."), said("console"));
    }

    @Test
    void heartItemsShowTheTierLook() {
        // Two legendary hearts land in slot 0, so the custom_head heart given next goes to slot 1.
        Player steve = withHearts("Steve", "legendary");
        run(server.getConsoleSender(), "/axohealth give Steve custom_head");
        ItemMeta meta = steve.getInventory().getItem(0).getItemMeta();
        // plainName drops the gradient and bold formatting from the display name.
        assertEquals("Corazón Legendario", meta.plainName());
        // The third lore line shows the legendary duration of 300 s and cooldown of 600 s.
        assertEquals("Duración: 300s | Espera: 600s", net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(meta.lore().get(2)));
        assertEquals(1002, meta.getCustomModelData());
        assertEquals(Boolean.TRUE, meta.getEnchantmentGlintOverride());
        assertTrue(meta.getItemFlags().contains(ItemFlag.HIDE_ATTRIBUTES));
        SkullMeta head = (SkullMeta) steve.getInventory().getItem(1).getItemMeta();
        ProfileProperty textures = head.getPlayerProfile().getProperty("textures");
        // The head's textures property decodes to JSON naming the texture URL configured for the
        // custom_head tier.
        assertTrue(new String(Base64.getDecoder().decode(textures.value())).contains("\"url\":\"http://textures.minecraft.net/texture/f4a2b7e1c9d3"));
        // The head tier sets no glint override, so the value stays null instead of false.
        assertNull(head.getEnchantmentGlintOverride());
    }
}
