package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for dragging the cursor's items over raw slots of an open screen.
 */
public class InventoryDragEvent extends InventoryEvent {

    private final Set<Integer> rawSlots;

    /**
     * Unlike Bukkit's, this stub cannot be cancelled.
     */
    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
