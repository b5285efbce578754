package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Stand-in for an inventory: a row of slots that stacks items up to their max stack size and gives
 * back what did not fit or was not found.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    /** Host side: the title shown over the screen. */
    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Fills stacks of the same item first, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    ItemStack item = items[slot];
                    if (pass == 0 ? item == null || !item.isSimilar(stacks[i]) : item != null) {
                        continue;
                    }
                    int have = item == null ? 0 : item.getAmount();
                    // Caps only at the item's max stack size; Bukkit's also caps at the
                    // inventory's own maximum stack size, which this stub lacks.
                    int moved = Math.min(amount, stacks[i].getMaxStackSize() - have);
                    if (moved > 0) {
                        items[slot] = stacks[i].clone();
                        items[slot].setAmount(have + moved);
                        amount -= moved;
                    }
                }
            }
            putRest(leftover, i, stacks[i], amount);
        }
        return leftover;
    }

    /** Takes the same items away wherever they stand; returns what was not found. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack item = items[slot];
                if (item != null && item.isSimilar(stacks[i])) {
                    int taken = Math.min(amount, item.getAmount());
                    item.setAmount(item.getAmount() - taken);
                    amount -= taken;
                    if (item.getAmount() == 0) {
                        items[slot] = null;
                    }
                }
            }
            putRest(leftover, i, stacks[i], amount);
        }
        return leftover;
    }

    private static void putRest(HashMap<Integer, ItemStack> leftover, int index, ItemStack stack, int amount) {
        if (amount > 0) {
            ItemStack rest = stack.clone();
            rest.setAmount(amount);
            leftover.put(index, rest);
        }
    }
}
