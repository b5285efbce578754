/*
 * Routes the shop command by its first argument. With no arguments, a player holding the use
 * permission gets the main shop GUI. Otherwise the lowercased first argument picks a subcommand,
 * and any further arguments are ignored. Each branch checks sender type and permission first,
 * sends a message and returns early on failure, then acts through the plugin's GUI, message,
 * config or data helpers.
 */
package com.quavanex.shop.commands;

import com.quavanex.shop.SimpleShop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Main command executor for the SimpleShop plugin. Handles all player commands including GUI
 * access, admin mode, and help.
 */
public class ShopCommand implements CommandExecutor {

  private final SimpleShop plugin;

  /**
   * Creates a new ShopCommand instance.
   *
   * @param plugin The SimpleShop plugin instance
   */
  public ShopCommand(SimpleShop plugin) {
    this.plugin = plugin;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (args.length == 0) {
      // Open main shop
      if (sender instanceof Player player) {
        if (!player.hasPermission("simpleshop.use")) {
          plugin.getMessageUtil().sendNoPermission(player);
          return true;
        }
        plugin.getGUIManager().openMainShop(player);
        return true;
      }
      plugin.getMessageUtil().sendPlayerOnly(sender);
      return true;
    }

    // Lowercasing makes subcommands case-insensitive, so "/shop RELOAD" reaches the "reload"
    // branch.
    String subCommand = args[0].toLowerCase();

    switch (subCommand) {
      case "help":
        if (!sender.hasPermission("simpleshop.help")) {
          plugin.getMessageUtil().sendNoPermission(sender);
          return true;
        }
        plugin.getMessageUtil().sendHelp(sender);
        break;

      case "admin":
        // The console is rejected here because admin mode is toggled per player.
        if (!(sender instanceof Player player)) {
          plugin.getMessageUtil().sendPlayerOnly(sender);
          return true;
        }
        if (!player.hasPermission("simpleshop.admin")) {
          plugin.getMessageUtil().sendNoPermission(player);
          return true;
        }
        plugin.getGUIManager().toggleAdminMode(player);
        break;

      case "helpadmin":
      case "adminhelp":
        if (!sender.hasPermission("simpleshop.admin")) {
          plugin.getMessageUtil().sendNoPermission(sender);
          return true;
        }
        plugin.getMessageUtil().sendAdminHelp(sender);
        break;

      case "reload":
        if (!sender.hasPermission("simpleshop.admin.reload")) {
          plugin.getMessageUtil().sendNoPermission(sender);
          return true;
        }
        // The success message follows unconditionally, because reload returns no result to check.
        plugin.reload();
        plugin.getMessageUtil().sendReloadSuccess(sender);
        break;

      case "sell":
        if (!(sender instanceof Player player)) {
          plugin.getMessageUtil().sendPlayerOnly(sender);
          return true;
        }
        if (!player.hasPermission("simpleshop.sell")) {
          plugin.getMessageUtil().sendNoPermission(player);
          return true;
        }
        // This runs after the permission check, so a player without permission sees the
        // no-permission message even when selling is off.
        if (!plugin.getConfigUtil().isSellEnabled()) {
          plugin.getMessageUtil().sendDirect(player, "&cSelling is disabled.");
          return true;
        }
        plugin.getGUIManager().openSellGUI(player);
        break;

      case "save":
        if (!sender.hasPermission("simpleshop.admin")) {
          plugin.getMessageUtil().sendNoPermission(sender);
          return true;
        }
        // saveShopData returns false only when writing shop.yml throws an IOException, which
        // selects the save-failed message key.
        if (plugin.getDataManager().saveShopData()) {
          plugin.getMessageUtil().send(sender, "admin.saved");
        } else {
          plugin.getMessageUtil().send(sender, "admin.save-failed");
        }
        break;

      // Unknown subcommands land here, including ones the sender lacks permission for.
      default:
        plugin.getMessageUtil().sendInvalidCommand(sender);
        break;
    }

    // Returning true tells Bukkit the command was handled, so it never prints the usage text, even
    // after errors.
    return true;
  }
}
