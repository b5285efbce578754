package com.quavanex.shop.data;

import com.quavanex.shop.SimpleShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles shop transactions and operations
 */
public class ShopManager {

    /**
     * Both maps live only in memory and are keyed by player UUID, so cooldowns and stats start
     * empty whenever this manager is created.
     */
    private final SimpleShop plugin;
    private final Map<UUID, Long> transactionCooldowns;
    private final Map<UUID, PlayerStats> playerStats;

    public ShopManager(SimpleShop plugin) {
        this.plugin = plugin;
        this.transactionCooldowns = new HashMap<>();
        this.playerStats = new HashMap<>();
    }

    /**
     * Process a purchase transaction
     * @param player The buying player
     * @param shopItem The item to buy
     * @param quantity Number of items
     * @return TransactionResult indicating success/failure and details
     */
    public TransactionResult processPurchase(Player player, ShopItem shopItem, int quantity) {
        // Check cooldown
        if (!checkCooldown(player)) {
            // Failed attempts never call updateCooldown, so only a completed transaction starts a
            // new cooldown window.
            return new TransactionResult(false, TransactionResult.Type.COOLDOWN, 0, 0);
        }

        // Affordability is checked against the full request even though fewer items may be
        // delivered and charged. For example, 2.5 per item times 64 gives 160.0.
        double totalPrice = shopItem.getBuyPrice() * quantity;

        // Check if player can afford
        if (!plugin.getVaultHook().has(player, totalPrice)) {
            // Reports the shortfall. For example, a price of 160.0 against a balance of 100.0
            // gives 60.0.
            double balance = plugin.getVaultHook().getBalance(player);
            return new TransactionResult(false, TransactionResult.Type.INSUFFICIENT_FUNDS,
                0, totalPrice - balance);
        }

        // Create item to give
        ItemStack item = shopItem.createItemStack(quantity);
        // Items are handed over in chunks of at most one stack, so addItem only receives stacks of
        // a valid size.
        int maxStack = item.getMaxStackSize();

        // Give items stack by stack until the inventory is full
        int added = 0;
        int remaining = quantity;

        // Example: 100 are requested with a stack size of 64, giving chunks of 64 and then 36. If
        // 10 of the 36 do not fit, added ends at 90 and the loop stops.
        while (remaining > 0) {
            int toAdd = Math.min(remaining, maxStack);
            ItemStack toGive = shopItem.createItemStack(toAdd);

            // Try to add to inventory
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(toGive);

            if (overflow.isEmpty()) {
                // All items added successfully
                added += toAdd;
                remaining -= toAdd;
            } else {
                // Some items couldn't be added
                int notAdded = overflow.values().stream()
                    .mapToInt(ItemStack::getAmount)
                    .sum();
                added += (toAdd - notAdded);
                remaining = notAdded;
                break;
            }
        }

        // Nothing was delivered, so nothing is charged.
        if (added == 0) {
            return new TransactionResult(false, TransactionResult.Type.INVENTORY_FULL, 0, 0);
        }

        // Calculate actual cost based on items added
        double actualPrice = shopItem.getBuyPrice() * added;

        // Process payment
        if (!plugin.getVaultHook().withdraw(player, actualPrice)) {
            // Rollback inventory changes
            player.getInventory().removeItem(shopItem.createItemStack(added));
            // Items are given before payment, so a failed withdrawal takes back the delivered
            // amount before the error is reported.
            return new TransactionResult(false, TransactionResult.Type.ECONOMY_ERROR, 0, 0);
        }

        // Update cooldown
        updateCooldown(player);

        // Update player stats
        updatePurchaseStats(player, actualPrice);

        // Log transaction
        plugin.getTransactionLogger().logPurchase(player, shopItem, added, actualPrice);

        // This is still a success, but some items were not delivered. The result carries the
        // delivered count and the price actually charged.
        if (added < quantity) {
            // Partial purchase due to inventory space
            return new TransactionResult(true, TransactionResult.Type.PARTIAL_SUCCESS,
                added, actualPrice);
        }

        return new TransactionResult(true, TransactionResult.Type.SUCCESS, added, actualPrice);
    }

