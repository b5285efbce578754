/*
 * Tests selling through the screen /sellgui opens, where items placed in it are sold when it
 * closes or by the sell-all button, while the cancel button gives them back. Items with no sell
 * price come back to the inventory, or are dropped when it is full, and a refused deposit sells
 * nothing. The last test calls ShopManager's processSale and refund directly. Raw slots from 81 on
 * are the hotbar under the 54-slot screen.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.quavanex.shop.data.ShopItem;
import com.quavanex.shop.data.ShopManager.TransactionResult;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.MemoryEconomy;

/** The sell screen (job 23) and sales and refunds called from code (job 32). */
class SellTest extends ShopTest {

    /** Moves the stack at a raw slot of the player's inventory to a slot of the sell screen. */
    private void put(int from, int to) {
        // The first click picks the stack up onto the cursor, the second puts it down.
        click(steve, from);
        click(steve, to);
    }

    @Test
    void closingSellsAtTheBestPriceAndGivesUnsellableBack() throws IOException { // job 23
        // Inserts a second STONE entry at index 2, selling at $2.00, into the category written
        // last before shop-version; blocks' stone sells at $0.50, and the sale uses the higher
        // price.
        Files.writeString(file("shop.yml").toPath(), read("shop.yml").replace("    subcategories: {}\nshop-version",
                "      2:\n        material: STONE\n        buy-price: 9.0\n        sell-price: 2.0\n"
                + "    subcategories: {}\nshop-version"));
        type(server.getConsoleSender(), "shop reload");
        // The stacks land at raw slots 81, 82 and 83, the first three hotbar slots.
        steve.getInventory().addItem(new ItemStack(Material.STONE, 10), new ItemStack(Material.DIAMOND, 3),
                new ItemStack(Material.GLASS, 2));
        type(steve, "sellgui");
        put(81, 0);
        click(steve, 82, ClickType.SHIFT_LEFT);
        assertEquals(Material.DIAMOND, screen(steve).getItem(1).getType());
        put(83, 7);
        steve.closeInventory();

        // 10 stone × $2.00 + 3 diamonds × $50.00 = $170.00; glass has no sell price, so its 2 come
        // back.
        assertEquals(170.0, balance(steve), 1e-9);
        assertEquals(0, count(steve, Material.STONE) + count(steve, Material.DIAMOND));
        assertEquals(2, count(steve, Material.GLASS));
        assertTrue(told(steve).contains("Sold some items for $170.00"));
    }

