/*
 * Turns clicks, drags and closes in the shop's chest menus into shop actions. A menu is recognised
 * by the holder of the view's top inventory, and the player's GUISession carries the state between
 * events: current category, page, selected item, quantity and mode. Clicks are routed by GUI type
 * to one handler per menu, and each handler calls the GUI, data and shop managers. The sell menu
 * is the exception: its item grid and the player's inventory stay usable, and the items are sold
 * when it closes. The admin editors close the menu, collect chat input through callbacks, record
 * undo state, save the shop data and reopen a menu.
 */
package com.quavanex.shop.listeners;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopItem;
import com.quavanex.shop.data.ShopManager;
import com.quavanex.shop.gui.GUISession;
import com.quavanex.shop.gui.GUIType;
import com.quavanex.shop.gui.ShopGUI;
import com.quavanex.shop.gui.ShopInventoryHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles inventory click, drag and close events for the shop GUIs
 */
public class GUIListener implements Listener {
    
    /**
     * The plugin is the only state held here. Every handler reaches the GUI, data, shop, message
     * and config managers through it, and per-player state lives in the GUISession objects.
     */
    private final SimpleShop plugin;
    
    public GUIListener(SimpleShop plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Main event handler for inventory clicks in shop GUIs
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are handled. Because the holder check below looks at the top inventory,
        // clicks in the player's own inventory while a shop menu is open still reach the handlers,
        // with a raw slot at or above ShopGUI.SIZE.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        // Check if the TOP inventory is a shop GUI
        Inventory topInv = event.getView().getTopInventory();
        if (!(topInv.getHolder() instanceof ShopInventoryHolder holder)) {
            return; // Not a shop GUI, ignore entirely
        }
        
        // Debug logging
        plugin.getLogger().info("[DEBUG] Shop click detected! Holder type: " + holder.getType() + 
                               ", Player: " + player.getName() + ", Slot: " + event.getRawSlot());
        
        // A shop holder with no session means the open menu is stale. The click is cancelled
        // before the inventory is closed, so it cannot move any item.
        GUISession session = plugin.getGUIManager().getSession(player);
        if (session == null) {
            // Player has shop holder but no session - cancel and close to fix desync
            event.setCancelled(true);
            player.closeInventory();
            plugin.getLogger().warning("[DEBUG] Holder matched but no session for " + player.getName());
            return;
        }
        
        // Handle based on GUI type
        switch (holder.getType()) {
            case MAIN_SHOP:
                handleMainShopClick(event, player, session);
                break;
            case CATEGORY:
                handleCategoryClick(event, player, session);
                break;
            case QUANTITY_SELECT:
                handleQuantityClick(event, player, session);
                break;
            case CONFIRMATION:
                handleConfirmationClick(event, player, session);
                break;
            case SELL:
                // Allow item slot and player inventory clicks for sell GUI, only cancel control slots
                handleSellGUIClick(event, player, session);
                break;
            case ADMIN_EDIT:
                handleAdminEditClick(event, player, session);
                break;
            case CATEGORY_EDIT:
                handleCategoryEditClick(event, player, session);
                break;
            case POSITION_SELECT:
                handlePositionSelectClick(event, player, session);
                break;
        }
    }
    
