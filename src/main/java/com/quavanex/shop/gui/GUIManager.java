package com.quavanex.shop.gui;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Manages all GUI interactions and sessions
 */
public class GUIManager {

    private final SimpleShop plugin;
    /**
     * Each player has one session. Opening a screen either updates the stored session or replaces
     * it.
     */
    private final Map<UUID, GUISession> activeSessions;
    /**
     * Admin mode and pending chat input are held only in memory, keyed by UUID.
     */
    private final Set<UUID> adminModeEnabled;
    private final Map<UUID, ChatInputHandler> chatInputHandlers;

    public GUIManager(SimpleShop plugin) {
        this.plugin = plugin;
        this.activeSessions = new HashMap<>();
        this.adminModeEnabled = new HashSet<>();
        this.chatInputHandlers = new HashMap<>();
    }

    /**
     * Open the main shop GUI for a player
     * @param player The player
     */
    public void openMainShop(Player player) {
        // This always starts a fresh session, which discards any category history and selection
        // from earlier screens.
        GUISession session = new GUISession(player, GUIType.MAIN_SHOP);
        session.setPage(1);
        Inventory inv = ShopGUI.createMainShopGUI(plugin, player, session);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getOpenSound());
    }

    /**
     * Open a category GUI for a player
     * @param player The player
     * @param category The category to display
     */
    public void openCategory(Player player, Category category) {
        openCategory(player, category, 1);
    }

    /**
     * Open a category GUI for a player at a specific page
     * @param player The player
     * @param category The category to display
     * @param page Page number
     */
    public void openCategory(Player player, Category category, int page) {
        // The existing session is reused so its category history keeps growing as the player
        // drills down. The page defaults to 1 through the two-argument overload.
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.CATEGORY);
        }
        session.setType(GUIType.CATEGORY);
        session.setCurrentCategory(category);
        session.setPage(page);
        session.pushCategoryHistory(category);

        // The category view includes admin controls only while the player has admin mode on.
        Inventory inv = ShopGUI.createCategoryGUI(plugin, player, category, page, isAdminMode(player));
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Open the quantity selection GUI
     * @param player The player
     * @param item The item to purchase
     * @param category Parent category
     * @param slot Slot in the category GUI
     */
    public void openQuantitySelector(Player player, ShopItem item, Category category, int slot) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.QUANTITY_SELECT);
        }
        session.setType(GUIType.QUANTITY_SELECT);
        session.setSelectedItem(item);
        session.setSelectedSlot(slot);
        // Quantity and stack mode are reset, and the GUI is built with the same values. A freshly
        // opened selector therefore always starts at 1 in single-item mode.
        session.setQuantity(1);
        session.setStackMode(false);

        Inventory inv = ShopGUI.createQuantityGUI(plugin, player, item, 1, false);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Open the confirmation GUI
     * @param player The player
     * @param item The item
     * @param quantity The quantity
     * @param isBuying True if buying, false if selling
     */
    public void openConfirmation(Player player, ShopItem item, int quantity, boolean isBuying) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.CONFIRMATION);
        }
        session.setType(GUIType.CONFIRMATION);
        session.setSelectedItem(item);
        // The confirmed amount is stored apart from the selector's quantity, which this call
        // leaves unchanged.
        session.setConfirmationQuantity(quantity);
        session.setBuying(isBuying);

        Inventory inv = ShopGUI.createConfirmationGUI(plugin, player, item, quantity, isBuying);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Open the sell inventory GUI
     * @param player The player
     */
    public void openSellGUI(Player player) {
        // This always creates a new session. Unlike the other screens, no inventory template is
        // saved for it.
        GUISession session = new GUISession(player, GUIType.SELL);
        Inventory inv = ShopGUI.createSellGUI(plugin, player);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        playSound(player, plugin.getConfigUtil().getOpenSound());
    }

    /**
     * Open admin edit GUI for an item
     * @param player The admin
     * @param item The item to edit
     * @param category Parent category
     * @param slot Slot in category GUI
     */
    public void openAdminEditGUI(Player player, ShopItem item, Category category, int slot) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.ADMIN_EDIT);
        }
        session.setType(GUIType.ADMIN_EDIT);
        session.setSelectedItem(item);
        session.setCurrentCategory(category);
        session.setSelectedSlot(slot);

        Inventory inv = ShopGUI.createAdminEditGUI(plugin, player, item, category, slot);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Open category edit GUI
     * @param player The admin
     * @param category The category to edit
     */
    public void openCategoryEditGUI(Player player, Category category) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.CATEGORY_EDIT);
        }
        session.setType(GUIType.CATEGORY_EDIT);
        session.setCurrentCategory(category);

        Inventory inv = ShopGUI.createCategoryEditGUI(plugin, player, category);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Open position selection GUI for moving a category
     * @param player The admin
     * @param categoryToMove The category being moved
     * @param parentCategory The parent category GUI to show
     */
    public void openPositionSelectGUI(Player player, Category categoryToMove, Category parentCategory) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            session = new GUISession(player, GUIType.POSITION_SELECT);
        }
        session.setType(GUIType.POSITION_SELECT);
        session.setCategoryToMove(categoryToMove);
        session.setCurrentCategory(parentCategory);
        session.setMovingCategory(true);

        Inventory inv = ShopGUI.createPositionSelectGUI(plugin, player, categoryToMove, parentCategory);
        activeSessions.put(player.getUniqueId(), session);
        player.openInventory(inv);
        session.saveInventoryTemplate(inv);
        playSound(player, plugin.getConfigUtil().getClickSound());
    }

    /**
     * Refresh the current GUI
     * @param player The player
     */
    public void refreshCurrentGUI(Player player) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) return;

        // MAIN_SHOP and SELL go through their open methods and so start new sessions.
        // QUANTITY_SELECT and POSITION_SELECT are rebuilt in place, without a sound, keeping
        // session state. Any other type leaves the open inventory unchanged.
        switch (session.getType()) {
            case MAIN_SHOP:
                openMainShop(player);
                break;
            case CATEGORY:
                openCategory(player, session.getCurrentCategory(), session.getPage());
                break;
            case QUANTITY_SELECT:
                Inventory inv = ShopGUI.createQuantityGUI(plugin, player,
                    session.getSelectedItem(), session.getQuantity(), session.isStackMode());
                player.openInventory(inv);
                session.saveInventoryTemplate(inv);
                break;
            case SELL:
                openSellGUI(player);
                break;
            case POSITION_SELECT:
                // Without a category to move there is nothing to redraw, so the current inventory
                // stays open.
                if (session.getCategoryToMove() != null) {
                    Inventory posInv = ShopGUI.createPositionSelectGUI(plugin, player,
                        session.getCategoryToMove(), session.getCurrentCategory());
                    player.openInventory(posInv);
                    session.saveInventoryTemplate(posInv);
                }
                break;
        }
    }

    /**
     * Go back to the previous GUI
     * @param player The player
     */
    public void goBack(Player player) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) {
            // Without a session there is no screen to return to, so the inventory is simply
            // closed.
            player.closeInventory();
            return;
        }

        // From a category, back means its parent. From any other screen, it means the category
        // that screen was opened from. If there is no such category, the main shop opens.
        Category previous = session.getType() == GUIType.CATEGORY
            ? plugin.getDataManager().getParentCategory(session.getCurrentCategory())
            : session.getCurrentCategory();
        if (previous != null) {
            openCategory(player, previous);
            return;
        }
        openMainShop(player);
    }

    /**
     * Handle escape key press
     * @param player The player
     */
    public void handleEscapePress(Player player) {
        GUISession session = activeSessions.get(player.getUniqueId());
        if (session == null) return;

        // Reopening is scheduled for the next tick instead of run here, so it happens after the
        // inventory being closed is gone.
        switch (session.getType()) {
            case MAIN_SHOP:
                // From main shop - remove the session on the next tick
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Double-check they're not still in the shop
                    if (!(player.getOpenInventory().getTopInventory().getHolder() instanceof ShopInventoryHolder)) {
                        removeSession(player);
                    }
                });
                break;

            case CATEGORY:
                // From category - go to parent
                Category current = session.getCurrentCategory();
                if (current != null) {
                    Category parent = plugin.getDataManager().getParentCategory(current);
                    if (parent != null) {
                        Bukkit.getScheduler().runTask(plugin, () -> openCategory(player, parent));
                    } else {
                        Bukkit.getScheduler().runTask(plugin, () -> openMainShop(player));
                    }
                } else {
                    Bukkit.getScheduler().runTask(plugin, () -> openMainShop(player));
                }
                break;

            case QUANTITY_SELECT:
            case POSITION_SELECT:
            case CONFIRMATION:
            case ADMIN_EDIT:
            case CATEGORY_EDIT:
                // Go back
                Bukkit.getScheduler().runTask(plugin, () -> goBack(player));
                break;

            // SELL and any other type end the session at once.
            default:
                removeSession(player);
                break;
        }
    }

    /**
     * Get a player's current GUI session
     * @param player The player
     * @return GUISession or null
     */
    public GUISession getSession(Player player) {
        return activeSessions.get(player.getUniqueId());
    }

    /**
     * Remove a player's session
     * @param player The player
     */
    public void removeSession(Player player) {
        activeSessions.remove(player.getUniqueId());
    }

    /**
     * Check if player has an active session
     * @param player The player
     * @return true if session exists
     */
    public boolean hasActiveSession(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    /**
     * Check if player is in admin mode
     * @param player The player
     * @return true if admin mode enabled
     */
    public boolean isAdminMode(Player player) {
        return adminModeEnabled.contains(player.getUniqueId());
    }

    /**
     * Toggle admin mode for a player
     * @param player The player
     */
    public void toggleAdminMode(Player player) {
        // A message is sent on every state change, both on and off.
        if (adminModeEnabled.contains(player.getUniqueId())) {
            adminModeEnabled.remove(player.getUniqueId());
            plugin.getMessageUtil().send(player, "admin.mode-disabled");
        } else {
            adminModeEnabled.add(player.getUniqueId());
            plugin.getMessageUtil().send(player, "admin.mode-enabled");
        }
    }

    /**
     * Disable admin mode for a player
     * @param player The player
     */
    public void disableAdminMode(Player player) {
        adminModeEnabled.remove(player.getUniqueId());
    }

    /**
     * Register for chat input
     * @param player The player
     * @param handler The callback handler
     */
    public void awaitChatInput(Player player, ChatInputHandler handler) {
        // Each player can have only one handler, so a new call replaces any pending one. The
        // handler is stored before the inventory closes, so it is already in place when the close
        // happens.
        chatInputHandlers.put(player.getUniqueId(), handler);
        player.closeInventory();
        plugin.getMessageUtil().sendAwaitingInput(player);
    }

    /**
     * Get chat input handler for player
     * @param player The player
     * @return Handler or null
     */
    public ChatInputHandler getChatInputHandler(Player player) {
        return chatInputHandlers.get(player.getUniqueId());
    }

    /**
     * Remove chat input handler
     * @param player The player
     */
    public void removeChatInputHandler(Player player) {
        chatInputHandlers.remove(player.getUniqueId());
    }

    /**
     * Check if player is awaiting chat input
     * @param player The player
     * @return true if awaiting input
     */
    public boolean isAwaitingChatInput(Player player) {
        return chatInputHandlers.containsKey(player.getUniqueId());
    }

    /**
     * Close all open GUIs and clear sessions and chat input handlers
     */
    public void closeAllGUIs() {
        // The loop iterates over a copy, so the key set can change while inventories close without
        // disturbing it. Offline players are skipped, but their sessions are still cleared below.
        for (UUID playerId : new HashSet<>(activeSessions.keySet())) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                player.closeInventory();
            }
        }
        activeSessions.clear();
        chatInputHandlers.clear();
    }

    /**
     * Play a sound for a player
     * @param player The player
     * @param sound The sound to play
     */
    public void playSound(Player player, Sound sound) {
        // A null sound means none is configured, so nothing plays. Volume and pitch are always
        // 1.0.
        if (sound != null) {
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        }
    }

    /**
     * Play error sound
     * @param player The player
     */
    public void playErrorSound(Player player) {
        playSound(player, plugin.getConfigUtil().getErrorSound());
    }

    /**
     * Play success sound
     * @param player The player
     */
    public void playSuccessSound(Player player) {
        playSound(player, plugin.getConfigUtil().getBuySound());
    }

    /**
     * Check if player is Bedrock
     * @param player The player
     * @return true if Bedrock player
     */
    public boolean isBedrockPlayer(Player player) {
        // Detection relies only on a name prefix and always returns false while Bedrock support is
        // disabled.
        if (!plugin.getConfigUtil().isBedrockEnabled()) return false;
        String prefix = plugin.getConfigUtil().getBedrockPrefix();
        return player.getName().startsWith(prefix);
    }

    /**
     * Functional interface for chat input callback
     */
    @FunctionalInterface
    public interface ChatInputHandler {
        /**
         * This is called with the player and the text they typed in chat.
         */
        void handle(Player player, String input);
    }
}