    @Test
    void sellAllButtonSellsAndTheControlRowMovesNothing() { // job 23
        steve.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 4));
        type(steve, "sellgui");
        // Picks up the 4 pearls; left, right and shift-left clicks on control slots 45 and 50
        // neither take nor drop anything, so the cursor keeps 4 and no book reaches the inventory.
        click(steve, 81);
        for (int slot : new int[] {45, 50}) {
            click(steve, slot);
            click(steve, slot, ClickType.RIGHT);
            click(steve, slot, ClickType.SHIFT_LEFT);
            assertEquals(4, steve.getItemOnCursor().getAmount());
        }
        assertEquals("Sell GUI", nameAt(steve, 45));
        assertEquals(" ", nameAt(steve, 50));
        assertEquals(0, count(steve, Material.BOOK));
        assertEquals("Sell Items", title(steve));
        // The pearls go into slot 3 and button 49 sells everything and closes the screen; 4 pearls
        // earn $30, $7.50 each.
        click(steve, 3);
        click(steve, 49);
        assertEquals(5, screen(steve).getSize());
        assertEquals(30.0, balance(steve), 1e-9);
        assertEquals(0, count(steve, Material.ENDER_PEARL));
        assertTrue(told(steve).contains("All items sold for $30.00!"));
    }

    @Test
    void cancelGivesBackAndUnsellableOverflowIsDropped() { // job 23
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 6), new ItemStack(Material.GLASS, 5));
        type(steve, "sellgui");
        put(81, 0);
        // Slot 53 cancels: the screen closes and the 6 iron ingots come back unsold.
        click(steve, 53);
        assertEquals(5, screen(steve).getSize());
        assertEquals(6, count(steve, Material.IRON_INGOT));
        assertEquals(0.0, balance(steve));
        assertTrue(told(steve).contains("Transaction cancelled."));

        // Glass and iron go in, then 36 dirt stacks fill the inventory; closing sells the 6 iron
        // for $30, and the 5 glass, which can be neither sold nor returned, drop as one stack.
        type(steve, "sellgui");
        put(82, 0);
        put(81, 1);
        for (int i = 0; i < 36; i++) {
            steve.getInventory().addItem(new ItemStack(Material.DIRT, 64));
        }
        steve.closeInventory();
        assertEquals(30.0, balance(steve), 1e-9);
        List<ItemStack> ground = steve.getWorld().getDroppedItems();
        assertEquals(1, ground.size());
        assertEquals(Material.GLASS, ground.get(0).getType());
        assertEquals(5, ground.get(0).getAmount());
        assertTrue(told(steve).contains("Some items were dropped at your feet."));
    }

    @Test
    void aRefusedDepositSellsNothingAndGivesTheItemsBack() throws IOException { // job 23
        // Registers an economy whose deposits always fail, and calls setupEconomy again so
        // VaultHook takes it up; closing then returns the 3 diamonds, logs no sale and counts no
        // transaction.
        server.getServicesManager().register(Economy.class, new MemoryEconomy() {
            @Override
            public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                return new EconomyResponse(0, getBalance(player), "Account frozen");
            }
        });
        plugin.getVaultHook().setupEconomy();
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        type(steve, "sellgui");
        put(81, 0);
        steve.closeInventory();
        assertEquals(3, count(steve, Material.DIAMOND));
        assertTrue(told(steve).contains("No items could be sold. Items returned to inventory."));
        assertFalse(read("logs/transactions.log").contains("[SELL]"));
        assertEquals("$0.00 0", PlaceholderAPI.setPlaceholders(steve, "%simpleshop_total_earned% %simpleshop_transactions%"));
    }

    @Test
    void doubleClickCollectsNothingFromTheControlRow() { // job 23
        type(steve, "sellgui");
        // A copy of the filler from control slot 46 goes into the inventory; double-clicking it,
        // from the inventory and then from sell slot 0, gathers no filler from the control row, so
        // the cursor keeps one.
        steve.getInventory().addItem(screen(steve).getItem(46));
        click(steve, 81);
        click(steve, 81, ClickType.DOUBLE_CLICK);
        assertEquals(1, steve.getItemOnCursor().getAmount());
        click(steve, 0);
        click(steve, 0);
        click(steve, 0, ClickType.DOUBLE_CLICK);
        assertEquals(1, steve.getItemOnCursor().getAmount());
        assertEquals(" ", nameAt(steve, 46));
    }

    @Test
    void processSaleAndRefundFromCode() throws IOException { // job 32
        steve.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, 20), new ItemStack(Material.GLASS, 5));
        // Glass at blocks index 2 has no sell price, so processSale answers NOT_SELLABLE and takes
        // nothing.
        ShopItem glass = plugin.getDataManager().getCategory("blocks").getItem(2);
        TransactionResult refused = plugin.getShopManager().processSale(steve, glass, new ItemStack(Material.GLASS, 5));
        assertEquals(TransactionResult.Type.NOT_SELLABLE, refused.getType());
        assertEquals(5, count(steve, Material.GLASS));
        assertEquals(0.0, balance(steve));

        ShopItem gold = plugin.getDataManager().getCategory("ores").getItem(1);
        // The ores item at index 1 sells for $10.00 each: 8 of the 20 are taken, leaving 12, for
        // $80.
        TransactionResult sold = plugin.getShopManager().processSale(steve, gold, new ItemStack(Material.GOLD_INGOT, 8));
        assertEquals(TransactionResult.Type.SUCCESS, sold.getType());
        assertEquals(8, sold.getQuantity());
        assertEquals(12, count(steve, Material.GOLD_INGOT));
        assertEquals(80.0, balance(steve), 1e-9);

        // refund deposits the $2.50 and writes a REFUND line to the log.
        assertTrue(plugin.getShopManager().refund(steve, 2.5));
        assertEquals(82.5, balance(steve), 1e-9);
        String log = read("logs/transactions.log");
        assertTrue(log.contains("[SELL] Steve sold 8x Gold Ingot for $80.00"));
        assertTrue(log.contains("[REFUND] Steve refunded $2.50 at "));
    }
}
