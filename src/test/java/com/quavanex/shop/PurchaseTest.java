/*
 * Walks a player through buying, with money put on the economy directly: the quantity screen, the
 * confirmation screen for costly items, buying on one click when the quantity screen is switched
 * off, and the refusals for money, inventory space and cooldown. Each test checks the balance,
 * item counts and chat reply after the click that completes or refuses the purchase.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Buying: the quantity screen, the confirmation screen, direct purchase and the outcomes (jobs 19-22). */
class PurchaseTest extends ShopTest {

    /** Opens /shop and clicks the given slots in turn. */
    private void open(Player player, int... slots) {
        type(player, "shop");
        for (int slot : slots) {
            click(player, slot);
        }
    }

    private int previewAmount() {
        // Slot 22 of the quantity screen shows the item with the current amount as its stack size.
        return screen(steve).getItem(22).getAmount();
    }

    @Test
    void quantityScreenStepsTogglesAndBuys() { // job 19
        economy().depositPlayer(steve, 100);
        open(steve, 10, 0);
        assertEquals("Select Quantity", title(steve));
        assertEquals(1, previewAmount());
        // Button and expected amount in pairs, starting from 1 for stone: 25 gives 64, 20 takes 16
        // off to 48, 21 and 23 step by one, 19 from 48 falls to 1, 24 adds 16 to reach 17, and 31
        // jumps to 64, so the amount stays between 1 and 64.
        int[] slots = {25, 20, 21, 23, 19, 24, 31, 19, 24};
        int[] amounts = {64, 48, 47, 48, 1, 17, 64, 1, 17};
        for (int i = 0; i < slots.length; i++) {
            click(steve, slots[i]);
            assertEquals(amounts[i], previewAmount(), "after slot " + slots[i]);
        }
        assertTrue(loreAt(steve, 48).contains("Buy 17x for $17.00"));
        click(steve, 48);
        // Stone costs $1.00, so 17 cost $17 and 100 − 17 = 83; after buying, the player is back on
        // Blocks.
        assertEquals(83, balance(steve));
        assertEquals(17, count(steve, Material.STONE));
        assertTrue(told(steve).contains("You bought 17x Stone for $17.00!"));
        assertEquals("Blocks", title(steve));

        // Slot 4 switches to stacks for the misc ender pearl, which stacks to 16: 2 stacks are 32
        // items for $480, $15 each, and 31 gives 64 stacks of 1024 items. Back in items mode, 31
        // gives 16, one stack.
        open(steve, 16, 0, 4);
        assertEquals("Mode: Stacks", nameAt(steve, 4));
        assertTrue(loreAt(steve, 22).contains("Stacks: 1 (16 items)"));
        click(steve, 23);
        assertTrue(loreAt(steve, 48).contains("Buy 32x for $480.00"));
        click(steve, 31);
        assertTrue(loreAt(steve, 22).contains("Stacks: 64 (1024 items)"));
        click(steve, 4);
        assertEquals("Mode: Items", nameAt(steve, 4));
        click(steve, 31);
        assertEquals(16, previewAmount());
        // Slot 50 cancels: the player returns to Misc with no money taken and no pearls given.
        click(steve, 50);
        assertEquals("Misc", title(steve));
        assertEquals(83, balance(steve));
        assertEquals(0, count(steve, Material.ENDER_PEARL));
    }

    @Test
    void confirmationScreenFromTheThreshold() { // job 20
        economy().depositPlayer(steve, 500);
        // The $100 diamond in Gems opens a confirmation screen instead of buying; slot 15 cancels
        // without charging, and slot 11 confirms and charges.
        open(steve, 13, 9, 0, 48);
        assertEquals("Confirm Transaction", title(steve));
        assertEquals(27, screen(steve).getSize());
        assertTrue(loreAt(steve, 13).contains("1x Diamond"));
        assertTrue(loreAt(steve, 13).contains("Total cost: $100.00"));
        assertEquals("Confirm", nameAt(steve, 11));
        click(steve, 15);
        assertEquals("Gems", title(steve));
        assertEquals(500, balance(steve));

        click(steve, 0);
        click(steve, 48);
        click(steve, 11);
        assertEquals(400, balance(steve));
        assertEquals(1, count(steve, Material.DIAMOND));
        assertTrue(told(steve).contains("You bought 1x Diamond for $100.00!"));
        assertEquals("Gems", title(steve));
    }

    @Test
    void directPurchaseWithoutQuantityScreen() throws IOException { // job 21
        // With show-quantity-gui off and a reload, one click on an item buys one at once; two oak
        // logs at $4 leave 10 − 8 = 2.
        Files.writeString(file("config.yml").toPath(),
                read("config.yml").replace("show-quantity-gui: true", "show-quantity-gui: false"));
        type(server.getConsoleSender(), "shop reload");
        steve.setPermission("simpleshop.bypass.cooldown", true);
        economy().depositPlayer(steve, 10);
        open(steve, 10, 1);
        assertEquals("Blocks", title(steve));
        assertEquals(1, count(steve, Material.OAK_LOG));
        assertTrue(told(steve).contains("You bought 1x Oak Log for $4.00!"));
        click(steve, 1);
        assertEquals(2, count(steve, Material.OAK_LOG));
        assertEquals(2, balance(steve));
    }

    @Test
    void notEnoughMoneyFullAndPartlyFullInventory() { // job 22
        economy().depositPlayer(steve, 5);
        // Slot 24 raises the order to 17 stone, $17 against a $5 balance, so nothing is bought.
        open(steve, 10, 0, 24, 48);
        assertTrue(told(steve).contains("You need $17.00 but have only $5.00."));
        assertEquals(0, count(steve, Material.STONE));

        // 36 swords, which do not stack, fill every storage slot, so buying stone is refused and
        // nothing is charged.
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD, 36));
        click(steve, 0);
        click(steve, 48);
        assertTrue(told(steve).contains("Your inventory is full!"));
        assertEquals(0, count(steve, Material.STONE));
        assertEquals(5, balance(steve));

        // Slot 35 now holds 60 stone, room for only 4 of the 17 ordered; only those 4 are charged,
        // so 5 + 20 − 4 = 21.
        steve.getInventory().setItem(35, new ItemStack(Material.STONE, 60));
        economy().depositPlayer(steve, 20);
        click(steve, 0);
        click(steve, 24);
        click(steve, 48);
        assertTrue(told(steve).contains("Your inventory filled up: you got only 4x Stone."));
        assertEquals(64, count(steve, Material.STONE));
        assertEquals(21, balance(steve));
    }

    @Test
    void cooldownBetweenPurchasesUnlessBypassed() { // job 22
        economy().depositPlayer(steve, 10);
        // The second buy comes straight after the first and is refused, leaving 1 stone and $9;
        // with the bypass permission a second buy goes through at once.
        open(steve, 10, 0, 48, 0, 48);
        assertTrue(told(steve).contains("Please wait a moment before trading again."));
        assertEquals(1, count(steve, Material.STONE));
        assertEquals(9, balance(steve));

        steve.setPermission("simpleshop.bypass.cooldown", true);
        click(steve, 0);
        click(steve, 48);
        assertEquals(2, count(steve, Material.STONE));
        assertEquals(8, balance(steve));
    }
}
