/*
 * Stand-in for the Paper API (the host, which is not rebuilt): 36 slots, slot 0 being the main hand.
 */
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public int getSize() { return slots.length; }

    /** Null for an empty slot. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.isEmpty() ? null : item;
    }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** Fills similar stacks first, then empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(item)) {
                    int moved = Math.max(0, Math.min(left, here.getMaxStackSize() - here.getAmount()));
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (getItem(slot) == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(left, item.getMaxStackSize()));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
