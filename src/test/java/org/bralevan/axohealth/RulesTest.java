/*
 * Checks the rules and error paths behind the plugin's jobs. These include per-tier and legacy
 * cooldowns, the bypass permission, and clock-based expiry. They also cover argument parsing and
 * overflow drops in give, permission and console checks, and right-click filtering. Cleanup on
 * join, fallbacks for bad item files, recipes, language files or a missing PlaceholderAPI, and
 * time formatting are covered too. Like JobsTest, it inherits a server with the plugin enabled.
 * Two tests sleep on the real clock, because cooldowns and offline expiry are compared against
 * System.currentTimeMillis, not ticks.
 */
package org.bralevan.axohealth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bralevan.axohealth.model.HeartTier;
import org.bralevan.axohealth.util.MessageUtil;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends ServerTestBase {

    /**
     * The single cooldown key shared by all tiers, kept beside the per-tier cooldown_ keys.
     */
    static final NamespacedKey LEGACY = new NamespacedKey("axohealth", "extra_health_cooldown");

    @Test
    void cooldownsArePerTierLegacyBlocksAllRoundUpAndBypassSkips() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        // Slot 0 holds the two default hearts, so the legendary one goes to the next slot.
        run(server.getConsoleSender(), "/axohealth give Alex legendary");
        use(alex);
        out.clear();
        // A second default heart within its one-minute cooldown is refused with the villager sound
        // and a wait message. Slot 0 keeps the one heart left from the first use.
        use(alex);
        assertTrue(out.contains("[Alex sound] ENTITY_VILLAGER_NO 0.8 1.0"));
        assertEquals(List.of("Debes esperar 1m para usar otro corazón."), said("Alex"));
        assertEquals(1, alex.getInventory().getItem(0).getAmount());

        HeartTier legendary = plugin.getConfigManager().getTier("legendary");
        // Legendary has its own per-tier key, so the default cooldown does not block it.
        assertFalse(plugin.getCooldownManager().isOnCooldown(alex, legendary));
        alex.getPersistentDataContainer().set(LEGACY, PersistentDataType.LONG, System.currentTimeMillis() + 1500);
        assertTrue(plugin.getCooldownManager().isOnCooldown(alex, legendary));
        // A legacy timestamp 1500 ms ahead blocks every tier. The remaining time, just under 1.5
        // s, rounds up to 2 seconds.
        assertEquals(2, plugin.getCooldownManager().getRemainingSeconds(alex, legendary));

        Player bob = withHearts("Bob", "default", "axohealth.use", "axohealth.bypass.cooldown");
        use(bob);
        use(bob);
        // With the bypass permission both hearts are used back to back and slot 0 empties.
        assertTrue(bob.getInventory().getItem(0) == null);
        // Under bypass no cooldown key is written at all.
        assertFalse(bob.getPersistentDataContainer().getKeys().stream().anyMatch(k -> k.key().startsWith("cooldown")));
    }

    @Test
    void cooldownEndsWithWallClockTime() throws Exception {
        // The quick tier lasts one second and has a one-second cooldown.
        tier("quick.yml", "name: Quick\nduration-seconds: 1\ncooldown-seconds: 1\n");
        Player alex = withHearts("Alex", "quick", "axohealth.use");
        use(alex);
        // 1.1 s of real time passes with no ticks. The second heart is still accepted, so the
        // cooldown is judged by the clock.
        Thread.sleep(1100);
        use(alex);
        assertTrue(alex.getInventory().getItem(0) == null);
    }

    @Test
    void giveFallsBackParsesAmountsDropsOverflowAndReportsErrors() {
        Player steve = server.join("Steve", "axohealth.admin");
        Player alex = server.join("Alex");
        // Apples fill slots 0 to 34, leaving slot 35 as the only free slot.
        for (int slot = 0; slot < 35; slot++) {
            alex.getInventory().setItem(slot, new ItemStack(Material.APPLE, 64));
        }
        // An unknown tier falls back to default, and amount 0 is taken as 1. The next command's
        // unparsable amount also gives 1, so slot 35 holds 1 + 1 = 2.
        run(steve, "/axohealth give Alex nosuchtier 0");
        run(steve, "/axohealth give Alex default abc");
        // A bare give gets the usage line, and an offline name gets the not-online message.
        run(steve, "/axohealth give");
        run(steve, "/axohealth give Zed");
        assertEquals(2, alex.getInventory().getItem(35).getAmount());
        run(steve, "/axohealth give Alex default 64");
        // Slot 35 takes 62 more hearts to reach a full stack of 64. The remaining 64 − 62 = 2 are
        // dropped at the player's feet.
        assertTrue(out.contains("[world drop] NETHER_STAR x2 \"Corazón Extra\" at 0.5 64.0 0.5"), out.toString());
        // Giving to oneself without tier or amount means one default heart.
        run(steve, "/axohealth give Steve");
        // The first two replies to the sender are the confirmations of the two fallback gives, so
        // the window starts after them.
        assertEquals(List.of("Uso: /axohealth give <jugador> [tier] [cantidad]", "El jugador Zed no está conectado.",
                "Has dado 64x Corazón Extra a Alex.", "Has recibido 1x Corazón Extra."), said("Steve").subList(2, 6));
        run(alex, "/axohealth give Alex");
        // Without axohealth.admin even giving to oneself is denied; the denial is the last line
        // sent.
        assertEquals("No tienes permiso para hacer esto.", said("Alex").get(said("Alex").size() - 1));
    }

    @Test
    void statusOfOthersNeedsAdminAndTheConsoleMustNameAPlayer() {
        Player alex = server.join("Alex");
        server.join("Steve");
        // A non-admin may ask only for their own status.
        run(alex, "/axohealth status Steve");
        // The console has no status of its own, so it must name a player.
        run(server.getConsoleSender(), "/axohealth status");
        // The partial name Ste resolves to the online player Steve.
        run(server.getConsoleSender(), "/axohealth status Ste");
        assertEquals(List.of("No tienes permiso para hacer esto."), said("Alex"));
        assertEquals(List.of("Debes especificar un jugador desde la consola.", "----- Estado de Steve -----",
                "Sin salud extra activa.", "------------------------------"), said("console"));
    }

    @Test
    void rightClickNeedsMainHandRightClickHeartAndPermission() {
        Player alex = withHearts("Alex", "default");
        // An off-hand right-click and a left-click are both ignored, and the events stay
        // uncancelled.
        assertFalse(interact(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND).isCancelled());
        assertFalse(interact(alex, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
        // A heart right-clicked without axohealth.use still cancels the event, but only sends the
        // denial; max health stays 20.
        assertTrue(use(alex).isCancelled());
        assertEquals(List.of("No tienes permiso para hacer esto."), said("Alex"));
        assertEquals(20.0, maxHealth(alex));

        Player bob = server.join("Bob", "axohealth.use");
        bob.getInventory().setItem(0, new ItemStack(Material.APPLE));
        // A plain apple is not a heart, so the event is left alone.
        assertFalse(use(bob).isCancelled());
        // In creative mode the heart moved into slot 0 raises max health to 40 but is not
        // consumed; the stack stays at 1.
        bob.setGameMode(GameMode.CREATIVE);
        run(server.getConsoleSender(), "/axohealth give Bob default");
        bob.getInventory().setItem(0, bob.getInventory().getItem(1));
        use(bob);
        assertEquals(40.0, maxHealth(bob));
        assertEquals(1, bob.getInventory().getItem(0).getAmount());
    }

    @Test
    void joinClearsABuffThatRanOutOfflineAndALeftoverModifier() throws Exception {
        tier("quick.yml", "name: Quick\nduration-seconds: 1\n");
        Player alex = withHearts("Alex", "quick", "axohealth.use");
        use(alex);
        server.quit(alex);
        // The player stays offline longer than the one-second buff. On join, the expired buff is
        // ended and the end message is sent.
        Thread.sleep(1100);
        server.join("Alex");
        assertEquals(20.0, maxHealth(alex));
        assertTrue(said("Alex").contains("Tu salud extra ha terminado."));

        NamespacedKey buffKey = new NamespacedKey("axohealth", "axo_health_buff");
        // A modifier under the plugin's buff key with no stored buff is a leftover. Join removes
        // it and clamps health from 30 to 20.
        alex.getAttribute(Attribute.MAX_HEALTH).addModifier(new AttributeModifier(buffKey, 10, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
        alex.setHealth(30);
        server.quit(alex);
        server.join("Alex");
        assertEquals(20.0, maxHealth(alex));
        assertEquals(20.0, alex.getHealth());
    }

    @Test
    void aStoredTierNoLongerConfiguredIsUnknownAndClearedOnJoin() throws Exception {
        tier("temp.yml", "name: Temp\nhealth-points: 10\n");
        Player alex = withHearts("Alex", "temp", "axohealth.use");
        use(alex);
        // The item file is deleted and the plugin reloaded, so the tier id stored on the player no
        // longer resolves.
        data("items/temp.yml").delete();
        run(server.getConsoleSender(), "/axohealth reload");
        out.clear();
        run(server.getConsoleSender(), "/axohealth status Alex");
        // Status then shows an unknown tier, and the tier-name placeholder falls back to None.
        assertTrue(said("console").contains("Corazón activo: Desconocido"));
        assertEquals("None", PlaceholderAPI.setPlaceholders(alex, "%axohealth_tier_name%"));
        server.quit(alex);
        // On join, a buff whose tier no longer exists is removed and max health returns to 20.
        server.join("Alex");
        assertEquals(20.0, maxHealth(alex));
        assertFalse(plugin.getHealthManager().hasActiveBuff(alex));
    }

    @Test
    void itemFilesAreParsedWithFallbacks() throws Exception {
        // The id key names this tier named, not the file name, and its material, effect, particle
        // and colour values are all invalid.
        write("items/plain.yml", "id: Named\nmaterial: NOT_A_THING\npotion-effects:\n  - type: not_an_effect\n"
                + "particles:\n  on-use:\n    particle: NOPE\nanimation:\n  color: zzz\n");
        write("items/skin.yml", "head-texture: eyJ0ZXh0dXJlcyI6e319\n");
        write("items/owner.yml", "head-owner: Notch\n");
        write("items/url.yml", "head-url: http://textures.minecraft.net/texture/abc\n");
        // A non-numeric duration makes the whole file fail to load, so no broken tier exists and a
        // warning names the file.
        tier("broken.yml", "potion-effects:\n  - type: speed\n    duration-seconds: long\n");
        HeartTier named = plugin.getConfigManager().getTierExact("named");
        // Each invalid value is replaced by a default: nether star, no effects, the heart particle
        // and the RGB colour 153, 51, 255.
        assertEquals(Material.NETHER_STAR, named.getMaterial());
        assertTrue(named.getPotionEffects().isEmpty());
        assertEquals(Particle.HEART, named.getUseParticle());
        assertEquals(Color.fromRGB(153, 51, 255), named.getAnimationColor());
        assertNull(plugin.getConfigManager().getTierExact("broken"));
        assertTrue(out.contains("[WARNING] [AxoHealth] Material 'NOT_A_THING' no válido para el ítem 'named'. Usando NETHER_STAR."));
        assertTrue(out.contains("[WARNING] [AxoHealth] Efecto de poción 'not_an_effect' no reconocido en ítem 'named'."));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[WARNING] [AxoHealth] Error al cargar el archivo de ítem: broken.yml")));

        Player steve = server.join("Steve");
        run(server.getConsoleSender(), "/axohealth give Steve skin");
        run(server.getConsoleSender(), "/axohealth give Steve owner");
        SkullMeta skin = (SkullMeta) steve.getInventory().getItem(0).getItemMeta();
        // head-texture is stored as the textures property unchanged.
        assertEquals("eyJ0ZXh0dXJlcyI6e319", skin.getPlayerProfile().getProperty("textures").value());
        assertEquals("Notch", ((SkullMeta) steve.getInventory().getItem(1).getItemMeta()).getOwningPlayer().getName());
        run(server.getConsoleSender(), "/axohealth give Steve url");
        String url = ((SkullMeta) steve.getInventory().getItem(2).getItemMeta()).getPlayerProfile().getProperty("textures").value();
        // head-url is wrapped into a textures JSON and Base64-encoded. Decoding it gives back
        // exactly that JSON.
        assertEquals("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/abc\"}}}", new String(java.util.Base64.getDecoder().decode(url)));
    }

    @Test
    void noItemFileGivesTheBuiltInDefaultTier() throws Exception {
        // A plain file named items replaces the items folder, so no item file can be read at
        // enable.
        server.disablePlugin();
        for (java.io.File file : data("items").listFiles()) {
            file.delete();
        }
        data("items").delete();
        write("items", "not a folder");
        enable();
        // With no item files, only the built-in default tier exists, and it uses the nether star.
        assertEquals(List.of("default"), List.copyOf(plugin.getConfigManager().getTierIds()));
        assertEquals(Material.NETHER_STAR, plugin.getConfigManager().getDefaultTier().getMaterial());
    }

    @Test
    void recipesAreRegisteredAgainOnReloadAndABadShapeIsLogged() throws Exception {
        run(server.getConsoleSender(), "/axohealth reload");
        // Reload re-registers the recipes without duplicating them: still 2, not 4.
        assertEquals(2, server.getRecipes().size());
        // The shape row XY uses Y, which has no ingredient. Registering fails, the count stays 2,
        // and the recipe error is logged with the tier id.
        tier("bad.yml", "crafting:\n  enabled: true\n  shape:\n    - \"XY\"\n  ingredients:\n    X: DIAMOND\n");
        assertEquals(2, server.getRecipes().size());
        assertTrue(out.contains("[WARNING] [AxoHealth] Error registrando receta para ítem 'bad': Missing ingredient for 'Y'"));
    }

    @Test
    void messagesFallBackToTheJarAndAnUnknownLanguageToSpanish() throws Exception {
        // The Spanish file now holds only a prefix, so the reload reply below must come from the
        // bundled copy.
        write("lang/es_ES.yml", "prefix: \"\"\n");
        write("config.yml", "language: xx_XX\n");
        run(server.getConsoleSender(), "/axohealth reload");
        // An unknown language falls back to es_ES with a warning.
        assertTrue(out.contains("[WARNING] [AxoHealth] Archivo de idioma 'xx_XX.yml' no encontrado en /lang/. Usando es_ES.yml por defecto."));
        assertEquals("es_ES", plugin.getMessageUtil().getCurrentLanguage());
        assertTrue(out.contains("[console] Configuración, mensajes, ítems y recetas recargados."));
        // A key missing everywhere yields a readable placeholder instead of null or an exception.
        assertEquals("Missing message key: nope", net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(plugin.getMessageUtil().getMessage("nope")));
    }

    @Test
    void timesAreFormatted() {
        MessageUtil messages = plugin.getMessageUtil();
        // Worked values: 45 gives 45s; 120 gives 2m with no 0s; 125 gives 2m 5s. The digital form
        // does not roll minutes into hours: 3725 gives 62:05, and 9 gives 00:09.
        assertEquals(List.of("45s", "2m", "2m 5s", "62:05", "00:09"), List.of(messages.formatTime(45), messages.formatTime(120),
                messages.formatTime(125), messages.formatDigitalTime(3725), messages.formatDigitalTime(9)));
    }

    @Test
    void placeholdersWithoutBuffOrForAPlayerWhoLeft() {
        Player alex = withHearts("Alex", "default", "axohealth.use");
        String text = "%axohealth_has_buff% %axohealth_time_left% %axohealth_time_left_digital% %axohealth_tier% "
                + "%axohealth_tier_name% %axohealth_cooldown_left% %axohealth_cooldown_left_raw%";
        // With no buff: false, zero times, tier id none and tier name None, and no cooldown.
        assertEquals("false 0s 00:00 none None 0s 0", PlaceholderAPI.setPlaceholders(alex, text));
        use(alex);
        server.quit(alex);
        // After use and quit, the offline player resolves to the same empty values.
        assertEquals("false 0s 00:00 none None 0s 0", PlaceholderAPI.setPlaceholders(server.getOfflinePlayer("Alex"), text));
    }

    @Test
    void theHookIsRegisteredOnlyWithPlaceholderApi() throws Exception {
        server.disablePlugin();
        // A new server is created with the second flag false, unlike the true used at setup. The
        // plugin enabled on it registers no expansion.
        server = new Server(folder, false, out::add);
        enable();
        assertFalse(PlaceholderAPI.isRegistered("axohealth"));
    }
}
