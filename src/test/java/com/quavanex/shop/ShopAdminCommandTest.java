/*
 * Runs each /shopadmin subcommand as an op, the console or a player without permission, and checks
 * the reply, shop.yml as read back from disk and, where a change shows there, the shop screen. The
 * data starts with top-level categories blocks at slot 10, ores at 13 and misc at 16, and gems as
 * a subcategory of ores at slot 9. Item lines name categories by key and items by index, and a
 * category's items and subcategories share its screen slots.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /shopadmin (jobs 8-17). */
class ShopAdminCommandTest extends ShopTest {

    Player admin;
    CommandSender console;

    @BeforeEach
    void joinAdmin() {
        // Alex joins as an op before each test, and replies to the console are read through told
        // just like a player's.
        admin = server.join("Alex", true);
        console = server.getConsoleSender();
    }

    /** shop.yml as it is on disk now. */
    private YamlConfiguration shopYml() {
        // Loads the file on each call, so assertions see only what was saved.
        return YamlConfiguration.loadConfiguration(file("shop.yml"));
    }

    @Test
    void createAtNextFreeSlotAndDelete() { // job 8
        // Players and the console get differently worded replies; new categories take the next
        // free main-shop slot, tools 0 and food 1, and gems is refused though it is only a
        // subcategory of ores.
        type(steve, "shopadmin create tools");
        assertTrue(told(steve).contains("You do not have permission"));
        type(admin, "shopadmin create tools");
        assertTrue(told(admin).contains("Category tools created."));
        type(console, "shopadmin create food");
        assertTrue(told(console).contains("Category 'food' created at slot 1!"));
        type(admin, "shopadmin create gems");
        assertTrue(told(admin).contains("Category 'gems' already exists!"));
        assertEquals(0, shopYml().getInt("categories.tools.slot"));
        type(admin, "shop");
        // food was given no display name, so its key is shown.
        assertEquals("food", nameAt(admin, 1));

        type(admin, "shopadmin delete tools");
        assertTrue(told(admin).contains("Category tools deleted."));
        assertFalse(shopYml().contains("categories.tools"));
        // The second delete finds nothing and says the category was not found.
        type(console, "shopadmin delete tools");
        assertTrue(told(console).contains("Category 'tools' not found!"));
    }

    @Test
    void createSubAndItsAlias() { // job 9
        // createsub and createsubcategory do the same; the default name is the key after "&f". In
        // Ores, metals takes slot 2 after the item at 1, and gems stays at 9.
        type(admin, "shopadmin createsub ores metals");
        assertTrue(told(admin).contains("Subcategory 'metals' created under 'ores'!"));
        type(console, "shopadmin createsubcategory blocks bricks");
        assertTrue(told(console).contains("Subcategory 'bricks' created under 'blocks'!"));
        assertEquals("&fbricks", shopYml().getString("categories.blocks.subcategories.bricks.name"));
        type(admin, "shop");
        click(admin, 13);
        assertEquals(Material.GOLD_INGOT, screen(admin).getItem(1).getType());
        assertEquals("metals", nameAt(admin, 2));
        assertEquals("Gems", nameAt(admin, 9));
    }

    @Test
    void addItemAsksBothPricesInChat() { // job 10
        // The held cobblestone is added twice: buy 40 and sell 12.5 at index 2, then buy 3 and
        // "none" at index 3, stored as -1.
        admin.getInventory().addItem(new ItemStack(Material.COBBLESTONE, 5));
        type(admin, "shopadmin additem misc");
        chat(admin, "40");
        chat(admin, "12.5");
        type(admin, "shopadmin additem misc");
        chat(admin, "3");
        chat(admin, "none");
        assertTrue(told(admin).contains("Added Cobblestone to the shop."));
        YamlConfiguration yml = shopYml();
        assertEquals("COBBLESTONE", yml.getString("categories.misc.items.2.material"));
        assertEquals(40.0, yml.getDouble("categories.misc.items.2.buy-price", 0));
        assertEquals(12.5, yml.getDouble("categories.misc.items.2.sell-price", 0));
        assertEquals(-1.0, yml.getDouble("categories.misc.items.3.sell-price", 0));

        // A word that is not a number ends the input at either prompt, "cheap" for the buy price
        // and "lots" for the sell price, giving two errors and no index 4; the console is refused
        // outright.
        type(admin, "shopadmin additem misc");
        chat(admin, "cheap");
        type(admin, "shopadmin additem misc");
        chat(admin, "5");
        chat(admin, "lots");
        assertEquals(2, told(admin).split("That is not a valid number.", -1).length - 1);
        assertFalse(shopYml().contains("categories.misc.items.4"));
        type(console, "shopadmin additem misc");
        assertTrue(told(console).contains("Only players can use this command."));
    }

    @Test
    void removeItemBySlot() { // job 11
        // Removing index 1 of blocks deletes Oak Log; a second try finds the index empty.
        type(admin, "shopadmin removeitem blocks 1");
        assertTrue(told(admin).contains("Removed Oak Log from the shop."));
        assertFalse(shopYml().contains("categories.blocks.items.1"));
        type(admin, "shopadmin removeitem blocks 1");
        assertTrue(told(admin).contains("No item at slot 1!"));
    }