    /**
     * Process a sale transaction
     * @param player The selling player
     * @param shopItem The item to sell
     * @param itemToSell Items to remove from inventory
     * @return TransactionResult indicating success/failure and details
     */
    public TransactionResult processSale(Player player, ShopItem shopItem, ItemStack itemToSell) {
        // Check cooldown
        if (!checkCooldown(player)) {
            // Cooldown is checked before sellability, so a player on cooldown gets COOLDOWN even
            // for an unsellable item.
            return new TransactionResult(false, TransactionResult.Type.COOLDOWN, 0, 0);
        }

        // Check if item is sellable
        if (!shopItem.isSellable()) {
            return new TransactionResult(false, TransactionResult.Type.NOT_SELLABLE, 0, 0);
        }

        // Earnings use the stack's own amount; for example, 32 items at 0.75 earn 24.0. The items
        // leave the inventory before any money is paid.
        int quantity = itemToSell.getAmount();
        double totalEarnings = shopItem.getSellPrice() * quantity;

        // Remove items from player
        player.getInventory().removeItem(itemToSell);

        // Give money
        if (!plugin.getVaultHook().deposit(player, totalEarnings)) {
            // Rollback - give items back
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(itemToSell);
            // Anything that no longer fits on the way back is dropped at the player's feet, so
            // returning the items loses none of them.
            if (!overflow.isEmpty()) {
                // Drop items at player location
                for (ItemStack overflowItem : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), overflowItem);
                }
            }
            return new TransactionResult(false, TransactionResult.Type.ECONOMY_ERROR, 0, 0);
        }

        // Update cooldown
        updateCooldown(player);

        // Update player stats
        updateSaleStats(player, totalEarnings);

        // Log transaction
        plugin.getTransactionLogger().logSale(player, shopItem, quantity, totalEarnings);

        return new TransactionResult(true, TransactionResult.Type.SUCCESS, quantity, totalEarnings);
    }

    /**
     * Process sell all - sell all sellable items from the given list
     * @param player The selling player
     * @param items List of items to sell
     * @return SellAllResult with details
     */
    public SellAllResult processSellAll(Player player, List<ItemStack> items) {
        // Each entry in soldMatches lines up by index with result.soldItems. The logging loop
        // depends on both lists growing together.
        SellAllResult result = new SellAllResult();
        List<ShopItem> soldMatches = new ArrayList<>();

        plugin.debug("Processing sell for " + player.getName() + " with " + items.size() + " item stacks");

        for (ItemStack item : items) {
            // Null and air slots are skipped, so they are neither sold nor returned.
            if (item == null || item.getType().isAir()) continue;

            plugin.debug("Checking item: " + item.getType().name() + " x" + item.getAmount());

            // Find matching shop item
            List<DataManager.ShopItemMatch> matches = plugin.getDataManager().findMatchingItems(item);

            plugin.debug("Found " + matches.size() + " matches");

            if (matches.isEmpty()) {
                // Item not in shop - it is returned to the player below
                plugin.debug("No matches found - adding to unsellable");
                result.addUnsellable(item);
                continue;
            }

            // Find the best matching sellable item
            ShopItem bestMatch = null;
            // Among the sellable matches, the highest sell price wins. When prices are equal, the
            // first match found is kept.
            for (DataManager.ShopItemMatch match : matches) {
                plugin.debug("Match in category " + match.category.getName() + " - sellable: " + match.item.isSellable() + " price: " + match.item.getSellPrice());
                if (match.item.isSellable()) {
                    if (bestMatch == null || match.item.getSellPrice() > bestMatch.getSellPrice()) {
                        bestMatch = match.item;
                    }
                }
            }

            if (bestMatch == null || !bestMatch.isSellable()) {
                plugin.debug("No sellable match found");
                result.addUnsellable(item);
                continue;
            }

            // Calculate earnings
            double earnings = bestMatch.getSellPrice() * item.getAmount();
            plugin.debug("Selling " + item.getAmount() + "x for " + earnings);

            // addSold stores a clone, so later changes to the caller's stack do not alter what is
            // recorded as sold.
            result.addSold(item, earnings);
            soldMatches.add(bestMatch);
        }

        // Deposit total
        if (result.getTotalEarnings() > 0) {
            plugin.debug("Depositing total: " + result.getTotalEarnings());
            // All sold stacks are paid in a single deposit, so on success the stats count the
            // whole sell-all as one transaction.
            boolean deposited = plugin.getVaultHook().deposit(player, result.getTotalEarnings());
            plugin.debug("Deposit result: " + deposited);

            if (deposited) {
                // Update stats
                updateSaleStats(player, result.getTotalEarnings());
            } else {
                // Not paid: nothing is sold, the items are returned below
                result.unsellableItems.addAll(result.soldItems);
                result.soldItems.clear();
                result.totalEarnings = 0;
            }
        }

        // Log transactions
        for (int i = 0; i < result.getSoldItems().size(); i++) {
            int amount = result.getSoldItems().get(i).getAmount();
            // Each log entry recomputes its own earnings; for example, 16 items at 1.25 log 20.0.
            plugin.getTransactionLogger().logSale(player, soldMatches.get(i), amount, soldMatches.get(i).getSellPrice() * amount);
        }

        // Return unsellable items
        for (ItemStack unsellable : result.getUnsellableItems()) {
            // Stacks that do not fit are dropped at the player's location and also recorded as
            // dropped, so the caller can report them.
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(unsellable);
            if (!overflow.isEmpty()) {
                for (ItemStack overflowItem : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), overflowItem);
                    result.addDropped(overflowItem);
                }
            }
        }

        return result;
    }

    /**
     * Refund money to player
     * @param player Player to refund
     * @param amount Amount to refund
     * @return true if successful
     */
    public boolean refund(Player player, double amount) {
        // Zero or negative amounts succeed without contacting the economy and without a log entry.
        if (amount <= 0) return true;

        boolean success = plugin.getVaultHook().refund(player, amount);

        if (success) {
            plugin.getTransactionLogger().logRefund(player, amount);
        }

        return success;
    }

    /**
     * Check if player is on cooldown
     * @param player Player to check
     * @return true if player can transact
     */
    private boolean checkCooldown(Player player) {
        // Cooldowns apply unless the config turns them off. The defaults are enabled and 500 ms.
        if (!plugin.getConfig().getBoolean("transactions.cooldown-enabled", true)) {
            return true;
        }

        // Check bypass permission
        if (player.hasPermission("simpleshop.bypass.cooldown")) {
            return true;
        }

        long cooldownMs = plugin.getConfig().getLong("transactions.cooldown-ms", 500);
        Long lastTransaction = transactionCooldowns.get(player.getUniqueId());

        if (lastTransaction == null) {
            return true;
        }

        // The boundary is inclusive. With a 500 ms cooldown and a last transaction at 1000, a call
        // at 1499 is refused and a call at 1500 is allowed.
        return System.currentTimeMillis() - lastTransaction >= cooldownMs;
    }

    /**
     * Update player's transaction cooldown
     * @param player Player to update
     */
    private void updateCooldown(Player player) {
        transactionCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Update player purchase statistics
     * @param player Player to update
     * @param amount Amount spent
     */
    private void updatePurchaseStats(Player player, double amount) {
        // Spending and earning share a single transactionCount per player.
        PlayerStats stats = playerStats.computeIfAbsent(player.getUniqueId(), k -> new PlayerStats());
        stats.totalSpent += amount;
        stats.transactionCount++;
    }

    /**
     * Update player sale statistics
     * @param player Player to update
     * @param amount Amount earned
     */
    private void updateSaleStats(Player player, double amount) {
        PlayerStats stats = playerStats.computeIfAbsent(player.getUniqueId(), k -> new PlayerStats());
        stats.totalEarned += amount;
        stats.transactionCount++;
    }

    /**
     * Get player statistics
     * @param playerId Player UUID
     * @return PlayerStats, or empty stats if none recorded
     */
    public PlayerStats getPlayerStats(UUID playerId) {
        // A player with no record gets a fresh PlayerStats that is not stored, so changes made to
        // it are lost.
        return playerStats.getOrDefault(playerId, new PlayerStats());
    }

    /**
     * Transaction result class
     */
    public static class TransactionResult {
        /**
         * On INSUFFICIENT_FUNDS, amount holds the shortfall; on success it holds the money moved.
         * On success, quantity is the number of items delivered or sold. On every other failure
         * both are 0.
         */
        private final boolean success;
        private final Type type;
        private final int quantity;
        private final double amount;

        public enum Type {
            SUCCESS,
            PARTIAL_SUCCESS,
            INSUFFICIENT_FUNDS,
            INVENTORY_FULL,
            NOT_SELLABLE,
            COOLDOWN,
            ECONOMY_ERROR,
            ITEM_NOT_FOUND
        }

        public TransactionResult(boolean success, Type type, int quantity, double amount) {
            this.success = success;
            this.type = type;
            this.quantity = quantity;
            this.amount = amount;
        }

        public boolean isSuccess() { return success; }
        public Type getType() { return type; }
        public int getQuantity() { return quantity; }
        public double getAmount() { return amount; }
    }

    /**
     * Sell all result class
     */
    public static class SellAllResult {
        /**
         * The getters return these live lists, and processSellAll edits them directly when a
         * deposit fails.
         */
        private final List<ItemStack> soldItems = new ArrayList<>();
        private final List<ItemStack> unsellableItems = new ArrayList<>();
        private final List<ItemStack> droppedItems = new ArrayList<>();
        private double totalEarnings = 0;

        public void addSold(ItemStack item, double earnings) {
            soldItems.add(item.clone());
            totalEarnings += earnings;
        }

        public void addUnsellable(ItemStack item) {
            unsellableItems.add(item.clone());
        }

        public void addDropped(ItemStack item) {
            droppedItems.add(item.clone());
        }

        public List<ItemStack> getSoldItems() { return soldItems; }
        public List<ItemStack> getUnsellableItems() { return unsellableItems; }
        public List<ItemStack> getDroppedItems() { return droppedItems; }
        public double getTotalEarnings() { return totalEarnings; }
        /**
         * This counts items, not stacks; for example, stacks of 64 and 10 give 74.
         */
        public int getSoldCount() { return soldItems.stream().mapToInt(ItemStack::getAmount).sum(); }
        public boolean hadUnsellable() { return !unsellableItems.isEmpty(); }
        public boolean hadDropped() { return !droppedItems.isEmpty(); }
    }

    /**
     * Player statistics class
     */
    public static class PlayerStats {
        public double totalSpent = 0;
        public double totalEarned = 0;
        public int transactionCount = 0;
    }
}
