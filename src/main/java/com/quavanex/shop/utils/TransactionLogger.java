package com.quavanex.shop.utils;

import com.quavanex.shop.SimpleShop;
import com.quavanex.shop.data.ShopItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.bukkit.entity.Player;

/**
 * Logs transactions to a file.
 * Records purchases, sales, refunds and admin actions with timestamps.
 *
 * Log format: [TYPE] PlayerName action at timestamp
 */
public class TransactionLogger {

    private final SimpleShop plugin;
    private final File logFile;
    private PrintWriter writer;
    private final SimpleDateFormat dateFormat;

    public TransactionLogger(SimpleShop plugin) {
        this.plugin = plugin;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Create logs folder
        File logsFolder = new File(plugin.getDataFolder(), "logs");
        // The logs folder must exist before the FileWriter in openWriter can create the file
        // inside it.
        if (!logsFolder.exists()) {
            logsFolder.mkdirs();
        }

        // Get log file name from config
        String fileName = plugin.getConfig().getString("transactions.log-file", "transactions.log");
        // The configured name is resolved inside the logs folder.
        this.logFile = new File(logsFolder, fileName);

        // Open writer if logging is enabled
        if (plugin.getConfig().getBoolean("transactions.log-transactions", true)) {
            // The writer is opened only if logging is enabled when this object is built. If it
            // stays null, log() sends entries only to plugin.debug.
            openWriter();
        }
    }

    private void openWriter() {
        try {
            // Append mode keeps earlier entries across restarts instead of truncating the file.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
        } catch (IOException e) {
            // On failure the writer stays null. Logging continues to debug output only, and the
            // plugin keeps running.
            plugin.getLogger().log(Level.WARNING, "Failed to open transaction log file", e);
        }
    }

    /**
     * Logs a purchase transaction.
     *
     * @param player The player who made the purchase
     * @param item The item purchased
     * @param amount The amount purchased
     * @param price The total price paid
     */
    public void logPurchase(Player player, ShopItem item, int amount, double price) {
        // The setting is read on each call, so turning logging off takes effect without reopening
        // the file.
        if (!plugin.getConfig().getBoolean("transactions.log-transactions", true)) {
            return;
        }

        String message = String.format("[BUY] %s bought %dx %s for %s at %s",
                player.getName(),
                amount,
                item.getDisplayName(),
                plugin.getConfigUtil().formatPrice(price),
                dateFormat.format(new Date()));

        log(message);
    }

    /**
     * Logs a sale transaction.
     *
     * @param player The player who sold items
     * @param item The item sold
     * @param amount The amount sold
     * @param earnings The total earned
     */
    public void logSale(Player player, ShopItem item, int amount, double earnings) {
        if (!plugin.getConfig().getBoolean("transactions.log-transactions", true)) {
            return;
        }

        String message = String.format("[SELL] %s sold %dx %s for %s at %s",
                player.getName(),
                amount,
                item.getDisplayName(),
                plugin.getConfigUtil().formatPrice(earnings),
                dateFormat.format(new Date()));

        log(message);
    }

    /**
     * Logs a refund transaction.
     *
     * @param player The player refunded
     * @param amount The amount refunded
     */
    public void logRefund(Player player, double amount) {
        if (!plugin.getConfig().getBoolean("transactions.log-transactions", true)) {
            return;
        }

        String message = String.format("[REFUND] %s refunded %s at %s",
                player.getName(),
                plugin.getConfigUtil().formatPrice(amount),
                dateFormat.format(new Date()));

        log(message);
    }

    /**
     * Logs an admin action.
     *
     * @param admin The admin performing the action
     * @param action The action description
     */
    public void logAdminAction(Player admin, String action) {
        if (!plugin.getConfig().getBoolean("transactions.log-transactions", true)) {
            return;
        }

        String message = String.format("[ADMIN] %s: %s at %s",
                admin.getName(),
                action,
                dateFormat.format(new Date()));

        log(message);
    }

    /**
     * synchronized stops lines from concurrent callers interleaving. Flushing after each line
     * writes entries out without waiting for close().
     */
    private synchronized void log(String message) {
        if (writer != null) {
            writer.println(message);
            writer.flush();
        }
        plugin.debug(message);
    }

    /**
     * Closes the log file.
     */
    public void close() {
        if (writer != null) {
            writer.close();
            // Setting the writer to null makes later log calls skip the file and a second close()
            // do nothing.
            writer = null;
        }
    }
}
