/*
 * Handles the /shopadmin command for managing shop categories, their items and prices. onCommand
 * checks the admin permission, matches the lower-cased first argument and checks the argument
 * count, then hands off to one private handler per subcommand. Most handlers follow the same
 * order: look up the category through the plugin's data manager, parse slot or price text, change
 * the Category or ShopItem, call saveShopData, and then reply. Player senders usually get a
 * templated message and an entry in the transaction logger, while console senders get a direct
 * text reply. All shop state lives in the data manager, so changes made here are what the shop GUI
 * and the undo command see.
 */
package com.quavanex.shop.commands;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopItem;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Admin command handler for SimpleShop
 */
public class ShopAdminCommand implements CommandExecutor {

    /**
     * Gives access to every service this class uses: the data manager, messages, the GUI manager,
     * the transaction logger and config formatting.
     */
    private final SimpleShop plugin;
    private TabCompleter tabCompleter;

    public ShopAdminCommand(SimpleShop plugin) {
        this.plugin = plugin;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any argument handling, so players without it do not
        // even get the help text.
        if (!sender.hasPermission("simpleshop.admin")) {
            plugin.getMessageUtil().sendNoPermission(sender);
            return true;
        }

        // With no arguments, the help text is sent instead of an error.
        if (args.length == 0) {
            plugin.getMessageUtil().sendAdminHelp(sender);
            return true;
        }

        // Only the subcommand is lower-cased; category names and other arguments are passed on
        // exactly as typed.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "help":
                plugin.getMessageUtil().sendAdminHelp(sender);
                break;

            case "undo":
                undoLastChange(sender);
                break;

            // Each usage check only enforces a minimum count, so extra words are ignored. For
            // example, "/shopadmin create tools extra" creates "tools".
            case "create":
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin create <name>");
                    return true;
                }
                createCategory(sender, args[1]);
                break;

