package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for an online player: inventory, open screen, item on the cursor and permissions, and
 * the host's side of what a player does (clicks, drags and chat fire their events, and an event
 * left uncancelled moves items as a server does).
 */
public class Player extends CommandSender implements HumanEntity, OfflinePlayer {

    private final UUID uniqueId;
    private final boolean op;
    private final World world;
    private final Location location = new Location();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private Inventory screen;
    private ItemStack cursor;
    private boolean online = true;

    public Player(String name, boolean op, World world) {
        super(name);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.world = world;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    /** Permissions set for this player first, then the defaults that plugins declare, then op. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) {
            return set;
        }
        String byDefault = Bukkit.getPluginManager().getPermissionDefault(permission);
        return switch (byDefault == null ? "op" : byDefault.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Host side: grants or takes a permission, as a permissions plugin would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    /** The stand-in has no sound: the call is accepted and nothing plays. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** The open screen over the player's inventory; the crafting grid when no screen is open. */
    public InventoryView getOpenInventory() {
        return new InventoryView(this, screen != null ? screen : crafting, inventory);
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        // This stub fires no InventoryOpenEvent, unlike Bukkit, which fires one when a screen
        // opens.
        screen = inventory;
    }

    public void closeInventory() {
        if (screen == null) {
            return;
        }
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(getOpenInventory()));
        screen = null;
        if (cursor != null) {
            give(cursor);
            cursor = null;
        }
    }

    /** Host side: the item on the cursor, or null. */
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    /** Sets the item on the cursor, as a plugin can. */
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /** Host side: puts items into the inventory and drops what does not fit. */
    public void give(ItemStack item) {
        for (ItemStack rest : inventory.addItem(item).values()) {
            world.dropItemNaturally(location, rest);
        }
    }

    /** Host side: marks the player as gone. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Host side: a click on a raw slot of the open screen. */
    public void click(int rawSlot, ClickType click) {
        // With no screen open, clicks fire nothing in this stub, unlike Bukkit, which fires
        // InventoryClickEvent for the player's own inventory too.
        if (screen == null) {
            return;
        }
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || rawSlot < 0 || rawSlot >= view.countSlots()) {
            return;
        }
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack item = clicked.getItem(slot);
        switch (click) {
            case LEFT -> {
                if (cursor != null && item != null && item.isSimilar(cursor)) {
                    int moved = Math.min(cursor.getAmount(), item.getMaxStackSize() - item.getAmount());
                    item.setAmount(item.getAmount() + moved);
                    takeFromCursor(moved);
                } else {
                    clicked.setItem(slot, cursor);
                    cursor = item;
                }
            }
            case RIGHT -> {
                if (cursor == null && item != null) {
                    cursor = item.clone();
                    cursor.setAmount((item.getAmount() + 1) / 2);
                    item.setAmount(item.getAmount() - cursor.getAmount());
                    clicked.setItem(slot, item.getAmount() > 0 ? item : null);
                } else if (cursor != null && item == null) {
                    ItemStack one = cursor.clone();
                    one.setAmount(1);
                    clicked.setItem(slot, one);
                    takeFromCursor(1);
                } else if (cursor != null && item.isSimilar(cursor) && item.getAmount() < item.getMaxStackSize()) {
                    item.setAmount(item.getAmount() + 1);
                    takeFromCursor(1);
                } else if (cursor != null) {
                    clicked.setItem(slot, cursor);
                    cursor = item;
                }
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (item != null) {
                    Inventory other = clicked == screen ? inventory : screen;
                    clicked.setItem(slot, other.addItem(item).get(0));
                }
            }
            case DOUBLE_CLICK -> {
                // collects items like the cursor's from every slot of the view, up to a full stack
                for (int raw = 0; cursor != null && raw < view.countSlots() && cursor.getAmount() < cursor.getMaxStackSize(); raw++) {
                    Inventory from = view.getInventory(raw);
                    ItemStack other = from.getItem(view.convertSlot(raw));
                    if (other != null && other.isSimilar(cursor)) {
                        int moved = Math.min(other.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
                        cursor.setAmount(cursor.getAmount() + moved);
                        other.setAmount(other.getAmount() - moved);
                        from.setItem(view.convertSlot(raw), other.getAmount() > 0 ? other : null);
                    }
                }
            }
            default -> {
                // a middle click copies items in creative mode only
            }
        }
    }

    /** Host side: drags the cursor's items over raw slots, spreading them evenly. */
    public void drag(int... rawSlots) {
        if (screen == null || cursor == null) {
            return;
        }
        Set<Integer> slots = new LinkedHashSet<>();
        for (int rawSlot : rawSlots) {
            slots.add(rawSlot);
        }
        InventoryView view = getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view, slots);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        int each = Math.max(1, cursor.getAmount() / slots.size());
        for (int rawSlot : slots) {
            Inventory target = view.getInventory(rawSlot);
            int slot = view.convertSlot(rawSlot);
            ItemStack item = target.getItem(slot);
            if (cursor == null || (item != null && !item.isSimilar(cursor))) {
                continue;
            }
            int have = item == null ? 0 : item.getAmount();
            int moved = Math.min(each, Math.min(cursor.getAmount(), cursor.getMaxStackSize() - have));
            ItemStack placed = cursor.clone();
            placed.setAmount(have + moved);
            target.setItem(slot, placed);
            takeFromCursor(moved);
        }
    }

    /** Host side: the player types a line in chat; unless a plugin cancels it, everyone sees it. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                player.sendMessage("<" + getName() + "> " + message);
            }
        }
    }

    private void takeFromCursor(int amount) {
        cursor.setAmount(cursor.getAmount() - amount);
        if (cursor.getAmount() <= 0) {
            cursor = null;
        }
    }
}
