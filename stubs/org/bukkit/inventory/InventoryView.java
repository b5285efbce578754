package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Stand-in for what a player sees: the open screen (top) over the player's inventory (bottom).
 * Raw slots run through the top first, then the 27 main slots, then the 9 hotbar slots.
 */
public class InventoryView {

    private final Player player;
    private final Inventory top;
    private final PlayerInventory bottom;

    public InventoryView(Player player, Inventory top, PlayerInventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public int countSlots() {
        return top.getSize() + bottom.getSize();
    }

    public Inventory getInventory(int rawSlot) {
        return rawSlot < top.getSize() ? top : bottom;
    }

    /**
     * Unlike Bukkit's, armor and crafting-screen slots get no special mapping here.
     */
    public int convertSlot(int rawSlot) {
        int slot = rawSlot - top.getSize();
        return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
    }
}
