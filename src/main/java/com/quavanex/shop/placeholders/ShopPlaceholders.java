package com.quavanex.shop.placeholders;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion for SimpleShop.
 * Provides placeholders for player statistics and shop data.
 *
 * Available placeholders:
 * - %simpleshop_balance% - Player's current balance
 * - %simpleshop_total_spent% - Total amount spent shopping
 * - %simpleshop_total_earned% - Total amount earned from selling
 * - %simpleshop_transactions% - Total number of transactions
 * - %simpleshop_categories% - Total number of categories
 * - %simpleshop_total_items% - Total number of shop items
 */
public class ShopPlaceholders extends PlaceholderExpansion {

    private final SimpleShop plugin;

    public ShopPlaceholders(SimpleShop plugin) {
        this.plugin = plugin;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        // Every placeholder uses this prefix, e.g. %simpleshop_balance%.
        return "simpleshop";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return plugin.getDescription().getAuthors().toString();
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Nullable
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) {
            // With no player, every placeholder resolves to an empty string.
            return "";
        }

        // Balance placeholder
        if (params.equalsIgnoreCase("balance")) {
            // The balance is read only for online players. Offline players get a plain "0" with no
            // currency symbol or decimals.
            if (player.isOnline()) {
                return plugin.getConfigUtil().formatPrice(plugin.getVaultHook().getBalance(player.getPlayer()));
            }
            return "0";
        }

        // Total spent placeholder
        if (params.equalsIgnoreCase("total_spent")) {
            ShopManager.PlayerStats stats = plugin.getShopManager().getPlayerStats(player.getUniqueId());
            return plugin.getConfigUtil().formatPrice(stats.totalSpent);
        }

        // Total earned placeholder
        if (params.equalsIgnoreCase("total_earned")) {
            ShopManager.PlayerStats stats = plugin.getShopManager().getPlayerStats(player.getUniqueId());
            return plugin.getConfigUtil().formatPrice(stats.totalEarned);
        }

        // Transactions count placeholder
        if (params.equalsIgnoreCase("transactions")) {
            ShopManager.PlayerStats stats = plugin.getShopManager().getPlayerStats(player.getUniqueId());
            return String.valueOf(stats.transactionCount);
        }

        // Categories count placeholder
        if (params.equalsIgnoreCase("categories")) {
            // This counts only top-level categories; subcategories are not included, unlike
            // total_items.
            return String.valueOf(plugin.getDataManager().getCategories().size());
        }

        // Total items count placeholder
        if (params.equalsIgnoreCase("total_items")) {
            // This sums items at every nesting depth, e.g. 3 in a category plus 2 in its
            // subcategory gives 5.
            int total = 0;
            for (Category category : plugin.getDataManager().getCategories().values()) {
                total += countItemsRecursive(category);
            }
            return String.valueOf(total);
        }

        // Returning null tells PlaceholderAPI the placeholder is unknown.
        return null;
    }

    /**
     * Recursively counts all items in a category and its subcategories.
     *
     * @param category The category to count
     * @return The total number of items
     */
    private int countItemsRecursive(Category category) {
        // Recursion depth equals the subcategory nesting depth.
        int count = category.getItemCount();
        for (Category sub : category.getSubcategories().values()) {
            count += countItemsRecursive(sub);
        }
        return count;
    }
}
