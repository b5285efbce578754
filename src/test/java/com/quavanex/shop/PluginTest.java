/*
 * Checks the plugin as a whole on the test server: the files made on enable, the economy hook,
 * saving on a timer and on shutdown, the transaction log and its switch in config.yml, and the
 * PlaceholderAPI values. Each test changes data through the commands and screens a player would
 * use, then reads the results back from the data folder or from placeholders.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The plugin as a whole: enabling, saving, the transaction log and placeholders (jobs 28-31). */
class PluginTest extends ShopTest {

    @Test
    void enablingMakesTheDataFolderAndHooksTheEconomy() { // job 28
        for (String name : List.of("config.yml", "messages.yml", "shop.yml", "logs")) {
            assertTrue(file(name).exists(), name);
        }
        // The shop has blocks, ores and misc at the top level, so the categories placeholder
        // answers 3.
        assertEquals("3", PlaceholderAPI.setPlaceholders(steve, "%simpleshop_categories%"));

        // A second server in its own folder, built with false; the plugin does not enable there,
        // and /shop still answers with a disabled notice instead of opening a screen.
        Server bare = new Server(new File(dir, "bare"), false);
        Player alex = bare.join("Alex", true);
        assertFalse(load(bare).isEnabled());
        bare.dispatchCommand(alex, "shop");
        assertTrue(told(alex).contains("plugin is disabled"));
    }

    private static SimpleShop load(Server other) {
        // Turns the reflective exceptions of loadPlugin into an AssertionError, so a failed load
        // fails the test without the test declaring them.
        try {
            return (SimpleShop) other.loadPlugin();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void savesOnTheIntervalAndOnDisable() throws IOException { // job 29
        Files.delete(file("shop.yml").toPath());
        // 10 × 60 × 20 = 12000 ticks is ten minutes at 20 ticks a second; one tick short of that
        // nothing is written, and the next tick writes shop.yml again.
        server.getScheduler().tick(10 * 60 * 20 - 1);
        assertFalse(file("shop.yml").exists());
        server.getScheduler().tick(1);
        assertTrue(read("shop.yml").contains("gems:"));

        Files.delete(file("shop.yml").toPath());
        // Stopping the server disables the plugin, which writes shop.yml once more.
        server.stop();
        assertTrue(read("shop.yml").contains("misc:"));
    }

    @Test
    void logsPurchasesSalesAndAdminActionsUnlessTurnedOff() throws IOException { // job 30
        Player alex = server.join("Alex", true);
        economy().depositPlayer(alex, 100);
        type(alex, "shop");
        // Buys one stone from blocks for $1.00, creates a category, then shift-clicks the stone
        // from raw slot 81, the first hotbar slot under the 54-slot sell screen, and closes the
        // screen to sell it for $0.50.
        click(alex, 10);
        click(alex, 0);
        click(alex, 48);
        type(alex, "shopadmin create tools");
        type(alex, "sellgui");
        click(alex, 81, ClickType.SHIFT_LEFT);
        alex.closeInventory();
        String log = read("logs/transactions.log");
        assertTrue(log.contains("[BUY] Alex bought 1x Stone for $1.00"), log);
        assertTrue(log.contains("[ADMIN] Alex: Created category: tools"), log);
        assertTrue(log.contains("[SELL] Alex sold 1x Stone for $0.50"), log);

        // With log-transactions set to false and a reload, a new admin action leaves the log text
        // exactly as it was.
        Files.writeString(file("config.yml").toPath(), read("config.yml").replace("log-transactions: true", "log-transactions: false"));
        type(server.getConsoleSender(), "shop reload");
        type(alex, "shopadmin create weapons");
        assertEquals(log, read("logs/transactions.log"));
    }

    @Test
    void placeholdersAnswerForThePlayer() { // job 31
        // The bypass lets the sale follow the buy at once. Buying one item from Ores at slot 1
        // costs $20 and selling it back earns $10, so 50 − 20 + 10 = 40 with two transactions.
        steve.setPermission("simpleshop.bypass.cooldown", true);
        economy().depositPlayer(steve, 50);
        type(steve, "shop");
        click(steve, 13);
        click(steve, 1);
        click(steve, 48);
        type(steve, "sellgui");
        click(steve, 81, ClickType.SHIFT_LEFT);
        steve.closeInventory();
        assertEquals("$40.00 $20.00 $10.00 2 3 9", PlaceholderAPI.setPlaceholders(steve, "%simpleshop_balance% "
                + "%simpleshop_total_spent% %simpleshop_total_earned% %simpleshop_transactions% "
                + "%simpleshop_categories% %simpleshop_total_items%"));
    }

    @Test
    void shopYmlKeepsSubcategoriesLoreAndModelData() throws IOException {
        // The held apple carries lore and custom model data 7; createsub makes rare under gems,
        // and additem asks for the buy price and then the sell price in chat.
        Player alex = server.join("Alex", true);
        ItemStack held = new ItemStack(Material.APPLE);
        ItemMeta meta = held.getItemMeta();
        meta.setLore(List.of("Crisp"));
        meta.setCustomModelData(7);
        held.setItemMeta(meta);
        alex.getInventory().addItem(held);
        type(alex, "shopadmin createsub gems rare");
        type(alex, "shopadmin additem rare");
        chat(alex, "5");
        chat(alex, "none");
        assertTrue(read("shop.yml").contains("custom-model-data: 7"));

        // After the reload the data comes from shop.yml; rare sits at slot 2 of Gems, and the
        // apple shown keeps model data 7 with its own lore before the shop's lines.
        type(server.getConsoleSender(), "shop reload");
        type(alex, "shop");
        click(alex, 13);
        click(alex, 9);
        click(alex, 2);
        ItemStack shown = screen(alex).getItem(0);
        assertEquals(Material.APPLE, shown.getType());
        assertEquals(7, shown.getItemMeta().getCustomModelData());
        assertTrue(loreAt(alex, 0).startsWith("Crisp\n"));
        assertTrue(loreAt(alex, 0).contains("Sell: Not sellable"));
    }
}
