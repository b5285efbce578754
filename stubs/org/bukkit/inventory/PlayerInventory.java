package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a player's inventory: slots 0-8 are the hotbar, 9-35 the main inventory; the held
 * item is hotbar slot 0.
 */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR);
    }
}
