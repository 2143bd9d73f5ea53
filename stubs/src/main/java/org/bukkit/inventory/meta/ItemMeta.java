/*
 * Stand-in for the Paper API (the host, which is not rebuilt): an item's name, lore, model data, glint,
 * flags and persistent data.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * ItemMeta is a concrete class here, where Paper has an interface. lore() gives an empty, live
 * list when no lore is set, where Paper gives null, and lore(null) throws here instead of clearing
 * the lore. Custom model data is an Integer that is null when unset, unlike Bukkit's int getter,
 * which throws when there is none.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore = new ArrayList<>();
    private Integer customModelData;
    private Boolean glintOverride;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer persistentData = new PersistentDataContainer();

    public Component displayName() { return displayName; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    public String plainName() { return PlainTextComponentSerializer.plainText().serialize(displayName); }

    public List<Component> lore() { return lore; }

    public void lore(List<Component> lore) { this.lore = new ArrayList<>(lore); }

    public Integer getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer customModelData) { this.customModelData = customModelData; }

    public Boolean getEnchantmentGlintOverride() { return glintOverride; }

    public void setEnchantmentGlintOverride(Boolean glintOverride) { this.glintOverride = glintOverride; }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    public Set<ItemFlag> getItemFlags() { return flags; }

    public PersistentDataContainer getPersistentDataContainer() { return persistentData; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.persistentData = persistentData.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && getClass() == other.getClass() && Objects.equals(displayName, other.displayName)
                && lore.equals(other.lore) && Objects.equals(customModelData, other.customModelData)
                && Objects.equals(glintOverride, other.glintOverride) && flags.equals(other.flags)
                && persistentData.equals(other.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData);
    }
}
