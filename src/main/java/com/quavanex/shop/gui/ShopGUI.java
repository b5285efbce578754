/*
 * Builds the Bukkit chest inventories for every shop screen: the main category menu, paged
 * category views, quantity picker, buy/sell confirmation, sell drop area, admin item and category
 * editors, and a slot picker for moving categories. Each factory method follows the same sequence.
 * It creates a ShopInventoryHolder tagged with a GUIType, creates the inventory with that holder,
 * hands the inventory back through setInventory, lays down filler, and then places icons at fixed
 * slot numbers. Category pages map each entry's stored slot onto pages of 45 slots, and
 * getTotalPages supplies the page count. The static slot constants describe the shared bottom-row
 * layout that addBottomNavigation fills.
 */
package com.quavanex.shop.gui;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopItem;
import com.quavanex.shop.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Creates and manages shop GUIs
 */
public class ShopGUI {

    /**
     * Six rows of nine slots; SIZE below is this product, 6 × 9 = 54, and is used for every
     * full-height screen.
     */
    public static final int ROWS = 6;
    public static final int SIZE = 54;
    /**
     * Slots 0–44 carry content, so the bottom row is slots 45–53, which is where all the special
     * slot constants below fall.
     */
    public static final int ITEMS_PER_PAGE = 45; // 5 rows for items

    // Special slots
    public static final int SLOT_PREV_PAGE = 45;
    /**
     * The bottom-row positions below are used by addBottomNavigation; slot 48 is left free here
     * and is used directly by the admin indicator and the quantity confirm button.
     */
    public static final int SLOT_BACK = 46;
    public static final int SLOT_SELL = 49;
    public static final int SLOT_INFO = 47; // Page info indicator
    public static final int SLOT_CLOSE = 52;
    public static final int SLOT_NEXT_PAGE = 53;