    /**
     * Cancel drag events in shop GUIs
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drag raw slots are numbered the same way as click raw slots: top-inventory slots come
        // first, then the player's inventory.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        Inventory topInv = event.getView().getTopInventory();
        if (!(topInv.getHolder() instanceof ShopInventoryHolder holder)) {
            return;
        }
        
        // Sell GUI: allow dragging except onto the control row
        if (holder.getType() == GUIType.SELL) {
            // Check if any slot being dragged is in the control row (45-53)
            for (int slot : event.getRawSlots()) {
                // One slot inside the control row cancels the whole drag. A drag that covers only
                // grid slots and the player's own inventory is allowed; one that touches any
                // control button is refused.
                if (slot >= ShopGUI.ITEMS_PER_PAGE && slot < ShopGUI.SIZE) {
                    event.setCancelled(true);
                    return;
                }
            }
        } else {
            // Cancel all drags in other shop GUIs
            event.setCancelled(true);
        }
    }
    
    /**
     * Handle inventory close events: sell items, drop or keep the session
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        
        // Check if it's a shop GUI
        Inventory topInv = event.getView().getTopInventory();
        if (!(topInv.getHolder() instanceof ShopInventoryHolder holder)) {
            return;
        }
        
        // Without a session the close is ignored. Handlers that remove the session before closing
        // the menu rely on this to skip both selling and escape navigation.
        GUISession session = plugin.getGUIManager().getSession(player);
        if (session == null) {
            return;
        }
        
        // Handle sell GUI specially - prevent item loss
        if (holder.getType() == GUIType.SELL) {
            // Collect items from top inventory (slots 0-44)
            List<ItemStack> itemsToSell = new ArrayList<>();
            // Each stack is cloned and its slot emptied. The grid is therefore empty when the view
            // closes, and the copies passed to processSellAll are the only ones left.
            for (int i = 0; i < ShopGUI.ITEMS_PER_PAGE; i++) {
                ItemStack item = event.getInventory().getItem(i);
                if (item != null && !item.getType().isAir()) {
                    itemsToSell.add(item.clone());
                    event.getInventory().setItem(i, null);
                }
            }
            
            // No message is sent when the result holds neither sold nor unsellable items.
            // Otherwise there are three cases: nothing sold, everything sold, or a mix. The sell
            // sound plays only when something sold. Returning or dropping leftovers happens inside
            // processSellAll; here hadDropped only adds the drop notice.
            if (!itemsToSell.isEmpty()) {
                // Process sales
                ShopManager.SellAllResult result = plugin.getShopManager().processSellAll(player, itemsToSell);
                
                // Only show message if we actually tried to sell something
                if (!result.getSoldItems().isEmpty() || !result.getUnsellableItems().isEmpty()) {
                    if (result.getSoldItems().isEmpty()) {
                        plugin.getMessageUtil().sendDirect(player, "&eNo items could be sold. Items returned to inventory.");
                        if (result.hadDropped()) {
                            plugin.getMessageUtil().sendItemDropped(player);
                        }
                    } else {
                        if (result.getUnsellableItems().isEmpty()) {
                            plugin.getMessageUtil().sendDirect(player, "&aAll items sold for &e" + 
                                plugin.getConfigUtil().formatPrice(result.getTotalEarnings()) + "&a!");
                            plugin.getGUIManager().playSound(player, plugin.getConfigUtil().getSellSound());
                        } else {
                            plugin.getMessageUtil().sendDirect(player, "&eSold some items for &a" + 
                                plugin.getConfigUtil().formatPrice(result.getTotalEarnings()) + "&e. Some items couldn't be sold and were returned.");
                            plugin.getGUIManager().playSound(player, plugin.getConfigUtil().getSellSound());
                            if (result.hadDropped()) {
                                plugin.getMessageUtil().sendItemDropped(player);
                            }
                        }
                    }
                }
            }
            // The session is dropped whatever the outcome, so closing the sell menu always ends
            // the shop visit.
            plugin.getGUIManager().removeSession(player);
            return;
        }
        
        // Submenus (quantity, confirmation, etc.): remove the session a tick later if nothing else was opened
        if (holder.getType() != GUIType.CATEGORY && holder.getType() != GUIType.MAIN_SHOP) {
            // The check runs one tick later because, during the close event, a menu opened by the
            // same click is not yet the player's open inventory. After the tick, a shop holder on
            // the open view means the player moved to another menu, and the session is kept.
            // Editors that close the menu to wait for chat input lose their session here unless a
            // shop menu is open again by then.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!plugin.getGUIManager().hasActiveSession(player)) {
                    return; // Session already removed
                }
                
                // hasActiveSession and getSession are separate calls, so the session is fetched
                // again and removed only when it is non-null.
                GUISession currentSession = plugin.getGUIManager().getSession(player);
                if (currentSession != null) {
                    // Check if they're opening another shop GUI
                    Inventory currentTop = player.getOpenInventory().getTopInventory();
                    if (!(currentTop.getHolder() instanceof ShopInventoryHolder)) {
                        // Not opening anything else, remove session
                        plugin.getGUIManager().removeSession(player);
                    }
                }
            }, 1L);
            return;
        }
        
        // For main shop and category GUIs, check if player pressed escape
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // If player pressed escape, the inventory will be empty or different
            Inventory currentTop = player.getOpenInventory().getTopInventory();
            // Same idea as the submenu case, but runTask schedules the check on the next tick.
            // Only when no shop menu has replaced this one is the close treated as an escape press
            // and passed to handleEscapePress.
            if (currentTop.getHolder() instanceof ShopInventoryHolder) {
                // Still in a shop GUI, keep session
                return;
            }
            
            // Player pressed escape - handle navigation up the tree
            plugin.getGUIManager().handleEscapePress(player);
        });
    }
    
    /**
     * Every click is cancelled first, so nothing can be taken from or placed into the main menu.
     * Shift-left clicks are ignored. The range check drops clicks in the player's inventory and
     * negative raw slots, such as clicks outside the window. Navigation buttons are tested before
     * categories, so a category placed on a navigation slot cannot be opened from here.
     */
    private void handleMainShopClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        if (event.getClick() == ClickType.SHIFT_LEFT) {
            return;
        }
        
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= ShopGUI.SIZE) {
            return;
        }
        
        // Check navigation buttons first
        if (handleNavigationClick(slot, player, session)) {
            return;
        }
        
        // Check if clicked on a category
        for (Category category : plugin.getDataManager().getCategories().values()) {
            // Categories are matched by their configured slot, and the first match wins. An empty
            // permission string means no permission is needed.
            if (category.getSlot() == slot) {
                // Check permission
                if (!category.getPermission().isEmpty() && !player.hasPermission(category.getPermission())) {
                    plugin.getMessageUtil().sendNoPermission(player);
                    plugin.getGUIManager().playErrorSound(player);
                    return;
                }
                
                // Admin mode: shift-right-click to edit category
                if (plugin.getGUIManager().isAdminMode(player) && event.getClick() == ClickType.SHIFT_RIGHT) {
                    plugin.getGUIManager().openCategoryEditGUI(player, category);
                    return;
                }
                
                // Open category
                plugin.getGUIManager().openCategory(player, category);
                return;
            }
        }
    }
    
    /**
     * Follows the same cancel, filter and navigation-first order as the main menu. Grid clicks are
     * then mapped to the category's absolute slots, so items and subcategories on later pages
     * resolve correctly.
     */
    private void handleCategoryClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        if (event.getClick() == ClickType.SHIFT_LEFT) {
            return;
        }
        
        int guiSlot = event.getRawSlot(); // This is the slot in the GUI inventory (0-53)
        if (guiSlot < 0 || guiSlot >= ShopGUI.SIZE) {
            return;
        }
        
        // Check navigation buttons first (using GUI slots)
        if (handleNavigationClick(guiSlot, player, session)) {
            return;
        }
        
        // Check sell button (at GUI slot 49)
        if (guiSlot == ShopGUI.SLOT_SELL && player.hasPermission("simpleshop.sell") && plugin.getConfigUtil().isSellEnabled()) {
            plugin.getGUIManager().openSellGUI(player);
            return;
        }
        
        Category category = session.getCurrentCategory();
        if (category == null) return;
        
        // Re-calculate slot based on page
        if (guiSlot < ShopGUI.ITEMS_PER_PAGE) {
            // Raw grid slots become the category's absolute slot numbers, which continue across
            // pages. With 45 grid slots per page, as the slot-range comments give, raw slot 3 on
            // page 2 gives (2 - 1) * 45 + 3 = 48.
            int page = session.getPage();
            int actualSlot = ((page - 1) * ShopGUI.ITEMS_PER_PAGE) + guiSlot;
            
            // Check if clicked on a subcategory first
            Category subcat = category.getSubcategoryAtSlot(actualSlot);
            // A subcategory on the slot takes precedence over an item stored at the same absolute
            // slot.
            if (subcat != null) {
                if (!subcat.getPermission().isEmpty() && !player.hasPermission(subcat.getPermission())) {
                    plugin.getMessageUtil().sendNoPermission(player);
                    plugin.getGUIManager().playErrorSound(player);
                    return;
                }
                
                if (plugin.getGUIManager().isAdminMode(player) && event.getClick() == ClickType.SHIFT_RIGHT) {
                    plugin.getGUIManager().openCategoryEditGUI(player, subcat);
                    return;
                }
                
                plugin.getGUIManager().openCategory(player, subcat);
                return;
            }
            
            ShopItem shopItem = category.getItem(actualSlot);
            if (shopItem != null) {
                // The editor receives the absolute slot, which its delete and move actions later
                // use to remove the item from this category.
                if (plugin.getGUIManager().isAdminMode(player) && event.getClick() == ClickType.SHIFT_RIGHT) {
                    plugin.getGUIManager().openAdminEditGUI(player, shopItem, category, actualSlot);
                    return;
                }
                
                // When the quantity screen is turned off in the config, a click buys exactly one
                // unit straight away.
                if (plugin.getConfigUtil().showQuantityGui()) {
                    plugin.getGUIManager().openQuantitySelector(player, shopItem, category, actualSlot);
                } else {
                    processPurchase(player, shopItem, 1);
                }
            }
        }
    }
    
    /**
     * Works on a fixed layout of raw slots. Every click is cancelled, and any slot not listed
     * below, including the player's own inventory, does nothing more. Each adjustment changes the
     * session's quantity and redraws the menu; no bounds are checked here.
     */
    private void handleQuantityClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        int slot = event.getRawSlot();
        ShopItem item = session.getSelectedItem();
        
        // This return comes after the cancel, so a missing selection still cannot let items move.
        if (item == null) return;
        
        switch (slot) {
            // Quantity adjustment
            case 19: // -64
                session.addQuantity(-64);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 20: // -16
                session.addQuantity(-16);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 21: // -1
                session.addQuantity(-1);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 23: // +1
                session.addQuantity(1);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 24: // +16
                session.addQuantity(16);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 25: // +64
                session.addQuantity(64);
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 31: // Max button
                // Max sets an absolute value rather than adding to it: 64 in stack mode, otherwise
                // the item's max stack size, for example 16 for an item that stacks to 16.
                if (session.isStackMode()) {
                    // Stack mode: max = 64
                    session.setQuantity(64);
                } else {
                    // Normal mode: max = max stack size
                    session.setQuantity(item.getMaxStackSize());
                }
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
            case 4: // Stack toggle button
                session.toggleStackMode();
                plugin.getGUIManager().refreshCurrentGUI(player);
                break;
                
            // Actions
            case 48: // Confirm
                // The same effective quantity feeds both the price threshold check and the
                // purchase or confirmation.
                int quantity = session.getEffectiveQuantity();
                
                // Check if confirmation required
                if (plugin.getConfigUtil().requireBuyConfirmation() && 
                    (item.getBuyPrice() * quantity) >= plugin.getConfigUtil().getConfirmationThreshold()) {
                    
                    // Worked example: a buy price of 2.5 and a quantity of 64 give 160. With a
                    // threshold of 100 the confirmation screen opens; with 200 the purchase runs
                    // at once. The threshold is ignored when requireBuyConfirmation is off.
                    plugin.getGUIManager().openConfirmation(player, item, quantity, true);
                } else {
                    processPurchase(player, item, quantity);
                }
                break;
            case 50: // Cancel/Back
                plugin.getGUIManager().goBack(player);
                break;
        }
    }
    
    /**
     * Only two slots act. Confirm buys only while the session is in buying mode, and otherwise
     * does nothing. The quantity comes from the session's confirmation quantity, not from the
     * quantity screen. All other clicks are cancelled and ignored.
     */
    private void handleConfirmationClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        int slot = event.getRawSlot();
        
        if (slot == 11) { // Confirm
            ShopItem item = session.getSelectedItem();
            int quantity = session.getConfirmationQuantity();
            
            if (session.isBuying()) {
                processPurchase(player, item, quantity);
            }
        } else if (slot == 15) { // Cancel
            plugin.getGUIManager().goBack(player);
        }
    }
    
    private void handleSellGUIClick(InventoryClickEvent event, Player player, GUISession session) {
        // The event is not cancelled up front. Grid slots below ITEMS_PER_PAGE and slots in the
        // player's inventory stay usable, so items can be placed in the grid. Everything that
        // reaches the cancel below is refused, including control-row slots, negative raw slots and
        // any double click.
        int slot = event.getRawSlot();
        
        // Item slots of the top inventory (a double click is cancelled below: it collects from the control row too)
        if (slot >= 0 && slot < ShopGUI.ITEMS_PER_PAGE && event.getClick() != ClickType.DOUBLE_CLICK) {
            // This is the top inventory - allow interaction
            return;
        }
        
        // Raw slots at or above SIZE belong to the player's own inventory.
        if (slot >= ShopGUI.SIZE && event.getClick() != ClickType.DOUBLE_CLICK) {
            // This is player inventory or hotbar - allow interaction
            return;
        }
        
        // Cancel clicks on control slots
        event.setCancelled(true);
        
        // Closing here hands the grid to onInventoryClose, which sells the items and removes the
        // session.
        if (slot == 49) { // Close
            // The onInventoryClose handler will process sales
            player.closeInventory();
        } else if (slot == 53) { // Cancel (return items manually and close)
            // Return all items from top inventory manually
            for (int i = 0; i < ShopGUI.ITEMS_PER_PAGE; i++) {
                // Each stack goes back to the player; addItem returns whatever did not fit, and
                // that remainder is dropped at the player's location. The drop notice is sent once
                // for each grid slot that overflowed.
                ItemStack item = event.getInventory().getItem(i);
                if (item != null && !item.getType().isAir()) {
                    HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                    if (!overflow.isEmpty()) {
                        for (ItemStack drop : overflow.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), drop);
                        }
                        plugin.getMessageUtil().sendItemDropped(player);
                    }
                    // Emptying the slot keeps the stack from being returned twice or later sold by
                    // the close handler.
                    event.getInventory().setItem(i, null);
                }
            }
            plugin.getMessageUtil().send(player, "economy.transaction-cancelled");
            // Removing the session before closing makes onInventoryClose return at its
            // null-session check, so nothing is sold; the slots are already empty anyway.
            plugin.getGUIManager().removeSession(player);
            player.closeInventory();
        }
    }
    
    /**
     * Item editor for admins. Text fields close the menu, send a prompt and register a chat
     * callback. The callbacks capture the item and category directly rather than the session,
     * which the close handler may remove a tick after the menu closes. Every change records undo
     * state before it mutates anything, then saves the shop data and reopens the category.
     */
    private void handleAdminEditClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        int slot = event.getRawSlot();
        ShopItem item = session.getSelectedItem();
        Category category = session.getCurrentCategory();
        
        if (item == null || category == null) {
            player.closeInventory();
            return;
        }
        
        switch (slot) {
            case 10: // Set Name
                player.closeInventory();
                plugin.getMessageUtil().send(player, "input.enter-name");
                // The name is stored with colour codes applied, while the confirmation message
                // echoes the raw input.
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    plugin.getDataManager().saveUndoState("Renamed item from '" + item.getName() + "' to '" + input + "'");
                    item.setName(plugin.getMessageUtil().colorize(input));
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendDirect(p, "&aItem renamed to: " + input);
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            case 11: // Set Buy Price
                player.closeInventory();
                plugin.getMessageUtil().send(player, "input.enter-buy-price");
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    try {
                        // A negative price changes nothing and sends its own error; malformed text
                        // reports an invalid price. Each path reopens the category exactly once,
                        // because the negative branch returns right after its own reopen.
                        double price = Double.parseDouble(input);
                        if (price < 0) {
                            plugin.getMessageUtil().send(p, "error.negative-number");
                            plugin.getGUIManager().openCategory(p, category);
                            return;
                        }
                        plugin.getDataManager().saveUndoState("Changed buy price of '" + item.getDisplayName() + 
                            "' from " + item.getBuyPrice() + " to " + price);
                        item.setBuyPrice(price);
                        plugin.getDataManager().saveShopData();
                        plugin.getMessageUtil().sendPriceUpdated(p, price);
                    } catch (NumberFormatException e) {
                        plugin.getMessageUtil().send(p, "admin.price-invalid");
                    }
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            case 12: // Set Sell Price
                player.closeInventory();
                plugin.getMessageUtil().send(player, "input.enter-sell-price");
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    // The undo description is built from the raw input before any parsing, so it
                    // records the text as typed.
                    String undoDescription = "Changed sell price of '" + item.getDisplayName() + 
                        "' from " + item.getSellPrice() + " to " + input;
                    // "none" in any letter case, or exactly "-1", marks the item not sellable. Any
                    // other input must parse as a double, and unlike the buy price no sign check
                    // is made before setSellPrice.
                    if (input.equalsIgnoreCase("none") || input.equals("-1")) {
                        plugin.getDataManager().saveUndoState(undoDescription);
                        item.setNotSellable();
                        plugin.getMessageUtil().sendDirect(p, "&aItem is now not sellable.");
                    } else {
                        try {
                            double price = Double.parseDouble(input);
                            plugin.getDataManager().saveUndoState(undoDescription);
                            item.setSellPrice(price);
                            plugin.getMessageUtil().sendPriceUpdated(p, price);
                        } catch (NumberFormatException e) {
                            plugin.getMessageUtil().send(p, "admin.price-invalid");
                            plugin.getGUIManager().openCategory(p, category);
                            return;
                        }
                    }
                    plugin.getDataManager().saveShopData();
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            case 14: // Edit Description/Lore
                player.closeInventory();
                plugin.getMessageUtil().sendDirect(player, 
                    "&eEnter new description for the item (use | for new lines, or 'clear' to remove):");
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    plugin.getDataManager().saveUndoState("Changed description of '" + item.getDisplayName() + "'");
                    // "clear" in any case removes the lore entirely. Undo state has already been
                    // recorded for both branches.
                    if (input.equalsIgnoreCase("clear")) {
                        item.setLore(null);
                        plugin.getMessageUtil().sendDirect(p, "&aItem description cleared!");
                    } else {
                        // Split by | for multiple lines
                        String[] lines = input.split("\\|");
                        // The pipe is escaped because split takes a regex. For example, "Rare |
                        // &7Boss drop" gives "Rare" and "&7Boss drop", each trimmed and colorized.
                        // split drops trailing empty parts, so "Rare|" yields one line.
                        List<String> lore = new ArrayList<>();
                        for (String line : lines) {
                            lore.add(plugin.getMessageUtil().colorize(line.trim()));
                        }
                        item.setLore(lore);
                        plugin.getMessageUtil().sendDirect(p, "&aItem description updated!");
                    }
                    plugin.getDataManager().saveShopData();
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            case 15: // Move to Category
                player.closeInventory();
                plugin.getMessageUtil().sendDirect(player, "&eEnter the name of the category to move this item to:");
                plugin.getMessageUtil().sendDirect(player, "&7Available categories: &e" + 
                    String.join(", ", plugin.getDataManager().getCategoryNames()));
                // The slot is read now, while the session still exists, because the callback runs
                // only after the menu has closed.
                int currentSlot = session.getSelectedSlot();
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    // The target is looked up by the typed text through getCategory. The id
                    // comparison stops an item being moved into the category it already belongs
                    // to.
                    Category targetCategory = plugin.getDataManager().getCategory(input);
                    if (targetCategory == null) {
                        plugin.getMessageUtil().sendDirect(p, "&cCategory '" + input + "' not found!");
                        plugin.getGUIManager().openCategory(p, category);
                        return;
                    }
                    if (targetCategory.getId().equals(category.getId())) {
                        plugin.getMessageUtil().sendDirect(p, "&cItem is already in this category!");
                        plugin.getGUIManager().openCategory(p, category);
                        return;
                    }
                    plugin.getDataManager().saveUndoState("Moved item '" + item.getDisplayName() + 
                        "' from '" + category.getName() + "' to '" + targetCategory.getName() + "'");
                    // The item leaves its old absolute slot and is appended at the target's next
                    // available slot. The source category is then reopened, not the target.
                    category.removeItem(currentSlot);
                    int newSlot = targetCategory.getNextAvailableSlot();
                    targetCategory.addItem(newSlot, item);
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendDirect(p, "&aItem moved to &e" + 
                        plugin.getMessageUtil().stripColor(targetCategory.getName()) + "&a!");
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            // Deletion happens immediately, with no chat prompt or confirmation step. The slot
            // comes from the session, which is still present because the menu was not closed.
            case 16: // Delete Item
                plugin.getDataManager().saveUndoState("Deleted item '" + item.getDisplayName() + 
                    "' from category '" + category.getName() + "'");
                category.removeItem(session.getSelectedSlot());
                plugin.getDataManager().saveShopData();
                plugin.getMessageUtil().sendItemRemoved(player, item.getDisplayName());
                plugin.getGUIManager().openCategory(player, category);
                break;
                
            case 22: // Back
                plugin.getGUIManager().openCategory(player, category);
                break;
        }
    }
    
    /**
     * Category editor for admins, with the same close, prompt, callback, undo-then-save pattern as
     * the item editor. Actions that need a held item read the main hand at click time and leave
     * the menu open with an error when the hand is empty.
     */
    private void handleCategoryEditClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        int slot = event.getRawSlot();
        Category category = session.getCurrentCategory();
        
        if (category == null) {
            player.closeInventory();
            return;
        }
        
        switch (slot) {
            case 10: // Rename
                player.closeInventory();
                plugin.getMessageUtil().send(player, "input.enter-category-name");
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    plugin.getDataManager().saveUndoState("Renamed category from '" + category.getName() + "' to '" + input + "'");
                    // After a rename the main shop opens, not the renamed category.
                    category.setName(plugin.getMessageUtil().colorize(input));
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendDirect(p, "&aCategory renamed!");
                    plugin.getGUIManager().openMainShop(p);
                });
                break;
                
            case 11: // Set Icon
                // The icon becomes the held item's material. The editor is reopened to show it,
                // and the menu is never closed, so no chat input is involved.
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held != null && !held.getType().isAir()) {
                    plugin.getDataManager().saveUndoState("Changed icon of '" + category.getName() + 
                        "' from " + category.getIcon() + " to " + held.getType());
                    category.setIcon(held.getType());
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendDirect(player, "&aIcon changed to " + held.getType().name());
                    plugin.getGUIManager().openCategoryEditGUI(player, category);
                } else {
                    plugin.getMessageUtil().send(player, "error.item-in-hand-required");
                }
                break;
                
            // The braces scope this parent variable to the case, so the variable of the same name
            // declared in case 16 of the same switch does not clash.
            case 12: { // Change Position
                Category parent = plugin.getDataManager().getParentCategory(category);
                plugin.getGUIManager().openPositionSelectGUI(player, category, parent);
                break;
            }
                
            case 14: // Add Item
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                if (heldItem != null && !heldItem.getType().isAir()) {
                    player.closeInventory();
                    plugin.getMessageUtil().sendDirect(player, "&eEnter the buy price for this item:");
                    // The held item is cloned at click time, so whatever the admin holds while
                    // typing does not change the new entry.
                    ItemStack itemToAdd = heldItem.clone();
                    plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                        try {
                            double buyPrice = Double.parseDouble(input);
                            // A negative buy price aborts the whole addition before the sell price
                            // is asked.
                            if (buyPrice < 0) {
                                plugin.getMessageUtil().send(p, "error.negative-number");
                                plugin.getGUIManager().openCategory(p, category);
                                return;
                            }
                            plugin.getMessageUtil().sendDirect(p, "&eNow enter the sell price (or 'none' if not sellable):");
                            // The second prompt is registered inside the first callback, so the
                            // sell price is asked only after a valid buy price. "none" in any case
                            // keeps the -1 default; any other text must parse as a double, and any
                            // number is accepted.
                            plugin.getGUIManager().awaitChatInput(p, (p2, input2) -> {
                                double sellPrice = -1;
                                if (!input2.equalsIgnoreCase("none")) {
                                    try {
                                        sellPrice = Double.parseDouble(input2);
                                    } catch (NumberFormatException e) {
                                        plugin.getMessageUtil().send(p2, "error.invalid-number");
                                        plugin.getGUIManager().openCategory(p2, category);
                                        return;
                                    }
                                }
                                
                                plugin.getDataManager().saveUndoState("Added item '" + itemToAdd.getType() + 
                                    "' to category '" + category.getName() + "'");
                                // The new item goes into the category's next available slot,
                                // immediately after the undo state is recorded.
                                ShopItem shopItem = new ShopItem(itemToAdd, buyPrice, sellPrice);
                                int newSlot = category.getNextAvailableSlot();
                                category.addItem(newSlot, shopItem);
                                plugin.getDataManager().saveShopData();
                                plugin.getMessageUtil().sendItemAdded(p2, shopItem.getDisplayName());
                                plugin.getGUIManager().openCategory(p2, category);
                            });
                        } catch (NumberFormatException e) {
                            plugin.getMessageUtil().send(p, "error.invalid-number");
                            plugin.getGUIManager().openCategory(p, category);
                        }
                    });
                } else {
                    plugin.getMessageUtil().send(player, "error.item-in-hand-required");
                }
                break;
                
            case 15: // Add Subcategory
                player.closeInventory();
                plugin.getMessageUtil().sendDirect(player, "&eEnter a name for the new subcategory:");
                plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
                    // The id is the lowercased name with spaces turned into underscores: "Rare
                    // Ores" becomes "rare_ores". The duplicate check compares only this id within
                    // this category. The display name is the raw input prefixed with "&f".
                    String id = input.toLowerCase().replace(" ", "_");
                    if (category.getSubcategory(id) != null) {
                        plugin.getMessageUtil().sendDirect(p, "&cA subcategory with that name already exists!");
                        plugin.getGUIManager().openCategoryEditGUI(p, category);
                        return;
                    }
                    plugin.getDataManager().saveUndoState("Created subcategory '" + input + 
                        "' in category '" + category.getName() + "'");
                    Category subcategory = new Category(id);
                    subcategory.setName("&f" + input);
                    subcategory.setIcon(Material.CHEST);
                    // The subcategory takes its parent's next available slot, drawn from the same
                    // pool as new items.
                    subcategory.setSlot(category.getNextAvailableSlot());
                    category.addSubcategory(subcategory);
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendDirect(p, "&aSubcategory '" + input + "' created!");
                    plugin.getGUIManager().openCategory(p, category);
                });
                break;
                
            // Undo state is recorded before branching, and there is no confirmation. Root
            // categories are removed through the data manager, subcategories from their parent.
            // When neither applies, nothing is removed and the main shop opens.
            case 16: // Delete Category
                String catName = category.getName();
                plugin.getDataManager().saveUndoState("Deleted category '" + catName + "'");
                Category parent = plugin.getDataManager().getParentCategory(category);
                
                if (category.isRootCategory()) {
                    plugin.getDataManager().removeCategory(category.getId());
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendCategoryDeleted(player, catName);
                    plugin.getGUIManager().openMainShop(player);
                } else if (parent != null) {
                    parent.removeSubcategory(category.getId());
                    plugin.getDataManager().saveShopData();
                    plugin.getMessageUtil().sendCategoryDeleted(player, catName);
                    plugin.getGUIManager().openCategory(player, parent);
                } else {
                    plugin.getGUIManager().openMainShop(player);
                }
                break;
                
            case 31: // Back
                // Back leads to the parent category, or to the main shop when there is no parent.
                Category parentCat = plugin.getDataManager().getParentCategory(category);
                if (parentCat != null) {
                    plugin.getGUIManager().openCategory(player, parentCat);
                } else {
                    plugin.getGUIManager().openMainShop(player);
                }
                break;
        }
    }
    
    /**
     * Position selector for moving a category. Every click is cancelled. Only raw grid slots below
     * ITEMS_PER_PAGE are accepted, and they are used as-is with no page offset, so only first-page
     * positions can be chosen. The session's current category is the parent, and null means the
     * root level.
     */
    private void handlePositionSelectClick(InventoryClickEvent event, Player player, GUISession session) {
        event.setCancelled(true);
        
        int slot = event.getRawSlot();
        Category categoryToMove = session.getCategoryToMove();
        Category parentCategory = session.getCurrentCategory();
        
        if (categoryToMove == null) {
            plugin.getGUIManager().openMainShop(player);
            return;
        }
        
        // Check if clicked on cancel button
        if (slot == 49) {
            plugin.getMessageUtil().sendDirect(player, "&ePosition change cancelled.");
            if (parentCategory != null) {
                plugin.getGUIManager().openCategory(player, parentCategory);
            } else {
                plugin.getGUIManager().openMainShop(player);
            }
            return;
        }
        
        // Check if slot is in the grid area (0-44)
        if (slot < 0 || slot >= ShopGUI.ITEMS_PER_PAGE) {
            return;
        }
        
        // Find what's at this slot
        Category categoryAtSlot = null;
        // At root level only other categories can occupy a slot. Inside a parent, both
        // subcategories and items are checked.
        ShopItem itemAtSlot = null;
        
        if (parentCategory == null) {
            // Moving root category - check root categories
            for (Category cat : plugin.getDataManager().getCategories().values()) {
                if (cat.getSlot() == slot) {
                    categoryAtSlot = cat;
                    break;
                }
            }
        } else {
            // Moving subcategory - check subcategories and items in parent
            for (Category subcat : parentCategory.getSubcategories().values()) {
                if (subcat.getSlot() == slot) {
                    categoryAtSlot = subcat;
                    break;
                }
            }
            itemAtSlot = parentCategory.getItem(slot);
        }
        
        // Handle swap vs move
        if (itemAtSlot != null) {
            // There's an item here - cancel move
            plugin.getMessageUtil().sendDirect(player, "&cThis slot is occupied by an item! Move the item first.");
            // A slot holding an item blocks the move, and the selector stays open so another slot
            // can be picked.
            return;
        }
        
        if (categoryAtSlot != null) {
            // Swap with another category
            if (categoryAtSlot.getId().equals(categoryToMove.getId())) {
                // Same category - do nothing
                plugin.getMessageUtil().sendDirect(player, "&eThat's the category you're moving!");
                return;
            }
            
            // Perform swap
            plugin.getDataManager().saveUndoState("Swapped positions of '" + categoryToMove.getName() + 
                "' and '" + categoryAtSlot.getName() + "'");
            
            // Both slots are read before either is changed. Example: category A at slot 3 and a
            // click on slot 7 holding B leave A at 7 and B at 3.
            int oldSlot = categoryToMove.getSlot();
            int newSlot = categoryAtSlot.getSlot();
            categoryToMove.setSlot(newSlot);
            categoryAtSlot.setSlot(oldSlot);
            
            plugin.getDataManager().saveShopData();
            plugin.getMessageUtil().sendDirect(player, "&aSwapped positions with &e" + 
                plugin.getMessageUtil().stripColor(categoryAtSlot.getName()) + "&a!");
        } else {
            // Move to empty slot
            plugin.getDataManager().saveUndoState("Moved '" + categoryToMove.getName() + 
                "' from slot " + categoryToMove.getSlot() + " to slot " + slot);
            
            // An empty slot simply takes the category; nothing else moves.
            categoryToMove.setSlot(slot);
            plugin.getDataManager().saveShopData();
            plugin.getMessageUtil().sendDirect(player, "&aCategory moved to slot &e" + slot + "&a!");
        }
        
        // Go back to the parent category
        if (parentCategory != null) {
            // Successful swaps and moves return to the parent level. The blocked cases return
            // earlier and keep the selector open.
            plugin.getGUIManager().openCategory(player, parentCategory);
        } else {
            plugin.getGUIManager().openMainShop(player);
        }
    }
    
    /**
     * Handle navigation button clicks
     * @return true if a button was clicked
     */
    private boolean handleNavigationClick(int slot, Player player, GUISession session) {
        // The case labels must be compile-time constants. All four buttons return true even when
        // the page cannot change, so the caller treats the click as handled.
        switch (slot) {
            case ShopGUI.SLOT_PREV_PAGE: // Previous page
                // Page numbers start at 1, so the previous-page button does nothing on the first
                // page.
                if (session.getPage() > 1) {
                    session.previousPage();
                    plugin.getGUIManager().refreshCurrentGUI(player);
                }
                return true;
                
            case ShopGUI.SLOT_BACK: // Back
                plugin.getGUIManager().goBack(player);
                return true;
                
            case ShopGUI.SLOT_CLOSE: // Close
                // The session is removed before closing, so onInventoryClose stops at its
                // null-session check and skips escape navigation.
                plugin.getGUIManager().removeSession(player);
                player.closeInventory();
                return true;
                
            case ShopGUI.SLOT_NEXT_PAGE: // Next page
                Category current = session.getCurrentCategory();
                // The upper bound comes from getTotalPages for the current category. Without a
                // current category, the next-page button does nothing.
                if (current != null && session.getPage() < ShopGUI.getTotalPages(current)) {
                    session.nextPage();
                    plugin.getGUIManager().refreshCurrentGUI(player);
                }
                return true;
                
            default:
                return false;
        }
    }
    
    /**
     * Process a purchase transaction
     */
    private void processPurchase(Player player, ShopItem item, int quantity) {
        // Use ShopManager for transaction
        ShopManager.TransactionResult result = plugin.getShopManager().processPurchase(player, item, quantity);
        
        // Each result type maps to a message and a sound; any type not listed gets the generic
        // error.
        switch (result.getType()) {
            case SUCCESS:
                plugin.getMessageUtil().sendPurchaseSuccess(player, quantity, item.getDisplayName(), result.getAmount());
                plugin.getGUIManager().playSuccessSound(player);
                break;
            case PARTIAL_SUCCESS:
                plugin.getMessageUtil().sendPartialPurchase(player, result.getQuantity(), item.getDisplayName());
                plugin.getGUIManager().playSuccessSound(player);
                break;
            case INSUFFICIENT_FUNDS:
                // Shows the full requested cost next to the current balance from the Vault hook,
                // for example 2.5 * 10 = 25.
                double balance = plugin.getVaultHook().getBalance(player);
                plugin.getMessageUtil().sendInsufficientFunds(player, item.getBuyPrice() * quantity, balance);
                plugin.getGUIManager().playErrorSound(player);
                break;
            case INVENTORY_FULL:
                plugin.getMessageUtil().sendInventoryFull(player, 0);
                plugin.getGUIManager().playErrorSound(player);
                break;
            case COOLDOWN:
                plugin.getMessageUtil().sendCooldown(player);
                plugin.getGUIManager().playErrorSound(player);
                break;
            default:
                plugin.getMessageUtil().send(player, "error.generic");
                plugin.getGUIManager().playErrorSound(player);
                break;
        }
        
        // Refresh the category GUI after purchase
        GUISession session = plugin.getGUIManager().getSession(player);
        // After every outcome the category is reopened at the session's page. A purchase made from
        // the quantity or confirmation screen therefore lands back on the page the item came from.
        // Without a current category, no menu is reopened here.
        if (session != null && session.getCurrentCategory() != null) {
            plugin.getGUIManager().openCategory(player, session.getCurrentCategory(), session.getPage());
        }
    }
}
