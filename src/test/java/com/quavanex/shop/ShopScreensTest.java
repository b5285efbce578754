/*
 * Walks Steve through the category screens opened from /shop: categories and subcategories,
 * paging, going up a level, closing, permission refusals and item drags. The edit helper rewrites
 * shop.yml with a plain text replacement and then reloads through the console. Each replaced
 * snippet must therefore match the shipped file's indentation exactly, or the test runs against an
 * unchanged shop.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Browsing the shop screens and dragging in them (jobs 18 and 24). */
class ShopScreensTest extends ShopTest {

    private void edit(String from, String to) throws IOException {
        // A snippet that is not found leaves the file as it was, without failing.
        Files.writeString(file("shop.yml").toPath(), read("shop.yml").replace(from, to));
        type(server.getConsoleSender(), "shop reload");
    }

    /**
     * Use this only for slots that hold an item: getItem gives null for an empty slot, and getType
     * then throws.
     */
    private Material at(int slot) {
        return screen(steve).getItem(slot).getType();
    }

    @Test
    void browsesCategoriesAndSubcategoriesThenCloses() { // job 18
        type(steve, "shop");
        click(steve, 13);
        assertEquals("Ores", title(steve));
        assertEquals(Material.IRON_INGOT, at(0));
        assertEquals("Gems", nameAt(steve, 9));
        assertEquals("Back", nameAt(steve, 46));
        click(steve, 9);
        assertEquals("Gems", title(steve));
        assertEquals(Material.EMERALD, at(1));
        // Slot 52 is Close. The extra tick runs any task still pending, and a size of 5 means no
        // shop screen remains open.
        click(steve, 52);
        tick();
        assertEquals(5, screen(steve).getSize());
    }

    @Test
    void pagesShowSlotsPast44() throws IOException { // job 18
        // Moves the Blocks item keyed 2 to key 50. With 45 item slots per page (0 to 44), key 50
        // lands on page 2 at slot 50 - 45 = 5, which is where GLASS is checked below.
        edit("      2:\n        material: GLASS", "      50:\n        material: GLASS");
        type(steve, "shop");
        click(steve, 10);
        assertEquals("Page 1/2", nameAt(steve, 47));
        // On page 1 the previous-page slot 45 is a blank filler, and slot 2 no longer shows GLASS.
        assertEquals(" ", nameAt(steve, 45));
        assertEquals(" ", nameAt(steve, 2));
        assertEquals("Next Page", nameAt(steve, 53));
        click(steve, 53);
        assertEquals("Page 2/2", nameAt(steve, 47));
        assertEquals(Material.GLASS, at(5));
        // On the last page the next-page slot 53 turns blank, and slot 45 offers Previous Page.
        assertEquals(" ", nameAt(steve, 53));
        assertEquals("Previous Page", nameAt(steve, 45));
        click(steve, 45);
        assertEquals("Page 1/2", nameAt(steve, 47));
        assertEquals(Material.STONE, at(0));
        click(steve, 53);
        // Clicking the moved item on page 2 opens the quantity screen for GLASS, shown at slot 22.
        click(steve, 5);
        assertEquals("Select Quantity", title(steve));
        assertEquals(Material.GLASS, at(22));
    }

    @Test
    void closingACategoryGoesUpOneLevel() { // job 18
        type(steve, "shop");
        click(steve, 13);
        click(steve, 9);
        // Closing a subcategory reopens its parent and closing a root category reopens Shop; only
        // closing Shop leaves no screen open.
        steve.closeInventory();
        tick();
        assertEquals("Ores", title(steve));
        click(steve, 46);
        assertEquals("Shop", title(steve));
        click(steve, 13);
        steve.closeInventory();
        tick();
        assertEquals("Shop", title(steve));
        steve.closeInventory();
        tick();
        assertEquals(5, screen(steve).getSize());
    }