    /**
     * Create main shop GUI
     */
    public static Inventory createMainShopGUI(SimpleShop plugin, Player player, GUISession session) {
        // The main menu shows a single page, so only one bottom-row button ends up set, the close
        // button.
        String title = plugin.getMessageUtil().colorize(plugin.getConfigUtil().getMainTitle());
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.MAIN_SHOP);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        // The holder is built before the inventory so it can be passed to createInventory, and it
        // only receives the inventory afterwards.
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, plugin.getConfigUtil().getFillerMaterial());

        // Add categories
        Map<String, Category> categories = plugin.getDataManager().getCategories();
        for (Category category : categories.values()) {
            // Categories whose slot is negative or 45 and above are not drawn at all, because this
            // menu has no paging; 45 keeps them out of the navigation row.
            if (category.getSlot() >= 0 && category.getSlot() < SLOT_PREV_PAGE) {
                ItemStack icon = createCategoryIcon(plugin, category);
                inv.setItem(category.getSlot(), icon);
            }
        }

        // Bottom navigation row
        addBottomNavigation(inv, plugin, player, 1, 1, false, false, false);

        return inv;
    }

    /**
     * Create category GUI
     */
    public static Inventory createCategoryGUI(SimpleShop plugin, Player player, Category category, int page, boolean adminMode) {
        // Content slots are absolute positions across all pages. A page shows the stored slots
        // from (page − 1) × 45 through (page − 1) × 45 + 44, shifted down to screen slots 0–44.
        String title = plugin.getMessageUtil().colorize(category.getName());
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.CATEGORY);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, plugin.getConfigUtil().getFillerMaterial());

        // Calculate pagination based on slot positions
        int startSlot = (page - 1) * ITEMS_PER_PAGE;
        int endSlot = startSlot + ITEMS_PER_PAGE - 1;

        int totalPages = getTotalPages(category);
        // Clamps out-of-range requests before the page window is used: page 0 or −3 becomes 1, and
        // page 5 of a 3-page category becomes 3.
        page = Math.max(1, Math.min(page, totalPages));

        // Recalculate page boundaries
        startSlot = (page - 1) * ITEMS_PER_PAGE;
        // Example for page 2: startSlot is 45 and endSlot is 89.
        endSlot = startSlot + ITEMS_PER_PAGE - 1;

        // Display subcategories based on their slot positions
        for (Category subcat : category.getSubcategories().values()) {
            int slot = subcat.getSlot();
            if (slot >= startSlot && slot <= endSlot) {
                // Converts a stored slot to a screen slot; stored slot 50 on page 2 lands at
                // screen slot 5.
                int guiSlot = slot - startSlot;
                inv.setItem(guiSlot, createCategoryIcon(plugin, subcat, adminMode));
            }
        }

        // Display items based on their slot positions
        for (Map.Entry<Integer, ShopItem> entry : category.getItems().entrySet()) {
            // Items are placed after subcategories, so an item stored at the same slot as a
            // subcategory replaces it on screen.
            int slot = entry.getKey();
            if (slot >= startSlot && slot <= endSlot) {
                int guiSlot = slot - startSlot;
                // The stored slot, not the screen slot, is passed on, so admins see the absolute
                // position (50, not 5) in the lore.
                inv.setItem(guiSlot, createShopItemIcon(plugin, entry.getValue(), slot, adminMode));
            }
        }

        // Bottom navigation row
        addBottomNavigation(inv, plugin, player, page, totalPages, true, page < totalPages, true);

        // Add edit mode indicator if in admin mode
        if (adminMode) {
            // Set after navigation so it occupies slot 48; nothing in addBottomNavigation writes
            // to that slot.
            inv.setItem(48, new ItemBuilder(Material.COMMAND_BLOCK)
                    .name("&c&lADMIN MODE")
                    .lore("&7Shift+Click items to edit", "&7Middle-Click for category options")
                    .glow()
                    .build());
        }

        return inv;
    }

    /**
     * Number of pages a category needs, from the highest slot it uses
     */
    public static int getTotalPages(Category category) {
        // Calculate total slots needed for pagination
        int maxSlot = -1;
        // Takes the highest slot used by any subcategory or item. Slots are absolute, so gaps
        // still count toward the page total.
        for (Category subcat : category.getSubcategories().values()) {
            if (subcat.getSlot() > maxSlot) {
                maxSlot = subcat.getSlot();
            }
        }
        for (Integer itemSlot : category.getItems().keySet()) {
            if (itemSlot > maxSlot) {
                maxSlot = itemSlot;
            }
        }

        // No slots, or only negative ones, still give one page. Otherwise the count is maxSlot /
        // 45 + 1: slot 44 gives 1 page, slot 45 gives 2, and slot 90 gives 3.
        return maxSlot < 0 ? 1 : (maxSlot / ITEMS_PER_PAGE) + 1;
    }

    /**
     * Create quantity selection GUI with stack mode support
     */
    public static Inventory createQuantityGUI(SimpleShop plugin, Player player, ShopItem item, int quantity, boolean stackMode) {
        // In stack mode quantity counts stacks and the real item count is quantity × the item's
        // max stack size; otherwise quantity is the item count.
        String title = plugin.getMessageUtil().colorize(plugin.getConfigUtil().getQuantityTitle());
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.QUANTITY_SELECT);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, plugin.getConfigUtil().getFillerMaterial());

        int maxStack = item.getMaxStackSize();
        // Example: 3 stacks of an item whose max stack size is 16 gives 48 items. At a buy price
        // of 2.5 the total becomes 2.5 × 48 = 120.0.
        int effectiveQuantity = stackMode ? quantity * maxStack : quantity;
        double totalPrice = item.getBuyPrice() * effectiveQuantity;

        // Display item preview (in stack mode, the number of stacks), capped at 64
        int displayAmount = Math.min(quantity, 64);

        // The preview's amount is capped at 64 and, in stack mode, shows the number of stacks
        // rather than the item total.
        ItemStack displayItem = item.createItemStack(displayAmount);
        ItemBuilder builder = new ItemBuilder(displayItem);

        String quantityText;
        if (stackMode) {
            quantityText = "&7Stacks: &e" + quantity + " &7(&e" + effectiveQuantity + " &7items)";
        } else {
            quantityText = "&7Quantity: &e" + quantity;
        }

        // The leading empty string puts a blank line between the item's own lore and the quantity
        // and total lines.
        builder.addLore("", quantityText, "&7Total: &e" + plugin.getConfigUtil().formatPrice(totalPrice));
        // Slot 22 is the centre of the third row, with the decrease buttons to its left (19–21)
        // and the increase buttons to its right (23–25).
        inv.setItem(22, builder.build());

        // Mode toggle button
        String modeText = stackMode ? plugin.getMessageUtil().getMessage("quantity.mode-stacks") :
                plugin.getMessageUtil().getMessage("quantity.mode-items");
        String switchLore = stackMode ? "&7Click to switch to &eItems &7mode" : "&7Click to switch to &eStacks &7mode";
        // Slot 4, at the top centre, holds the toggle; its name comes from message keys, while the
        // hint text is fixed.
        inv.setItem(4, new ItemBuilder(Material.COMPARATOR)
                .name(modeText)
                .lore(switchLore)
                .build());

        // Quantity modification buttons - decrease
        String unitName = stackMode ? " Stacks" : "";
        // Only the labels are built here; the step values appear as text in each button's name,
        // with " Stacks" appended in stack mode.
        inv.setItem(19, new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name("&c-64" + unitName).build());
        inv.setItem(20, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).name("&c-16" + unitName).build());
        inv.setItem(21, new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&c-1" + unitName).build());

        // Quantity modification buttons - increase
        inv.setItem(23, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a+1" + unitName).build());
        inv.setItem(24, new ItemBuilder(Material.GREEN_STAINED_GLASS_PANE).name("&a+16" + unitName).build());
        inv.setItem(25, new ItemBuilder(Material.CYAN_STAINED_GLASS_PANE).name("&a+64" + unitName).build());

        // Max button
        String maxText = stackMode ? "&eMax (64 stacks)" : "&eMax (" + maxStack + ")";
        // The label reads 64 stacks in stack mode, or the item's max stack size in item mode.
        inv.setItem(31, new ItemBuilder(Material.GOLD_INGOT)
                .name(maxText)
                .lore("&7Set to maximum amount")
                .build());

        // Confirm button
        inv.setItem(48, new ItemBuilder(plugin.getConfigUtil().getConfirmMaterial())
                .name(plugin.getMessageUtil().getMessage("quantity.confirm"))
                .lore("&7Buy &e" + effectiveQuantity + "x &7for &e" + plugin.getConfigUtil().formatPrice(totalPrice))
                .glow()
                .build());

        // Cancel button
        inv.setItem(50, ItemBuilder.createCancelButton(plugin.getConfigUtil().getCancelMaterial()));

        return inv;
    }

    /**
     * Create confirmation GUI
     */
    public static Inventory createConfirmationGUI(SimpleShop plugin, Player player, ShopItem item, int quantity, boolean isBuying) {
        // Confirmation screen for a single purchase or sale, using a three-row, 27-slot chest.
        String title = plugin.getMessageUtil().colorize(plugin.getConfigUtil().getConfirmTitle());
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.CONFIRMATION);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, plugin.getConfigUtil().getFillerMaterial());

        // Calculate price
        double totalPrice = isBuying ? item.getBuyPrice() * quantity : item.getSellPrice() * quantity;

        // Display item
        ItemStack displayItem = item.createItemStack(Math.min(quantity, 64));
        // The preview amount is capped at 64; the full quantity appears in the lore line below.
        ItemBuilder builder = new ItemBuilder(displayItem);

        String actionText = isBuying ?
                plugin.getMessageUtil().getMessage("confirmation.buying") :
                plugin.getMessageUtil().getMessage("confirmation.selling");
        // The {currency} and {price} placeholders in the message text are replaced with the
        // configured symbol and the raw formatted total.
        String priceText = isBuying ?
                plugin.getMessageUtil().getMessage("confirmation.total-cost")
                        .replace("{currency}", plugin.getConfigUtil().getCurrencySymbol())
                        .replace("{price}", plugin.getConfigUtil().formatPriceRaw(totalPrice)) :
                plugin.getMessageUtil().getMessage("confirmation.total-earn")
                        .replace("{currency}", plugin.getConfigUtil().getCurrencySymbol())
                        .replace("{price}", plugin.getConfigUtil().formatPriceRaw(totalPrice));

        builder.addLore("", actionText, "&7" + quantity + "x " + item.getDisplayName(), "", priceText);
        // Slot 13 is the centre of the 3-row chest, with confirm at 11 and cancel at 15 on either
        // side.
        inv.setItem(13, builder.build());

        // Confirm button (left)
        inv.setItem(11, new ItemBuilder(plugin.getConfigUtil().getConfirmMaterial())
                .name(plugin.getMessageUtil().getMessage("confirmation.confirm-button"))
                .lore(plugin.getMessageUtil().getMessage("confirmation.click-to-confirm"))
                .glow()
                .build());

        // Cancel button (right)
        inv.setItem(15, new ItemBuilder(plugin.getConfigUtil().getCancelMaterial())
                .name(plugin.getMessageUtil().getMessage("confirmation.cancel-button"))
                .lore(plugin.getMessageUtil().getMessage("confirmation.click-to-cancel"))
                .build());

        return inv;
    }

    /**
     * Create sell GUI
     */
    public static Inventory createSellGUI(SimpleShop plugin, Player player) {
        // Only the bottom row is filled, so players can drop items into the 45 open slots above
        // it.
        String title = plugin.getMessageUtil().colorize(plugin.getConfigUtil().getSellTitle());
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.SELL);
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Leave top area empty for player to place items (45 slots)
        // Clear any possible items in the top area
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            // Sets each content slot to null so none of the top area holds an item when the screen
            // opens.
            inv.setItem(i, null);
        }

        // Fill only the bottom row (45-53) with filler items
        Material filler = plugin.getConfigUtil().getFillerMaterial();
        for (int i = ITEMS_PER_PAGE; i < SIZE; i++) {
            // Slots 45–53 get filler; the book at 45, Sell All at 49 and Cancel at 53 then replace
            // three of them.
            inv.setItem(i, ItemBuilder.createFiller(filler));
        }

        // Sell All button in the middle of bottom row
        inv.setItem(49, new ItemBuilder(plugin.getConfigUtil().getSellAllMaterial())
                .name("&a&lSell All")
                .lore("&7Click to sell all items", "&7in this GUI")
                .glow()
                .build());

        // Cancel/Close button - returns items without selling
        inv.setItem(53, new ItemBuilder(plugin.getConfigUtil().getCancelMaterial())
                .name("&c&lCancel")
                .lore("&7Return items without selling")
                .build());

        // Info about how to use
        inv.setItem(45, new ItemBuilder(Material.BOOK)
                .name("&e&lSell GUI")
                .lore(
                        "&7Place items you want to sell",
                        "&7in the slots above.",
                        "",
                        "&7Press &eESC &7or click",
                        "&aSell All &7to sell items."
                )
                .build());

        return inv;
    }

    /**
     * Create admin edit GUI for an item
     */
    public static Inventory createAdminEditGUI(SimpleShop plugin, Player player, ShopItem item, Category category, int slot) {
        // Admin editor for one shop item in a 27-slot chest. Its filler is a fixed black pane
        // rather than the configured material, and the action buttons are 10–12 and 14–16 on the
        // middle row.
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.ADMIN_EDIT);
        Inventory inv = Bukkit.createInventory(holder, 27, plugin.getMessageUtil().colorize("&c&lEdit Item"));
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Display item preview (slot 4)
        ItemStack displayItem = item.createItemStack();
        ItemBuilder builder = new ItemBuilder(displayItem);
        // The slot shown here is whatever the caller passes in; nothing in this method checks it
        // against the category.
        builder.addLore("",
                "&7Buy Price: &e" + plugin.getConfigUtil().formatPrice(item.getBuyPrice()),
                "&7Sell Price: &a" + (item.isSellable() ? plugin.getConfigUtil().formatPrice(item.getSellPrice()) : "Not sellable"),
                "&7Slot: &e" + slot
        );
        // Slot 4 at the top centre shows the item's preview together with its current prices.
        inv.setItem(4, builder.build());

        // Edit name (slot 10)
        inv.setItem(10, new ItemBuilder(Material.NAME_TAG)
                .name("&e&lRename Item")
                .lore("&7Click to rename this item")
                .build());

        // Edit buy price (slot 11)
        inv.setItem(11, new ItemBuilder(Material.GOLD_INGOT)
                .name("&6&lSet Buy Price")
                .lore("&7Current: &e" + plugin.getConfigUtil().formatPrice(item.getBuyPrice()), "&7Click to change")
                .build());

        // Edit sell price (slot 12)
        inv.setItem(12, new ItemBuilder(Material.EMERALD)
                .name("&a&lSet Sell Price")
                .lore("&7Current: &a" + (item.isSellable() ? plugin.getConfigUtil().formatPrice(item.getSellPrice()) : "Not sellable"), "&7Click to change")
                .build());

        // Edit lore/description (slot 14)
        inv.setItem(14, new ItemBuilder(Material.BOOK)
                .name("&b&lEdit Description")
                .lore("&7Click to edit item lore/description")
                .build());

        // Move to another category (slot 15)
        inv.setItem(15, new ItemBuilder(Material.ENDER_PEARL)
                .name("&d&lMove Item")
                .lore("&7Click to move to another category")
                .build());

        // Delete item (slot 16)
        inv.setItem(16, new ItemBuilder(Material.BARRIER)
                .name("&c&lDelete Item")
                .lore("&7Click to remove from shop")
                .build());

        // Back button (slot 22)
        inv.setItem(22, ItemBuilder.createBackButton(plugin.getConfigUtil().getBackMaterial()));

        return inv;
    }

    /**
     * Create category edit GUI
     */
    public static Inventory createCategoryEditGUI(SimpleShop plugin, Player player, Category category) {
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.CATEGORY_EDIT);
        // A 36-slot, four-row chest, so the back button at slot 31 sits in the centre of the
        // bottom row.
        Inventory inv = Bukkit.createInventory(holder, 36, plugin.getMessageUtil().colorize("&c&lEdit Category"));
        holder.setInventory(inv);

        // Fill with filler items
        fillEmpty(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Display category preview
        inv.setItem(4, createCategoryIcon(plugin, category));

        // Edit name
        inv.setItem(10, new ItemBuilder(Material.NAME_TAG)
                .name("&e&lRename Category")
                .lore("&7Current: &f" + plugin.getMessageUtil().stripColor(category.getName()), "&7Click to change")
                .build());

        // Edit icon
        inv.setItem(11, new ItemBuilder(Material.PAINTING)
                .name("&b&lChange Icon")
                .lore("&7Hold an item and click", "&7to set as new icon")
                .build());

        // Change slot/position
        inv.setItem(12, new ItemBuilder(Material.COMPASS)
                .name("&d&lChange Position")
                .lore("&7Current slot: &e" + category.getSlot(), "&7Click to open position selector",
                      "&7Then click where to move it", "&7or click another category to swap")
                .build());

        // Add item here
        inv.setItem(14, new ItemBuilder(Material.CHEST)
                .name("&a&lAdd Item")
                .lore("&7Hold an item and click", "&7to add to this category")
                .build());

        // Create subcategory
        inv.setItem(15, new ItemBuilder(Material.ENDER_CHEST)
                .name("&6&lCreate Subcategory")
                .lore("&7Click to create a", "&7new subcategory here")
                .build());

        // Delete category
        inv.setItem(16, new ItemBuilder(Material.BARRIER)
                .name("&c&lDelete Category")
                .lore("&7Click to delete", "&4WARNING: Deletes all items!")
                .build());

        // Back button
        inv.setItem(31, ItemBuilder.createBackButton(plugin.getConfigUtil().getBackMaterial()));

        return inv;
    }

    /**
     * Create position selector GUI for changing slot positions
     * Shows slots 0-44 with existing categories/items, player can click to move
     * Can only swap with other categories, not shop items
     */
    public static Inventory createPositionSelectGUI(SimpleShop plugin, Player player, Category categoryToMove, Category parentCategory) {
        // Picks a new slot for a category among its siblings, either in the main menu or inside a
        // parent category. Only slots 0–44 are shown, so siblings stored at 45 or higher do not
        // appear.
        String title = plugin.getMessageUtil().colorize("&e&lSelect Position");
        ShopInventoryHolder holder = new ShopInventoryHolder(GUIType.POSITION_SELECT);
        // No fillEmpty call here; the 45 content slots get "Empty Slot" panes and the bottom row
        // gets filler separately.
        Inventory inv = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inv);

        // Create empty slot indicator
        ItemStack emptySlot = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                .name("&a&lEmpty Slot")
                .lore("&7Click to move here")
                .build();

        // Fill first 45 slots with empty indicators
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {
            // One ItemStack instance is passed for all 45 content slots.
            inv.setItem(i, emptySlot);
        }

        // Display categories at their slots in the parent category (null for main shop)
        if (parentCategory == null) {
            // Main shop categories
            for (Category cat : plugin.getDataManager().getCategories().values()) {
                // A null parent means the main menu, so top-level categories are listed.
                if (cat.getSlot() >= 0 && cat.getSlot() < ITEMS_PER_PAGE) {
                    ItemStack icon;
                    // Compared by id rather than by object. categoryToMove must be non-null
                    // whenever at least one sibling lies in range, since getId is called on it.
                    if (cat.getId().equals(categoryToMove.getId())) {
                        // Highlight the category being moved
                        icon = new ItemBuilder(cat.getIcon())
                                .name("&e&l" + plugin.getMessageUtil().stripColor(cat.getName()) + " (Moving)")
                                .lore("&7This is the category you're moving", "&7Current slot: &e" + cat.getSlot())
                                .glow()
                                .build();
                    } else {
                        // Other categories - clicking will SWAP positions
                        icon = new ItemBuilder(cat.getIcon())
                                .name(plugin.getMessageUtil().colorize(cat.getName()))
                                .lore("&7Click to &eswap positions &7with this category", "&7Current slot: &e" + cat.getSlot())
                                .build();
                    }
                    // Each sibling icon replaces the green pane at its slot, so any pane left over
                    // marks a free position.
                    inv.setItem(cat.getSlot(), icon);
                }
            }
        } else {
            // Subcategories
            for (Category subcat : parentCategory.getSubcategories().values()) {
                if (subcat.getSlot() >= 0 && subcat.getSlot() < ITEMS_PER_PAGE) {
                    ItemStack icon;
                    // Same id match as in the main-menu branch; the moving entry glows and the
                    // others are labelled as swap targets.
                    if (subcat.getId().equals(categoryToMove.getId())) {
                        // Highlight the subcategory being moved
                        icon = new ItemBuilder(subcat.getIcon())
                                .name("&e&l" + plugin.getMessageUtil().stripColor(subcat.getName()) + " (Moving)")
                                .lore("&7This is the subcategory you're moving", "&7Current slot: &e" + subcat.getSlot())
                                .glow()
                                .build();
                    } else {
                        // Other subcategories - clicking will SWAP positions
                        icon = new ItemBuilder(subcat.getIcon())
                                .name(plugin.getMessageUtil().colorize(subcat.getName()))
                                .lore("&d[Subcategory]", "&7Click to &eswap positions &7with this", "&7Current slot: &e" + subcat.getSlot())
                                .build();
                    }
                    inv.setItem(subcat.getSlot(), icon);
                }
            }

            // Also show items in this category as occupied (non-clickable for swap)
            for (Map.Entry<Integer, ShopItem> entry : parentCategory.getItems().entrySet()) {
                // Items are drawn after subcategories, so an item at the same slot replaces a
                // subcategory icon, and its lore marks the slot as occupied.
                int itemSlot = entry.getKey();
                ShopItem item = entry.getValue();
                if (itemSlot >= 0 && itemSlot < ITEMS_PER_PAGE) {
                    ItemStack icon = new ItemBuilder(item.createItemStack())
                            .name(plugin.getMessageUtil().colorize(item.getDisplayName()))
                            .lore("&c[Item - Occupied]", "&7This slot has an item", "&7Current slot: &e" + itemSlot)
                            .build();
                    inv.setItem(itemSlot, icon);
                }
            }
        }

        // Bottom row - fill with filler
        Material filler = plugin.getConfigUtil().getFillerMaterial();
        // Same bottom-row filler as the sell screen, with the cancel barrier replacing slot 49.
        for (int i = ITEMS_PER_PAGE; i < SIZE; i++) {
            inv.setItem(i, ItemBuilder.createFiller(filler));
        }

        // Cancel button
        inv.setItem(49, new ItemBuilder(Material.BARRIER)
                .name("&c&lCancel")
                .lore("&7Cancel position change")
                .build());

        return inv;
    }

    /**
     * Fill empty slots with filler material
     */
    private static void fillEmpty(Inventory inv, Material filler) {
        // A null material leaves the inventory untouched, so the new inventory keeps its empty
        // slots.
        if (filler == null) return;

        ItemStack fillerItem = ItemBuilder.createFiller(filler);
        // Overwrites every slot, not only empty ones, so each caller runs this before placing any
        // icons.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, fillerItem);
        }
    }

    /**
     * Create category icon item
     */
    private static ItemStack createCategoryIcon(SimpleShop plugin, Category category) {
        // Non-admin variant, used by the main menu, the category editor preview, and nothing else
        // that needs admin lines.
        return createCategoryIcon(plugin, category, false);
    }

    /**
     * Lore order: colourised description lines, a blank line, the item count, the subcategory
     * count (only when there are subcategories), a blank line, the open prompt, and then the admin
     * lines if requested.
     */
    private static ItemStack createCategoryIcon(SimpleShop plugin, Category category, boolean adminMode) {
        ItemBuilder builder = new ItemBuilder(category.getIcon())
                .name(plugin.getMessageUtil().colorize(category.getName()));

        List<String> lore = new ArrayList<>();
        // Each line is passed through colorize before it is added to the list.
        for (String line : category.getDescription()) {
            lore.add(plugin.getMessageUtil().colorize(line));
        }

        lore.add("");
        lore.add(plugin.getMessageUtil().colorize("&7Items: &e" + category.getItemCount()));

        if (category.hasSubcategories()) {
            lore.add(plugin.getMessageUtil().colorize("&7Subcategories: &e" + category.getSubcategories().size()));
        }

        lore.add("");
        lore.add(plugin.getMessageUtil().colorize("&eClick to open!"));

        if (adminMode) {
            lore.add("");
            lore.add(plugin.getMessageUtil().colorize("&c[Admin] &7Shift+Right Click to edit"));
            // Shows the category's stored slot number, which is absolute across pages.
            lore.add(plugin.getMessageUtil().colorize("&c[Admin] &7Slot: " + category.getSlot()));
        }

        return builder.lore(lore).build();
    }

    /**
     * Create shop item icon
     */
    private static ItemStack createShopItemIcon(SimpleShop plugin, ShopItem item, int slot, boolean adminMode) {
        // Starts from the item's own stack. A name is applied only when one is set, so a null name
        // keeps whatever createItemStack produced.
        ItemStack baseItem = item.createItemStack();
        ItemBuilder builder = new ItemBuilder(baseItem);

        if (item.getName() != null) {
            builder.name(plugin.getMessageUtil().colorize(item.getName()));
        }

        List<String> lore = new ArrayList<>();
        // A null lore list is skipped, and the price lines still follow.
        if (item.getLore() != null) {
            for (String line : item.getLore()) {
                lore.add(plugin.getMessageUtil().colorize(line));
            }
        }

        lore.add("");
        lore.add(plugin.getMessageUtil().colorize("&7Buy: &e" + plugin.getConfigUtil().formatPrice(item.getBuyPrice())));
        // Unsellable items get a red notice in place of the sell price.
        if (item.isSellable()) {
            lore.add(plugin.getMessageUtil().colorize("&7Sell: &a" + plugin.getConfigUtil().formatPrice(item.getSellPrice())));
        } else {
            lore.add(plugin.getMessageUtil().colorize("&7Sell: &cNot sellable"));
        }
        lore.add("");
        lore.add(plugin.getMessageUtil().colorize("&eClick to buy!"));

        if (adminMode) {
            lore.add("");
            lore.add(plugin.getMessageUtil().colorize("&c[Admin] &7Shift+Click to edit"));
            // Shows the stored absolute slot passed in by the caller.
            lore.add(plugin.getMessageUtil().colorize("&c[Admin] &7Slot: " + slot));
        }

        return builder.lore(lore).build();
    }

    /**
     * Add bottom navigation row
     */
    private static void addBottomNavigation(Inventory inv, SimpleShop plugin, Player player,
            int currentPage, int totalPages, boolean showBack, boolean showNext, boolean showSell) {

        // Previous page (slot 45)
        if (currentPage > 1) {
            // Each button is gated independently. Previous appears only after page 1, close always
            // appears, and the info item appears only when there are two or more pages. Bottom-row
            // slots that nothing writes to keep the caller's filler.
            inv.setItem(SLOT_PREV_PAGE, ItemBuilder.createPreviousPageButton(
                    plugin.getConfigUtil().getPreviousPageMaterial(), currentPage, totalPages));
        }

        // Back button (slot 46)
        if (showBack) {
            // Back goes to slot 46 whenever showBack is true, with no page condition.
            inv.setItem(SLOT_BACK, ItemBuilder.createBackButton(plugin.getConfigUtil().getBackMaterial()));
        }

        // Sell button (slot 49)
        if (showSell && plugin.getConfigUtil().isSellEnabled() && player.hasPermission("simpleshop.sell")) {
            // Three conditions must all hold: the caller asks for it, selling is enabled in
            // config, and the player has the "simpleshop.sell" permission.
            inv.setItem(SLOT_SELL, new ItemBuilder(plugin.getConfigUtil().getSellAllMaterial())
                    .name("&a&lSell Items")
                    .lore("&7Click to open sell GUI")
                    .build());
        }

        // Close button (slot 52)
        inv.setItem(SLOT_CLOSE, ItemBuilder.createCloseButton(plugin.getConfigUtil().getCloseMaterial()));

        // Next page (slot 53)
        if (showNext) {
            // Callers compute showNext themselves; createCategoryGUI passes page < totalPages.
            inv.setItem(SLOT_NEXT_PAGE, ItemBuilder.createNextPageButton(
                    plugin.getConfigUtil().getNextPageMaterial(), currentPage, totalPages));
        }

        // Page info indicator (slot 47) - only shown when there is more than one page
        if (totalPages > 1) {
            // Example: page 2 of 3 shows "Page 2/3"; a single-page category shows no indicator.
            inv.setItem(SLOT_INFO, new ItemBuilder(plugin.getConfigUtil().getInfoMaterial())
                    .name("&7Page " + currentPage + "/" + totalPages)
                    .build());
        }
    }

    /**
     * Helper class to represent display items
     */
    private static class DisplayItem {
        /**
         * Holds either a category or an item with its slot; the constructor used decides which
         * field is null.
         */
        private final Category category;
        private final ShopItem item;
        private final int slot;

        /**
         * Category entries carry slot −1, so getSlot only has meaning for item entries.
         */
        public DisplayItem(Category category) {
            this.category = category;
            this.item = null;
            this.slot = -1; // Not used for category display items
        }

        public DisplayItem(ShopItem item, int slot) {
            this.category = null;
            this.item = item;
            this.slot = slot;
        }

        /**
         * A null category means this entry wraps an item.
         */
        public boolean isCategory() {
            return category != null;
        }

        public Category getCategory() {
            return category;
        }

        public ShopItem getItem() {
            return item;
        }

        public int getSlot() {
            return slot;
        }
    }
}
