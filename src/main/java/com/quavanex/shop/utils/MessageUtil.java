package com.quavanex.shop.utils;

import com.quavanex.shop.SimpleShop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Utility class for handling messages.
 * Supports color codes (&) and placeholders.
 *
 * Provides methods to:
 * - Load messages from messages.yml
 * - Apply color codes to messages
 * - Send formatted messages to players
 * - Replace placeholders in messages
 */
public class MessageUtil {

    private final SimpleShop plugin;
    private File messagesFile;
    private FileConfiguration messagesConfig;
    /**
     * The prefix is colorized once per reload and reused for every prefixed message.
     */
    private String prefix;

    public MessageUtil(SimpleShop plugin) {
        this.plugin = plugin;
        // Loading in the constructor means messages.yml is created or read as soon as this object
        // exists.
        reload();
    }

    /**
     * Reloads messages from the messages.yml file.
     */
    public void reload() {
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");

        if (!messagesFile.exists()) {
            // The bundled default is copied only when the file is missing; false never overwrites
            // an existing file, so edits survive.
            plugin.saveResource("messages.yml", false);
        }

        // An unreadable or malformed file yields an empty configuration. Every lookup then falls
        // back to the "Missing message" text.
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        prefix = colorize(messagesConfig.getString("prefix", "&8[&6SimpleShop&8] "));
    }

    /**
     * Gets a message from the messages config.
     *
     * @param path The path to the message
     * @return The colorized message
     */
    public String getMessage(String path) {
        // A missing path returns "Missing message: <path>" rather than null, so callers always get
        // a string. The help loops filter on this prefix.
        return colorize(messagesConfig.getString(path, "Missing message: " + path));
    }

