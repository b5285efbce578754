package org.bukkit.inventory;

/**
 * Stand-in for whatever owns an inventory.
 */
public interface InventoryHolder {

    Inventory getInventory();
}
