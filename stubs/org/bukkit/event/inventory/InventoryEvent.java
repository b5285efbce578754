package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for an event about a player's open screen.
 */
public abstract class InventoryEvent extends Event {

    private final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    /** The screen's own inventory, the top one. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
