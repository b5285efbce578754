package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /shop, /sellgui and tab completion (jobs 1-7). */
class ShopCommandTest extends ShopTest {

    @Test
    void shopOpensRootCategoriesAtTheirSlots() { // job 1
        type(steve, "shop");
        assertEquals("Shop", title(steve));
        // Slot 10 is checked by its icon's material, Stone, while slots 13 and 16 are checked by
        // display name.
        assertEquals(Material.STONE, screen(steve).getItem(10).getType());
        assertEquals("Ores", nameAt(steve, 13));
        assertEquals("Misc", nameAt(steve, 16));
        assertEquals("Close", nameAt(steve, 52));

        type(server.getConsoleSender(), "shop");
        assertTrue(told(server.getConsoleSender()).contains("Only players can use this command."));
        // Steve's screen is closed before the permission is revoked. The size check below can then
        // pass only if the refused command opened nothing, since 5 is what the top inventory reads
        // once every screen is closed.
        steve.closeInventory();
        steve.setPermission("simpleshop.use", false);
        type(steve, "shop");
        assertTrue(told(steve).contains("You do not have permission"));
        assertEquals(5, screen(steve).getSize());
    }

    @Test
    void helpAdminHelpAndUnknownWords() { // job 2
        // Alex joins as an op, and the test relies on that for the admin-only replies that Steve
        // is refused.
        Player admin = server.join("Alex", true);
        type(steve, "shop help");
        assertTrue(told(steve).contains("SimpleShop Help"));
        type(steve, "shop adminhelp");
        assertTrue(told(steve).contains("You do not have permission"));
        type(admin, "shop adminhelp");
        assertTrue(told(admin).contains("/shopadmin undo"));
        // helpadmin is accepted as well as adminhelp.
        type(admin, "shop helpadmin");
        assertTrue(told(admin).contains("SimpleShop Admin"));
        type(steve, "shop nonsense");
        assertTrue(told(steve).contains("Unknown command. Use /shop help."));
    }

    @Test
    void adminModeTogglesAndMarksTheScreens() { // job 3
        Player admin = server.join("Alex", true);
        type(steve, "shop admin");
        assertTrue(told(steve).contains("You do not have permission"));
        type(admin, "shop admin");
        assertTrue(told(admin).contains("Admin mode enabled."));
        type(admin, "shop");
        click(admin, 13);
        // Admin mode marks slot 48 of a category screen and adds edit hints to lore: an item (slot
        // 0) says Shift+Click, and the Gems subcategory icon (slot 9) says Shift+Right Click.
        assertEquals("ADMIN MODE", nameAt(admin, 48));
        assertTrue(loreAt(admin, 0).contains("[Admin] Shift+Click to edit"));
        assertTrue(loreAt(admin, 9).contains("[Admin] Shift+Right Click to edit"));
        type(admin, "shop admin");
        assertTrue(told(admin).contains("Admin mode disabled."));
        type(admin, "shop");
        click(admin, 13);
        // With admin mode off, slot 48 holds a filler whose name is a single space.
        assertEquals(" ", nameAt(admin, 48));
    }

    @Test
    void reloadRereadsTheThreeFiles() throws IOException { // job 4
        // String.replace rewrites every occurrence, so each "enabled: true" in config.yml becomes
        // false; the files change on disk before any reload.
        Files.writeString(file("config.yml").toPath(), read("config.yml").replace("enabled: true", "enabled: false"));
        Files.writeString(file("messages.yml").toPath(), read("messages.yml").replace("&6SimpleShop", "&6Market"));
        Files.writeString(file("shop.yml").toPath(), read("shop.yml").replace("'&dMisc'", "'&dOdds'"));
        type(steve, "shop reload");
        // Steve's refused reload leaves the old files in effect until the console reloads them.
        assertTrue(told(steve).contains("You do not have permission"));
        type(server.getConsoleSender(), "shop reload");
        // This is an exact match: the prefix comes from the edited messages.yml, so the reply
        // itself already uses the reloaded messages.
        assertEquals("[Market] Configuration reloaded.", told(server.getConsoleSender()));
        type(steve, "shop");
        assertEquals("Odds", nameAt(steve, 16));
        type(steve, "shop sell");
        // Through /shop sell the refusal reads "Selling is disabled.", while /sellgui says
        // "Selling is currently disabled.".
        assertTrue(told(steve).contains("Selling is disabled."));
    }

    @Test
    void saveWritesShopYml() throws IOException { // job 5
        // With shop.yml deleted, the file can only come back from the data held in memory; "gems:"
        // shows that subcategories are written too.
        Files.delete(file("shop.yml").toPath());
        type(server.getConsoleSender(), "shop save");
        assertTrue(told(server.getConsoleSender()).contains("Shop data saved."));
        assertTrue(read("shop.yml").contains("gems:"));
        type(steve, "shop save");
        assertTrue(told(steve).contains("You do not have permission"));
    }

    @Test
    void sellScreenOpensUnlessRefused() throws IOException { // job 6
        type(steve, "shop sell");
        assertEquals("Sell Items", title(steve));
        steve.closeInventory();
        type(steve, "sellgui");
        assertEquals("Sell All", nameAt(steve, 49));
        steve.closeInventory();

        steve.setPermission("simpleshop.sell", false);
        type(steve, "sellgui");
        assertTrue(told(steve).contains("You do not have permission"));
        type(steve, "shop sell");
        assertTrue(told(steve).contains("You do not have permission"));
        steve.setPermission("simpleshop.sell", true);
        Files.writeString(file("config.yml").toPath(), read("config.yml").replace("enabled: true", "enabled: false"));
        type(server.getConsoleSender(), "shop reload");
        type(steve, "sellgui");
        assertTrue(told(steve).contains("Selling is currently disabled."));
        type(steve, "shop");
        // Slot 49 of the Ores screen is clicked with selling off; the title staying Ores shows
        // that no sell screen opened.
        click(steve, 13);
        click(steve, 49);
        assertEquals("Ores", title(steve));
    }

    @Test
    void tabCompletesSubCommandsThenCategories() { // job 7
        // Completions come in the plugin's order, sell before save, not sorted.
        assertEquals(List.of("sell", "save"), server.tabComplete(steve, "shop s"));
        assertEquals(List.of("create", "createsub", "createsubcategory"), server.tabComplete(steve, "shopadmin cr"));
        // Category names are offered in lower case, with the subcategory gems among them.
        assertEquals(List.of("blocks", "ores", "gems", "misc"), server.tabComplete(steve, "shopadmin info "));
        // The fourth word is completed as a category name, filtered by its prefix "g".
        assertEquals(List.of("gems"), server.tabComplete(steve, "shopadmin move ores 0 g"));
        // list is offered no argument completions.
        assertEquals(List.of(), server.tabComplete(steve, "shopadmin list "));
    }
}