            case "delete":
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin delete <category>");
                    return true;
                }
                deleteCategory(sender, args[1]);
                break;

            // The player check comes before the argument check because addItem reads the sender's
            // main-hand item.
            case "additem":
                if (!(sender instanceof Player)) {
                    plugin.getMessageUtil().sendPlayerOnly(sender);
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin additem <category>");
                    return true;
                }
                addItem((Player) sender, args[1]);
                break;

            case "removeitem":
                if (args.length < 3) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin removeitem <category> <slot>");
                    return true;
                }
                removeItem(sender, args[1], args[2]);
                break;

            // setprice and setsellprice share one handler; the boolean picks which price field is
            // written.
            case "setprice":
                if (args.length < 4) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin setprice <category> <slot> <price>");
                    return true;
                }
                setPrice(sender, args[1], args[2], args[3], true);
                break;

            case "setsellprice":
                if (args.length < 4) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin setsellprice <category> <slot> <price>");
                    return true;
                }
                setPrice(sender, args[1], args[2], args[3], false);
                break;

            // The new name is built from every argument after the category, so display names can
            // contain spaces. For example, "rename tools Fancy Tools" sets "Fancy Tools".
            case "rename":
                if (args.length < 3) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin rename <category> <newname>");
                    return true;
                }
                renameCategory(sender, args[1], combineArgs(args, 2));
                break;

            case "seticon":
                // seticon also needs a player, because the icon is taken from the held item's
                // material.
                if (!(sender instanceof Player)) {
                    plugin.getMessageUtil().sendPlayerOnly(sender);
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin seticon <category>");
                    return true;
                }
                setIcon((Player) sender, args[1]);
                break;

            case "move":
                if (args.length < 4) {
                    plugin.getMessageUtil()
                            .sendDirect(sender, "&cUsage: /shopadmin move <fromCategory> <slot> <toCategory>");
                    return true;
                }
                moveItem(sender, args[1], args[2], args[3]);
                break;

            // list takes no arguments and ignores any that are given.
            case "list":
                listCategories(sender);
                break;

            case "info":
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin info <category>");
                    return true;
                }
                showCategoryInfo(sender, args[1]);
                break;

            // The long and short spellings fall through to the same case.
            case "createsubcategory":
            case "createsub":
                if (args.length < 3) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin createsub <parent> <name>");
                    return true;
                }
                createSubcategory(sender, args[1], args[2]);
                break;

            // addpage changes no data; it only prints page information and how-to text.
            case "addpage":
                if (args.length < 2) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin addpage <category>");
                    plugin.getMessageUtil()
                            .sendDirect(sender, "&7Adds space for more items by shifting existing items.");
                    return true;
                }
                addPage(sender, args[1]);
                break;

            // The 0-44 range shown in the usage text is enforced later, inside setCategorySlot.
            case "setslot":
                if (args.length < 3) {
                    plugin.getMessageUtil().sendDirect(sender, "&cUsage: /shopadmin setslot <category> <slot>");
                    plugin.getMessageUtil().sendDirect(sender, "&7Sets the display slot for a category (0-44).");
                    return true;
                }
                setCategorySlot(sender, args[1], args[2]);
                break;

            // An unknown subcommand shows the help text rather than an error.
            default:
                plugin.getMessageUtil().sendAdminHelp(sender);
                break;
        }

        // Returning true on every path stops Bukkit from also printing the command's registered
        // usage string; this class sends its own usage messages.
        return true;
    }

    /**
     * Creates a top-level category. The raw name becomes the id, and "&f" plus the name becomes
     * the display name. The category gets a chest icon and the first free GUI slot, and is added
     * to the data manager before being saved.
     */
    private void createCategory(CommandSender sender, String name) {
        // Duplicate names are rejected up front, so an existing category is never replaced.
        if (plugin.getDataManager().categoryExists(name)) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + name + "' already exists!");
            return;
        }

        Category category = new Category(name);
        category.setName("&f" + name);
        category.setIcon(Material.CHEST);

        // Find next available slot
        int slot = findNextAvailableSlot();
        // The slot is chosen before the new category is added, so its own default slot does not
        // count as used.
        category.setSlot(slot);

        plugin.getDataManager().addCategory(category);
        plugin.getDataManager().saveShopData();

        // Only players get the templated message and an audit log entry; console senders get a
        // plain reply that includes the chosen slot.
        if (sender instanceof Player) {
            plugin.getMessageUtil().sendCategoryCreated((Player) sender, name);
            plugin.getTransactionLogger().logAdminAction((Player) sender, "Created category: " + name);
        } else {
            plugin.getMessageUtil().sendDirect(sender, "&aCategory '" + name + "' created at slot " + slot + "!");
        }
    }

    /**
     * Find the next available category slot in the shop GUI (0-44)
     */
    private int findNextAvailableSlot() {
        // Only the slots of top-level categories from getCategories() are collected; subcategory
        // slots are not counted.
        Set<Integer> usedSlots = new HashSet<>();
        for (Category cat : plugin.getDataManager().getCategories().values()) {
            usedSlots.add(cat.getSlot());
        }

        // Find first unused slot from 0 to 44
        for (int i = 0; i < 45; i++) {
            // Returns the lowest free slot. For example, used slots {0, 1, 3} give 2.
            if (!usedSlots.contains(i)) {
                return i;
            }
        }

        // All slots used, return 0 as fallback (will overlap)
        return 0;
    }

    /**
     * Removes a top-level category by name and saves at once. A missing name stops the method
     * before anything changes.
     */
    private void deleteCategory(CommandSender sender, String name) {
        Category category = plugin.getDataManager().getCategory(name);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + name + "' not found!");
            return;
        }

        plugin.getDataManager().removeCategory(name);
        plugin.getDataManager().saveShopData();

        if (sender instanceof Player) {
            plugin.getMessageUtil().sendCategoryDeleted((Player) sender, name);
            plugin.getTransactionLogger().logAdminAction((Player) sender, "Deleted category: " + name);
        } else {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + name + "' deleted!");
        }
    }

    /**
     * Adds the held item to a category through two chat prompts, one for the buy price and one for
     * the sell price. The category and held item are checked before the first prompt, so no prompt
     * appears for bad input.
     */
    private void addItem(Player player, String categoryName) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(player, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        ItemStack held = player.getInventory().getItemInMainHand();
        // Air counts as an empty hand, as does a null stack.
        if (held == null || held.getType().isAir()) {
            plugin.getMessageUtil().send(player, "error.item-in-hand-required");
            return;
        }

        plugin.getMessageUtil().sendDirect(player, "&eEnter the buy price for this item:");

        // The stack is cloned now, so the stored item matches what was held when the command ran,
        // even if the player changes items before typing the prices.
        ItemStack itemToAdd = held.clone();
        // The callback runs later, when the player next sends chat input. It uses the Category
        // object found above rather than looking it up again by name.
        plugin.getGUIManager().awaitChatInput(player, (p, input) -> {
            try {
                double buyPrice = Double.parseDouble(input);
                // A negative buy price is rejected and the flow ends, so the sell-price prompt
                // never appears.
                if (buyPrice < 0) {
                    plugin.getMessageUtil().send(p, "error.negative-number");
                    return;
                }

                plugin.getMessageUtil().sendDirect(p, "&eNow enter the sell price (or 'none' if not sellable):");

                // The second prompt is only registered after a valid buy price. The outer
                // try/catch does not cover this callback, because it runs later; it has its own
                // parse handling.
                plugin.getGUIManager().awaitChatInput(p, (p2, input2) -> {
                    // -1 means the item cannot be sold; typing "none" in any letter case keeps
                    // this value.
                    double sellPrice = -1;
                    if (!input2.equalsIgnoreCase("none")) {
                        try {
                            sellPrice = Double.parseDouble(input2);
                        } catch (NumberFormatException e) {
                            plugin.getMessageUtil().send(p2, "error.invalid-number");
                            return;
                        }
                    }

                    ShopItem shopItem = new ShopItem(itemToAdd, buyPrice, sellPrice);
                    // The slot is taken when the sell price arrives, not when the command was
                    // typed.
                    int slot = category.getNextAvailableSlot();
                    category.addItem(slot, shopItem);
                    plugin.getDataManager().saveShopData();

                    plugin.getMessageUtil().sendItemAdded(p2, shopItem.getDisplayName());
                    plugin.getTransactionLogger().logAdminAction(p2,
                            "Added item " + shopItem.getDisplayName() + " to " + categoryName + " at slot " + slot);
                });
            } catch (NumberFormatException e) {
                // This catch only handles a buy price that is not a number; the player must then
                // run the command again.
                plugin.getMessageUtil().send(p, "error.invalid-number");
            }
        });
    }

    /**
     * Removes the item at a numeric slot in a category. It checks the category, then the number,
     * then that the slot holds an item, before changing anything.
     */
    private void removeItem(CommandSender sender, String categoryName, String slotStr) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(slotStr);
        } catch (NumberFormatException e) {
            plugin.getMessageUtil().send(sender, "error.invalid-number");
            return;
        }

        ShopItem item = category.getItem(slot);
        if (item == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cNo item at slot " + slot + "!");
            return;
        }

        // The display name is read before removal, because the item can no longer be looked up by
        // slot afterwards.
        String itemName = item.getDisplayName();
        category.removeItem(slot);
        plugin.getDataManager().saveShopData();

        if (sender instanceof Player) {
            plugin.getMessageUtil().sendItemRemoved((Player) sender, itemName);
            plugin.getTransactionLogger().logAdminAction((Player) sender, "Removed item " + itemName + " from " + categoryName);
        } else {
            plugin.getMessageUtil().sendDirect(sender, "&cRemoved item '" + itemName + "' from " + categoryName);
        }
    }

    /**
     * Sets either the buy or the sell price of the item at a slot, depending on isBuyPrice.
     * Validation order: category, slot number, item presence, then the price text.
     */
    private void setPrice(CommandSender sender, String categoryName, String slotStr, String priceStr, boolean isBuyPrice) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(slotStr);
        } catch (NumberFormatException e) {
            plugin.getMessageUtil().send(sender, "error.invalid-number");
            return;
        }

        ShopItem item = category.getItem(slot);
        if (item == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cNo item at slot " + slot + "!");
            return;
        }

        double price;
        // "none" and "-1" both mean "no price" and store -1.
        if (priceStr.equalsIgnoreCase("none") || priceStr.equalsIgnoreCase("-1")) {
            price = -1;
        } else {
            try {
                price = Double.parseDouble(priceStr);
                // Numeric text equal to -1 is allowed through, for example "-1.0". Other negatives
                // such as "-2" or "-0.5" are rejected.
                if (price < 0 && price != -1) {
                    plugin.getMessageUtil().send(sender, "error.negative-number");
                    return;
                }
            } catch (NumberFormatException e) {
                plugin.getMessageUtil().send(sender, "error.invalid-number");
                return;
            }
        }

        if (isBuyPrice) {
            item.setBuyPrice(price);
        } else {
            item.setSellPrice(price);
        }
        plugin.getDataManager().saveShopData();

        // Only player senders get a confirmation and a log entry; console senders get no reply on
        // success.
        if (sender instanceof Player) {
            plugin.getMessageUtil().sendPriceUpdated((Player) sender, price);
            plugin.getTransactionLogger().logAdminAction((Player) sender,
                    (isBuyPrice ? "Set buy price" : "Set sell price") + " of " + item.getDisplayName() + " to " + price);
        }
    }

    /**
     * Changes only the category's display name via setName; the id passed to the Category
     * constructor is not touched here.
     */
    private void renameCategory(CommandSender sender, String categoryName, String newName) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        category.setName(newName);
        plugin.getDataManager().saveShopData();

        plugin.getMessageUtil().sendDirect(sender, "&aCategory renamed to '" + newName + "'!");
        if (sender instanceof Player) {
            plugin.getTransactionLogger().logAdminAction((Player) sender, "Renamed category " + categoryName + " to " + newName);
        }
    }

    /**
     * Sets the category icon to the held item's material. Only the Material is stored, so names
     * and other item data on the held stack are not used.
     */
    private void setIcon(Player player, String categoryName) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(player, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType().isAir()) {
            plugin.getMessageUtil().send(player, "error.item-in-hand-required");
            return;
        }

        category.setIcon(held.getType());
        plugin.getDataManager().saveShopData();
        plugin.getMessageUtil().sendDirect(player, "&aIcon set to " + held.getType().name() + "!");
        plugin.getTransactionLogger().logAdminAction(player, "Set icon of " + categoryName + " to " + held.getType().name());
    }

    /**
     * Parses the slot, then leaves the checks on both category names and the slot to the data
     * manager's moveItem, which returns false on failure.
     */
    private void moveItem(CommandSender sender, String fromCategory, String slotStr, String toCategory) {
        int slot;
        try {
            slot = Integer.parseInt(slotStr);
        } catch (NumberFormatException e) {
            plugin.getMessageUtil().send(sender, "error.invalid-number");
            return;
        }

        if (plugin.getDataManager().moveItem(fromCategory, slot, toCategory)) {
            // Data is saved only when the move succeeded.
            plugin.getDataManager().saveShopData();
            plugin.getMessageUtil().sendDirect(sender, "&aItem moved successfully!");
            if (sender instanceof Player) {
                plugin.getTransactionLogger().logAdminAction((Player) sender,
                        "Moved item from " + fromCategory + " slot " + slot + " to " + toCategory);
            }
        } else {
            plugin.getMessageUtil().sendDirect(sender, "&cFailed to move item. Check category names and slot.");
        }
    }

    /**
     * Lists every category name known to the data manager, with item count, page count and GUI
     * slot.
     */
    private void listCategories(CommandSender sender) {
        plugin.getMessageUtil().sendDirect(sender, "&6=== Categories ===");
        for (String name : plugin.getDataManager().getCategoryNames()) {
            Category cat = plugin.getDataManager().getCategory(name);
            // Names whose lookup returns null are skipped instead of causing an error.
            if (cat != null) {
                int itemCount = cat.getItemCount();
                // Pages are 45 items each, rounded up. For example, 46 items give 2 pages and 0
                // items give 0, which is shown as 1.
                int pages = (int) Math.ceil(itemCount / 45.0);
                plugin.getMessageUtil().sendDirectRaw(sender,
                        "&e- " + name + " &7(" + itemCount + " items, " + Math.max(1, pages) + " pages, slot "
                                + cat.getSlot() + ")");
            }
        }
    }

    /**
     * Prints a category's id, icon, slot, counts and each item with its formatted buy and sell
     * prices.
     */
    private void showCategoryInfo(CommandSender sender, String categoryName) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        int itemCount = category.getItemCount();
        int pages = (int) Math.ceil(itemCount / 45.0);

        plugin.getMessageUtil().sendDirectRaw(sender, "&6=== Category: " + category.getName() + " &6===");
        plugin.getMessageUtil().sendDirectRaw(sender, "&7ID: &f" + category.getId());
        plugin.getMessageUtil().sendDirectRaw(sender, "&7Icon: &f" + category.getIcon().name());
        plugin.getMessageUtil().sendDirectRaw(sender, "&7Slot: &f" + category.getSlot());
        plugin.getMessageUtil().sendDirectRaw(sender, "&7Items: &f" + itemCount);
        plugin.getMessageUtil().sendDirectRaw(sender, "&7Pages: &f" + Math.max(1, pages));
        plugin.getMessageUtil().sendDirectRaw(sender, "&7Subcategories: &f" + category.getSubcategories().size());

        if (!category.getItems().isEmpty()) {
            plugin.getMessageUtil().sendDirectRaw(sender, "&7Items:");
            category.getItems().forEach((slot, item) -> {
                // Items that cannot be sold show "N/A" in place of a formatted sell price.
                plugin.getMessageUtil().sendDirectRaw(sender, "  &e[" + slot + "] &f" + item.getDisplayName()
                        + " &7- Buy: " + plugin.getConfigUtil().formatPrice(item.getBuyPrice())
                        + ", Sell: " + (item.isSellable() ? plugin.getConfigUtil().formatPrice(item.getSellPrice()) : "N/A"));
            });
        }
    }

    /**
     * Creates a subcategory under an existing parent. The name is checked for duplicates only
     * among that parent's subcategories.
     */
    private void createSubcategory(CommandSender sender, String parentName, String name) {
        Category parent = plugin.getDataManager().getCategory(parentName);
        if (parent == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cParent category '" + parentName + "' not found!");
            return;
        }

        if (parent.getSubcategory(name) != null) {
            plugin.getMessageUtil().sendDirect(sender, "&cSubcategory '" + name + "' already exists!");
            return;
        }

        Category subcategory = new Category(name);
        subcategory.setName("&f" + name);
        subcategory.setIcon(Material.CHEST);
        // The slot comes from the parent's getNextAvailableSlot, the same call addItem uses when
        // placing items in a category.
        subcategory.setSlot(parent.getNextAvailableSlot());

        parent.addSubcategory(subcategory);
        plugin.getDataManager().saveShopData();

        plugin.getMessageUtil().sendDirect(sender, "&aSubcategory '" + name + "' created under '" + parentName + "'!");
        if (sender instanceof Player) {
            plugin.getTransactionLogger().logAdminAction((Player) sender,
                    "Created subcategory " + name + " under " + parentName);
        }
    }

    /**
     * Show page info for a category (just informs about auto-pagination).
     * Pages are created automatically, 45 items per page.
     */
    private void addPage(CommandSender sender, String categoryName) {
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        int currentItems = category.getItemCount();
        int currentPages = (int) Math.ceil(currentItems / 45.0);
        // An empty category still counts as one page, matching listCategories and
        // showCategoryInfo.
        if (currentPages == 0)
            currentPages = 1;

        plugin.getMessageUtil().sendDirect(sender, "&6=== Page Info for " + category.getName() + " &6===");
        plugin.getMessageUtil().sendDirect(sender, "&7Current items: &e" + currentItems);
        plugin.getMessageUtil().sendDirect(sender, "&7Current pages: &e" + currentPages);
        plugin.getMessageUtil().sendDirect(sender, "&7Max items per page: &e45");
        plugin.getMessageUtil().sendDirect(sender, "");
        plugin.getMessageUtil().sendDirect(sender, "&aPages are created automatically when you add more items!");
        plugin.getMessageUtil().sendDirect(sender, "&7To add items:");
        plugin.getMessageUtil().sendDirect(sender, "&e  1. &7Hold the item in your hand");
        plugin.getMessageUtil().sendDirect(sender, "&e  2. &7Use &f/shopadmin additem " + categoryName);
        plugin.getMessageUtil().sendDirect(sender, "&e  OR");
        plugin.getMessageUtil().sendDirect(sender, "&e  1. &7Enable admin mode: &f/shop admin");
        plugin.getMessageUtil().sendDirect(sender, "&e  2. &7Open the shop and navigate to the category");
        plugin.getMessageUtil().sendDirect(sender, "&e  3. &7Shift+Click the category to edit");
        plugin.getMessageUtil().sendDirect(sender, "&e  4. &7Click 'Add Item' while holding the item");

        // Even this read-only action gets an audit log entry for player senders.
        if (sender instanceof Player) {
            plugin.getTransactionLogger().logAdminAction((Player) sender, "Checked page info for " + categoryName);
        }
    }

    /**
     * Set the slot position of a category in the shop GUI
     */
    private void setCategorySlot(CommandSender sender, String categoryName, String slotStr) {
        // Moves a top-level category to a given GUI slot. It validates the name, the number and
        // the 0-44 range first.
        Category category = plugin.getDataManager().getCategory(categoryName);
        if (category == null) {
            plugin.getMessageUtil().sendDirect(sender, "&cCategory '" + categoryName + "' not found!");
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(slotStr);
        } catch (NumberFormatException e) {
            plugin.getMessageUtil().send(sender, "error.invalid-number");
            return;
        }

        // The 0-44 range matches the 45 slots that findNextAvailableSlot searches.
        if (slot < 0 || slot > 44) {
            plugin.getMessageUtil().sendDirect(sender, "&cSlot must be between 0 and 44!");
            return;
        }

        // Check if another category is already using this slot
        for (Category cat : plugin.getDataManager().getCategories().values()) {
            // A clash only produces a warning and does not stop the change. The loop does not
            // break, so every other category already in that slot is named. The category itself is
            // skipped by comparing ids.
            if (cat.getSlot() == slot && !cat.getId().equals(category.getId())) {
                plugin.getMessageUtil().sendDirect(sender,
                        "&eWarning: Slot " + slot + " is already used by " + cat.getName() + ". They will overlap!");
            }
        }

        // The old slot is read before setSlot, so the reply and log can show both values.
        int oldSlot = category.getSlot();
        category.setSlot(slot);
        plugin.getDataManager().saveShopData();

        plugin.getMessageUtil().sendDirect(sender,
                "&aCategory slot changed from " + oldSlot + " to " + slot + "!");

        if (sender instanceof Player) {
            plugin.getTransactionLogger().logAdminAction((Player) sender,
                    "Changed " + categoryName + " slot from " + oldSlot + " to " + slot);
        }
    }

    /**
     * Undo the last change made to the shop
     */
    private void undoLastChange(CommandSender sender) {
        // Undo is only tried when the data manager reports a saved undo state.
        if (!plugin.getDataManager().hasUndoState()) {
            plugin.getMessageUtil().sendDirect(sender, "&cNo changes to undo!");
            plugin.getMessageUtil().sendDirect(sender, "&7Undo is only available immediately after making a change.");
            return;
        }

        // The description is fetched before undo() runs, so the reply and log name the change
        // being reverted.
        String description = plugin.getDataManager().getLastUndoDescription();

        // A false result from undo() gets its own failure reply, and nothing is logged.
        if (plugin.getDataManager().undo()) {
            plugin.getMessageUtil().sendDirect(sender, "&aSuccessfully undid last change!");
            plugin.getMessageUtil().sendDirect(sender, "&7Reverted: &e" + description);

            if (sender instanceof Player) {
                plugin.getTransactionLogger().logAdminAction((Player) sender, "Undid change: " + description);
            }
        } else {
            plugin.getMessageUtil().sendDirect(sender, "&cFailed to undo! The backup may be corrupted.");
        }
    }

    /**
     * Joins args[startIndex..] with single spaces. For example, ["rename", "tools", "Fancy",
     * "Tools"] from index 2 gives "Fancy Tools"; a start index at or past the end gives an empty
     * string.
     */
    private String combineArgs(String[] args, int startIndex) {
        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < args.length; i++) {
            // The separator goes before every word except the first, so the result has no leading
            // or trailing space.
            if (i > startIndex)
                sb.append(" ");
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
