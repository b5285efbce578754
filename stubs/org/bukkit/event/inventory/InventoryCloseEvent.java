package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for a screen closing, fired before it goes.
 */
public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }

    public HumanEntity getPlayer() {
        return getView().getPlayer();
    }
}
