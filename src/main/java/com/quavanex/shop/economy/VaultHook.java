package com.quavanex.shop.economy;

import com.quavanex.shop.SimpleShop;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hooks into Vault's economy for balances, withdrawals and deposits.
 */
public class VaultHook {

    private final SimpleShop plugin;
    private Economy economy;

    public VaultHook(SimpleShop plugin) {
        this.plugin = plugin;
    }

    /**
     * Finds the economy that Vault provides.
     *
     * @return false when Vault or an economy service is missing
     */
    public boolean setupEconomy() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> provider =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            return false;
        }
        economy = provider.getProvider();
        return economy != null;
    }

    public boolean has(Player player, double amount) {
        return economy.has(player, amount);
    }

    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(Player player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    /** Gives money back to a player. */
    public boolean refund(Player player, double amount) {
        return deposit(player, amount);
    }
}
