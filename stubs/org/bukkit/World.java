package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the server's world: it only keeps the items dropped on the ground.
 */
public class World {

    private final List<ItemStack> droppedItems = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item.clone());
    }

    /** Host side: what lies on the ground. */
    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
