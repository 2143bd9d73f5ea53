/*
 * Builds consumable heart items from a HeartTier and recognizes them again later. createHeartItem
 * renders the tier's name and lore through MiniMessage with health, duration and cooldown
 * placeholders. It applies a skull texture or owner when the meta is a skull, then optional custom
 * model data and glint. It then tags the meta's persistent data container with a marker byte under
 * itemKey and the tier id under tierKey. isHeartItem and getItemTierId read those same two keys
 * back, so items only match when built and checked with the same keys.
 */
package org.bralevan.axohealth.util;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bralevan.axohealth.model.HeartTier;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerTextures;

public class ItemBuilder {

    /**
     * Marker key; its mere presence as a BYTE is what isHeartItem checks.
     */
    private final NamespacedKey itemKey;
    /**
     * Holds the tier id string that getItemTierId returns.
     */
    private final NamespacedKey tierKey;
    private final MiniMessage miniMessage;

    public ItemBuilder(NamespacedKey itemKey, NamespacedKey tierKey) {
        this.itemKey = itemKey;
        this.tierKey = tierKey;
        this.miniMessage = MiniMessage.miniMessage();
    }

    public ItemStack createHeartItem(HeartTier tier, int amount) {
        // The stack size is at least 1, so an amount of 0 or -3 still yields one item.
        ItemStack item = new ItemStack(tier.getMaterial(), Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        // Without meta the item is returned untagged, so isHeartItem will report false for it.
        if (meta == null) {
            return item;
        }

        // Aplicar placeholders dinámicos
        TagResolver tierPlaceholders = TagResolver.resolver(
                Placeholder.unparsed("health", String.valueOf((int) tier.getHealthPoints())),
                Placeholder.unparsed("duration", String.valueOf(tier.getDurationSeconds())),
                Placeholder.unparsed("cooldown", String.valueOf(tier.getCooldownSeconds()))
        );

        // Nombre del item
        meta.displayName(miniMessage.deserialize(tier.getName(), tierPlaceholders));

        // Lore del item
        List<Component> loreComponents = new ArrayList<>();
        // The name and each lore line share one resolver; values are inserted as literal text, and
        // health is cast to int, so 4.5 shows as 4.
        for (String line : tier.getLore()) {
            loreComponents.add(miniMessage.deserialize(line, tierPlaceholders));
        }
        meta.lore(loreComponents);

        // Skin personalizada mediante PlayerProfile o fallback OfflinePlayer
        if (meta instanceof SkullMeta skullMeta) {
            applySkullProperties(skullMeta, tier);
        }

        // CustomModelData
        if (tier.getCustomModelData() > 0) {
            // Only positive values are applied; 0 or less leaves the model data unset.
            meta.setCustomModelData(tier.getCustomModelData());
        }

        // Efecto de brillo (Glint) sin enchantments fantasma
        if (tier.isGlowing()) {
            // The glint override shows the shimmer without adding an enchantment; non-glowing
            // tiers keep the default.
            meta.setEnchantmentGlintOverride(true);
        }

        // Ocultar atributos y encantamientos
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);

        // Marcar en PDC
        meta.getPersistentDataContainer().set(itemKey, PersistentDataType.BYTE, (byte) 1);
        // Both keys are written, but recognition relies only on the byte marker.
        meta.getPersistentDataContainer().set(tierKey, PersistentDataType.STRING, tier.getId());

        // Meta edits take effect only once set back on the stack.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The texture is tried first and returns on success; if both profile paths fail or no URL can
     * be recovered, control falls through to the owner lookup.
     */
    private void applySkullProperties(SkullMeta skullMeta, HeartTier tier) {
        // Si tiene HeadTexture, intentamos usar el PlayerProfile de Paper o, en su defecto, el de Bukkit.
        if (tier.hasHeadTexture()) {
            String texture = tier.getHeadTexture().trim();
            String base64Value = texture;

            // Si es URL cruda o sólo el ID de textura de 64 caracteres, lo codificamos como base64 JSON.
            if (texture.startsWith("http://") || texture.startsWith("https://")) {
                // A full http(s) URL is wrapped in a textures/SKIN/url JSON object and
                // Base64-encoded as UTF-8.
                String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + texture + "\"}}}";
                base64Value = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
            } else if (!texture.startsWith("ey") && texture.length() == 64 && !texture.contains(" ")) {
                // A 64-character value with no spaces that does not start with "ey" is treated as
                // a bare texture id and appended to the texture host URL; anything else is used
                // exactly as given.
                String url = "http://textures.minecraft.net/texture/" + texture;
                String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
                base64Value = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
            }

            try {
                // Intentar usar Bukkit.createProfile (Paper API) si está disponible
                PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID(), null);
                // The Paper profile gets a random UUID, no name, and a "textures" property
                // carrying the Base64 value.
                profile.setProperty(new ProfileProperty("textures", base64Value));
                skullMeta.setPlayerProfile(profile);
                return;
            } catch (Throwable ignored) {
                // Fallback al PlayerProfile de Bukkit si falla el de Paper
                try {
                    // If the Paper path throws anything, the Bukkit profile API is used instead,
                    // which needs a plain skin URL rather than the encoded property.
                    org.bukkit.profile.PlayerProfile bukkitProfile = Bukkit.createPlayerProfile(UUID.randomUUID(), "");
                    PlayerTextures textures = bukkitProfile.getTextures();
                    // Convertir base64 de vuelta a URL para el caso Bukkit
                    String skinUrl = extractUrlFromBase64(base64Value);
                    // A null result means the value did not decode or had no url field; the
                    // texture is then skipped.
                    if (skinUrl != null) {
                        // A malformed URL throws here, and the surrounding catch swallows it.
                        textures.setSkin(URI.create(skinUrl).toURL());
                        bukkitProfile.setTextures(textures);
                        skullMeta.setOwnerProfile(bukkitProfile);
                        return;
                    }
                } catch (Throwable ignored2) {}
            }
        }

        // Si tiene HeadOwner, buscamos el jugador offline o UUID
        if (tier.hasHeadOwner()) {
            String owner = tier.getHeadOwner().trim();
            try {
                // A 36-character value containing a hyphen is parsed as a UUID; if parsing throws,
                // the exception is swallowed and no owner is set.
                if (owner.length() == 36 && owner.contains("-")) {
                    // Parece un UUID directo
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(owner)));
                } else {
                    // Nombre de jugador
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Decodes the Base64 text and returns what lies between the url marker and the next quote. For
     * example, {"textures":{"SKIN":{"url":"X"}}} yields X, and any decode error yields null.
     */
    private String extractUrlFromBase64(String base64) {
        try {
            String decoded = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            // El JSON es {"textures":{"SKIN":{"url":"URL"}}}
            int idx = decoded.indexOf("\"url\":\"");
            if (idx == -1) return null;
            // 7 is the length of the "url":" marker, so start points at the URL's first character.
            int start = idx + 7;
            int end = decoded.indexOf("\"", start);
            if (end == -1) return null;
            return decoded.substring(start, end);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isHeartItem(ItemStack item) {
        // Null items or items without meta are never heart items.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(itemKey, PersistentDataType.BYTE);
    }

    public String getItemTierId(ItemStack item) {
        // Returns null for non-heart items; it can also be null when the marker exists but the
        // tier key does not.
        if (!isHeartItem(item)) return null;
        return item.getItemMeta().getPersistentDataContainer().get(tierKey, PersistentDataType.STRING);
    }
}
