package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for a click in an open screen, at a raw slot (the screen's slots, then the player's).
 */
public class InventoryClickEvent extends InventoryEvent {

    private final int rawSlot;
    private final ClickType click;

    /**
     * Unlike Bukkit's, this stub cannot be cancelled and has no getSlot.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }
}