    @Test
    void setPricesNoneAndMinusOneMakeNotSellable() { // job 12
        // "none" and "-1" both make an item unsellable, while a negative buy price is refused and
        // glass keeps its 2.0.
        type(admin, "shopadmin setprice blocks 0 2.5");
        assertTrue(told(admin).contains("Price set to $2.50."));
        type(admin, "shopadmin setsellprice blocks 0 none");
        type(admin, "shopadmin setsellprice blocks 1 -1");
        type(admin, "shopadmin setprice blocks 2 -3");
        assertTrue(told(admin).contains("The number cannot be negative."));
        YamlConfiguration yml = shopYml();
        assertEquals(2.5, yml.getDouble("categories.blocks.items.0.buy-price", 0));
        assertEquals(-1.0, yml.getDouble("categories.blocks.items.0.sell-price", 0));
        assertEquals(-1.0, yml.getDouble("categories.blocks.items.1.sell-price", 0));
        assertEquals(2.0, yml.getDouble("categories.blocks.items.2.buy-price", 0));
    }

    @Test
    void renameWithSeveralWordsAndIconFromHeldItem() { // job 13
        // The name joins every remaining word; seticon takes the material of the held dirt.
        type(admin, "shopadmin rename blocks Shiny Building Blocks");
        assertTrue(told(admin).contains("Category renamed to 'Shiny Building Blocks'!"));
        admin.getInventory().addItem(new ItemStack(Material.DIRT));
        type(admin, "shopadmin seticon ores");
        assertTrue(told(admin).contains("Icon set to DIRT!"));
        assertEquals("DIRT", shopYml().getString("categories.ores.icon"));
        type(admin, "shop");
        assertEquals("Shiny Building Blocks", nameAt(admin, 10));
        assertEquals(Material.DIRT, screen(admin).getItem(13).getType());
    }

    @Test
    void moveItemToAnotherCategory() { // job 14
        // Stone moves from blocks index 0 to gems at index 2, after its 0 and 1; the second move
        // fails because index 0 is now empty.
        type(admin, "shopadmin move blocks 0 gems");
        assertTrue(told(admin).contains("Item moved successfully!"));
        YamlConfiguration yml = shopYml();
        assertFalse(yml.contains("categories.blocks.items.0"));
        assertEquals("STONE", yml.getString("categories.ores.subcategories.gems.items.2.material"));
        type(admin, "shopadmin move blocks 0 gems");
        assertTrue(told(admin).contains("Failed to move item. Check category names and slot."));
    }

    @Test
    void listInfoAndAddPage() { // job 15
        // list gives each category's item count, pages and slot; 3 items still make 1 page, and
        // addpage replies with the item count and the additem hint.
        type(admin, "shopadmin list");
        String list = told(admin);
        assertTrue(list.contains("- blocks (3 items, 1 pages, slot 10)"));
        assertTrue(list.contains("- gems (2 items, 1 pages, slot 9)"));
        type(admin, "shopadmin info blocks");
        String info = told(admin);
        assertTrue(info.contains("=== Category: Blocks ==="));
        assertTrue(info.contains("Icon: STONE\nSlot: 10\nItems: 3\nPages: 1\nSubcategories: 0"));
        assertTrue(info.contains("[2] Glass - Buy: $2.00, Sell: N/A"));
        type(admin, "shopadmin addpage misc");
        String page = told(admin);
        assertTrue(page.contains("Current items: 2"));
        assertTrue(page.contains("/shopadmin additem misc"));
    }

    @Test
    void setSlotWithinZeroTo44WarnsOnOverlap() { // job 16
        // Slot 13 belongs to Ores, so a warning is given but misc still moves from 16 to 13; 45
        // and -1 fall outside 0 to 44 and are both refused, while 44 and 0 are accepted.
        type(admin, "shopadmin setslot misc 13");
        String told = told(admin);
        assertTrue(told.contains("Warning: Slot 13 is already used by Ores. They will overlap!"));
        assertTrue(told.contains("Category slot changed from 16 to 13!"));
        type(admin, "shopadmin setslot misc 45");
        type(admin, "shopadmin setslot blocks -1");
        assertEquals(2, told(admin).split("Slot must be between 0 and 44!", -1).length - 1);
        type(admin, "shopadmin setslot misc 44");
        type(admin, "shopadmin setslot blocks 0");
        assertEquals(44, shopYml().getInt("categories.misc.slot"));
        type(admin, "shop");
        assertEquals("Misc", nameAt(admin, 44));
        assertEquals("Blocks", nameAt(admin, 0));
    }

    @Test
    void undoRevertsTheLastScreenChange() throws IOException { // job 17
        // Undo with no recorded change; the oak log is then removed through its Edit Item screen,
        // undo puts it back at index 1 on disk and on screen, and a second undo finds nothing
        // left.
        type(admin, "shopadmin undo");
        assertTrue(told(admin).contains("No changes to undo!"));
        type(admin, "shop admin");
        type(admin, "shop");
        click(admin, 10);
        click(admin, 1, ClickType.SHIFT_RIGHT);
        click(admin, 16);
        assertFalse(read("shop.yml").contains("OAK_LOG"));

        type(admin, "shopadmin undo");
        assertTrue(told(admin).contains("Successfully undid last change!"));
        assertEquals("OAK_LOG", shopYml().getString("categories.blocks.items.1.material"));
        type(admin, "shop");
        click(admin, 10);
        assertEquals(Material.OAK_LOG, screen(admin).getItem(1).getType());
        type(admin, "shopadmin undo");
        assertTrue(told(admin).contains("No changes to undo!"));
    }
}