    /**
     * Gets a message with placeholders replaced.
     *
     * @param path The path to the message
     * @param placeholders Map of placeholder names to values
     * @return The colorized message with placeholders replaced
     */
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        // Substitution runs after colorizing, so & codes inside placeholder values are not
        // translated. String.replace swaps every occurrence of a {key}.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Entries are applied in HashMap order, which is unspecified. A value that itself
            // contains another {key} may or may not be replaced in turn.
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return message;
    }

    /**
     * Gets a list of messages from the messages config.
     *
     * @param path The path to the message list
     * @return List of colorized messages
     */
    public List<String> getMessageList(String path) {
        // A missing path gives an empty list. The returned list is unmodifiable.
        return messagesConfig.getStringList(path).stream()
                .map(this::colorize)
                .toList();
    }

    /**
     * Sends a message to a CommandSender with the prefix.
     *
     * @param sender The recipient
     * @param path The message path
     */
    public void send(CommandSender sender, String path) {
        sender.sendMessage(prefix + getMessage(path));
    }

    /**
     * Sends a message with placeholders to a CommandSender.
     *
     * @param sender The recipient
     * @param path The message path
     * @param placeholders Map of placeholder names to values
     */
    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(prefix + getMessage(path, placeholders));
    }

    /**
     * Sends a message without prefix.
     *
     * @param sender The recipient
     * @param path The message path
     */
    public void sendRaw(CommandSender sender, String path) {
        sender.sendMessage(getMessage(path));
    }

    /**
     * Sends a direct message (not from messages.yml).
     *
     * @param sender The recipient
     * @param message The message to send
     */
    public void sendDirect(CommandSender sender, String message) {
        // Takes literal text rather than a messages.yml path, but still applies & color codes and
        // the prefix.
        sender.sendMessage(prefix + colorize(message));
    }

    /**
     * Sends a direct message without prefix.
     *
     * @param sender The recipient
     * @param message The message to send
     */
    public void sendDirectRaw(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    /**
     * Colorizes a string using & color codes.
     *
     * @param message The message to colorize
     * @return The colorized message
     */
    public String colorize(String message) {
        // Null becomes an empty string, so callers can concatenate the result without a null
        // check.
        if (message == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Strips color codes from a string.
     *
     * @param message The message to strip
     * @return The message without color codes
     */
    public String stripColor(String message) {
        if (message == null) {
            return "";
        }
        // Colorizing first turns & codes into section codes so they are stripped too, e.g.
        // "&aHello" becomes "Hello".
        return ChatColor.stripColor(colorize(message));
    }

    /**
     * Gets the plugin prefix.
     *
     * @return The prefix with colors applied
     */
    public String getPrefix() {
        return prefix;
    }

    // ==================== Shortcut Methods ====================

    /**
     * Sends the no permission message.
     */
    public void sendNoPermission(CommandSender sender) {
        send(sender, "general.no-permission");
    }

    /**
     * Sends the player only message.
     */
    public void sendPlayerOnly(CommandSender sender) {
        send(sender, "general.player-only");
    }

    /**
     * Sends the invalid command message.
     */
    public void sendInvalidCommand(CommandSender sender) {
        send(sender, "general.invalid-command");
    }

    /**
     * Sends the reload success message.
     */
    public void sendReloadSuccess(CommandSender sender) {
        send(sender, "general.reload-success");
    }

    /**
     * Sends insufficient funds message with price placeholder.
     */
    public void sendInsufficientFunds(Player player, double price, double balance) {
        Map<String, String> placeholders = new HashMap<>();
        // Amounts are sent without a symbol, and the symbol is sent separately as {currency}. This
        // lets messages.yml place the symbol itself.
        placeholders.put("price", plugin.getConfigUtil().formatPriceRaw(price));
        placeholders.put("balance", plugin.getConfigUtil().formatPriceRaw(balance));
        placeholders.put("currency", plugin.getConfigUtil().getCurrencySymbol());
        send(player, "economy.insufficient-funds", placeholders);
    }

    /**
     * Sends purchase success message.
     */
    public void sendPurchaseSuccess(Player player, int amount, String itemName, double price) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(amount));
        placeholders.put("item", itemName);
        placeholders.put("price", plugin.getConfigUtil().formatPriceRaw(price));
        placeholders.put("currency", plugin.getConfigUtil().getCurrencySymbol());
        send(player, "economy.purchase-success", placeholders);
    }

    /**
     * Sends sale success message.
     */
    public void sendSaleSuccess(Player player, int amount, String itemName, double earnings) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(amount));
        placeholders.put("item", itemName);
        placeholders.put("price", plugin.getConfigUtil().formatPriceRaw(earnings));
        placeholders.put("currency", plugin.getConfigUtil().getCurrencySymbol());
        send(player, "economy.sale-success", placeholders);
    }

    /**
     * Sends inventory full message.
     */
    public void sendInventoryFull(Player player, double refunded) {
        Map<String, String> placeholders = new HashMap<>();
        // The {price} here is the amount refunded, not a purchase price.
        placeholders.put("price", plugin.getConfigUtil().formatPriceRaw(refunded));
        placeholders.put("currency", plugin.getConfigUtil().getCurrencySymbol());
        send(player, "inventory.full", placeholders);
    }

    /**
     * Sends partial purchase message.
     */
    public void sendPartialPurchase(Player player, int amount, String itemName) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(amount));
        placeholders.put("item", itemName);
        send(player, "inventory.partial-full", placeholders);
    }

    /**
     * Sends item dropped message.
     */
    public void sendItemDropped(Player player) {
        send(player, "inventory.item-dropped");
    }

    /**
     * Sends not sellable message.
     */
    public void sendNotSellable(Player player) {
        send(player, "inventory.not-sellable");
    }

    /**
     * Sends cooldown message.
     */
    public void sendCooldown(Player player) {
        send(player, "error.cooldown");
    }

    /**
     * Sends awaiting input message.
     */
    public void sendAwaitingInput(Player player) {
        send(player, "admin.awaiting-input");
    }

    /**
     * Sends input cancelled message.
     */
    public void sendInputCancelled(Player player) {
        send(player, "admin.input-cancelled");
    }

    /**
     * Sends price updated message.
     */
    public void sendPriceUpdated(Player player, double price) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("price", plugin.getConfigUtil().formatPriceRaw(price));
        placeholders.put("currency", plugin.getConfigUtil().getCurrencySymbol());
        send(player, "admin.price-updated", placeholders);
    }

    /**
     * Sends category created message.
     */
    public void sendCategoryCreated(Player player, String categoryName) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("category", categoryName);
        send(player, "admin.category-created", placeholders);
    }

    /**
     * Sends category deleted message.
     */
    public void sendCategoryDeleted(Player player, String categoryName) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("category", categoryName);
        send(player, "admin.category-deleted", placeholders);
    }

    /**
     * Sends item added message.
     */
    public void sendItemAdded(Player player, String itemName) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("item", itemName);
        send(player, "admin.item-added", placeholders);
    }

    /**
     * Sends item removed message.
     */
    public void sendItemRemoved(Player player, String itemName) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("item", itemName);
        send(player, "admin.item-removed", placeholders);
    }

    // ==================== Help Messages ====================

    /**
     * Sends the main help message.
     */
    public void sendHelp(CommandSender sender) {
        sendRaw(sender, "help.header");
        // Up to six lines, help.line1 to help.line6, are sent. Missing or empty ones are skipped,
        // so fewer may be configured. A configured line that itself starts with "Missing" is
        // skipped as well.
        for (int i = 1; i <= 6; i++) {
            String line = getMessage("help.line" + i);
            if (!line.isEmpty() && !line.startsWith("Missing")) {
                sender.sendMessage(colorize(line));
            }
        }
        // Unlike the numbered lines, header, tip and footer are sent unfiltered, so a missing one
        // shows the "Missing message" text.
        sendRaw(sender, "help.tip");
        sendRaw(sender, "help.footer");
    }

    /**
     * Sends the admin help message.
     */
    public void sendAdminHelp(CommandSender sender) {
        sendRaw(sender, "admin-help.header");
        // Same filtering as sendHelp, over admin-help.line1 to admin-help.line13.
        for (int i = 1; i <= 13; i++) {
            String line = getMessage("admin-help.line" + i);
            if (!line.isEmpty() && !line.startsWith("Missing")) {
                sender.sendMessage(colorize(line));
            }
        }
        sendRaw(sender, "admin-help.tip");
        sendRaw(sender, "admin-help.footer");
    }
}
