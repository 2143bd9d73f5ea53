/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a stack of one material with its meta; an
 * amount of 0 or less is an empty stack.
 */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public ItemStack subtract(int count) {
        amount -= count;
        return this;
    }

    public boolean isEmpty() { return type == Material.AIR || amount <= 0; }

    public int getMaxStackSize() { return 64; }

    public boolean hasItemMeta() { return meta != null; }

    /** A fresh meta for an item without one; air has none. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta;
        }
        return type == Material.AIR ? null : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta != null ? meta.clone() : null;
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta != null && meta.displayName() != null ? " \"" + meta.plainName() + "\"" : "");
    }
}
