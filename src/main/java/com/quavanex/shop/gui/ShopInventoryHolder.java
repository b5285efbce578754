/*
 * Tags a shop inventory with its GUIType so the holder identifies the screen. The inventory is
 * attached afterwards by setInventory, and getInventory gives null until then.
 */
package com.quavanex.shop.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as a shop GUI of a given type.
 */
public class ShopInventoryHolder implements InventoryHolder {

    private final GUIType type;
    private Inventory inventory;

    public ShopInventoryHolder(GUIType type) {
        this.type = type;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public GUIType getType() {
        return type;
    }
}