    @Test
    void categoryWithoutPermissionIsRefused() throws IOException { // job 18
        // The snippets differ in indentation because Gems is a subcategory (eight spaces) and Misc
        // is a root category (four). A mismatch would leave shop.yml unchanged.
        edit("slot: 9\n        permission: ''", "slot: 9\n        permission: shop.gems");
        edit("slot: 16\n    permission: ''", "slot: 16\n    permission: shop.misc");
        type(steve, "shop");
        click(steve, 16);
        // A refusal keeps the current screen open.
        assertTrue(told(steve).contains("You do not have permission to do that."));
        assertEquals("Shop", title(steve));
        click(steve, 13);
        click(steve, 9);
        assertTrue(told(steve).contains("You do not have permission to do that."));
        assertEquals("Ores", title(steve));
        // The permission is granted with no reload, and the next click on Gems succeeds.
        steve.setPermission("shop.gems", true);
        click(steve, 9);
        assertEquals("Gems", title(steve));
    }

    @Test
    void dragIsCancelledExceptOverTheSellScreensFreeSlots() { // job 24
        type(steve, "shop");
        click(steve, 13);
        steve.setItemOnCursor(new ItemStack(Material.COAL, 8));
        // Raw slots 0 and 1 lie in the 54-slot category screen, and raw slot 54 is the player's
        // inventory slot 9. The whole drag is cancelled, so nothing moves and the cursor keeps 8
        // coal.
        steve.drag(0, 1, 54);
        assertEquals(Material.IRON_INGOT, at(0));
        assertNull(steve.getInventory().getItem(9));
        assertEquals(8, steve.getItemOnCursor().getAmount());
        steve.closeInventory();
        tick();
        steve.closeInventory();

        type(steve, "sellgui");
        // Raw slot 81 is the first hotbar slot in a 54-slot view; the checks after it show the
        // cursor holding 8 coal.
        click(steve, 81);
        // A drag that touches the label at 45 is cancelled as a whole, so free slot 44 stays empty
        // too.
        steve.drag(44, 45);
        assertNull(screen(steve).getItem(44));
        assertEquals("Sell GUI", nameAt(steve, 45));
        assertEquals(8, steve.getItemOnCursor().getAmount());
        // Over two free slots the 8 coal split evenly, 4 to each slot, leaving the cursor empty.
        steve.drag(0, 1);
        assertEquals(4, screen(steve).getItem(0).getAmount());
        assertEquals(Material.COAL, at(1));
        assertNull(steve.getItemOnCursor());
    }

    @Test
    void backAndCancelGoUpOneLevel() { // mended Back
        // The 1000 deposit means lack of money cannot be why no diamond arrives after the cancel.
        economy().depositPlayer(steve, 1000);
        type(steve, "shop");
        click(steve, 13);
        click(steve, 9);
        click(steve, 46);
        assertEquals("Ores", title(steve));
        click(steve, 46);
        assertEquals("Shop", title(steve));

        click(steve, 13);
        click(steve, 9);
        click(steve, 0);
        // Slot 50 of Select Quantity goes back to Gems.
        click(steve, 50);
        assertEquals("Gems", title(steve));
        click(steve, 0);
        click(steve, 48);
        assertEquals("Confirm Transaction", title(steve));
        // Slot 15 of the confirm screen cancels and returns to Gems.
        click(steve, 15);
        assertEquals("Gems", title(steve));
        assertEquals(0, count(steve, Material.DIAMOND));
    }

    @Test
    void emptyCornerLeavesAOnePageCategoryAsItIs() { // mended next page
        type(steve, "shop");
        click(steve, 10);
        assertEquals(" ", nameAt(steve, 53));
        // With a single page, the blank corner at 53 does nothing: the title stays Blocks and the
        // items still respond.
        click(steve, 53);
        assertEquals("Blocks", title(steve));
        click(steve, 1);
        assertEquals("Select Quantity", title(steve));
        assertEquals(Material.OAK_LOG, at(22));
    }
}
