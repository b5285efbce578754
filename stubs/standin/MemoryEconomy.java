package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

/**
 * Stand-in for an economy plugin behind Vault: balances per player, kept in memory, starting at
 * nothing. A withdrawal above the balance or of a negative amount is refused, as is a negative
 * deposit.
 */
public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), "Cannot withdraw negative funds");
        }
        if (!has(player, amount)) {
            return new EconomyResponse(0, getBalance(player), "Insufficient funds");
        }
        return change(player, -amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), "Cannot deposit negative funds");
        }
        return change(player, amount);
    }

    private EconomyResponse change(OfflinePlayer player, double amount) {
        double balance = getBalance(player) + amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(Math.abs(amount), balance, null);
    }
}
