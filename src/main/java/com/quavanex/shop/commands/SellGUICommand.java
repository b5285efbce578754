/*
 * Handles /sellgui by checking in order that the sender is a player, has simpleshop.sell, and that
 * selling is enabled. It replies at the first failed check; otherwise it opens the sell GUI.
 */
package com.quavanex.shop.commands;

import com.quavanex.shop.SimpleShop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /sellgui - opens direct sell GUI.
 */
public class SellGUICommand implements CommandExecutor {
    
    private final SimpleShop plugin;
    
    public SellGUICommand(SimpleShop plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.getMessageUtil().sendPlayerOnly(sender);
            // Each branch returns true, so Bukkit never prints the command's usage text.
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!player.hasPermission("simpleshop.sell")) {
            plugin.getMessageUtil().sendNoPermission(player);
            return true;
        }
        
        if (!plugin.getConfigUtil().isSellEnabled()) {
            // This reply is hard-coded text with & colour codes, sent through sendDirect.
            plugin.getMessageUtil().sendDirect(player, "&cSelling is currently disabled.");
            return true;
        }
        
        plugin.getGUIManager().openSellGUI(player);
        return true;
    }
}
