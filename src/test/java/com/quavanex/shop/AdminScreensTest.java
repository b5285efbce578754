/*
 * Drives the admin edit screens as an op who has switched admin mode on, and after each step
 * checks both the open screen and shop.yml as read back from disk. Shift-right-clicking an entry
 * in admin mode opens its edit screen. A button there either acts at once or closes the screen and
 * waits for a line of chat, which is then applied and saved. The last two tests check that typing
 * "cancel", or leaving the server, ends a pending input, so later chat is ordinary chat and the
 * entry keeps its old name.
 */
package com.quavanex.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The admin item, category and position screens, and chat input (jobs 25-27). */
class AdminScreensTest extends ShopTest {

    /** An op in admin mode with the main shop open. */
    private Player admin() {
        // "shop admin" switches admin mode on before "shop" opens the main screen, so the
        // shift-right-clicks in later steps open edit screens.
        Player alex = server.join("Alex", true);
        type(alex, "shop admin");
        type(alex, "shop");
        told(alex);
        return alex;
    }

    /** Shift-right-clicks a slot of the open screen, clicks a button of the edit screen, then types the lines. */
    private void edit(Player p, int slot, int button, String... lines) {
        click(p, slot, ClickType.SHIFT_RIGHT);
        click(p, button);
        // Each line answers one chat prompt in order, so a button that asks twice needs two lines;
        // with no lines the input is left pending.
        for (String line : lines) {
            chat(p, line);
        }
    }

    private ConfigurationSection yml(String path) {
        // Loads the file afresh on every call, so assertions see only what was saved; the path is
        // relative to the categories section.
        return YamlConfiguration.loadConfiguration(file("shop.yml")).getConfigurationSection("categories." + path);
    }

    @Test
    void adminItemScreenEditsTheItem() { // job 25
        Player alex = admin();
        click(alex, 16);
        click(alex, 1, ClickType.SHIFT_RIGHT);
        assertEquals("Edit Item", title(alex));
        assertEquals(27, screen(alex).getSize());
        // Button 10 asks for a name in chat; a size of 5 is the player's own crafting view, which
        // shows the shop screen was closed for typing.
        click(alex, 10);
        assertEquals(5, screen(alex).getSize());
        assertTrue(told(alex).contains("Type the new item name in chat"));
        chat(alex, "&6Rye Bread");
        assertEquals("Rye Bread", nameAt(alex, 1));
        // & codes are translated before saving: "&6Rye Bread" is stored as "§6Rye Bread", while
        // nameAt reads it without the colour.
        assertEquals("§6Rye Bread", yml("misc.items.1").getString("name"));

        // "cheap" is refused and leaves the 4.5 from the edit before it in place; "none" on button
        // 12 stores a sell price of -1; button 14 splits lore at "|" into two lines.
        edit(alex, 1, 11, "4.5");
        edit(alex, 1, 11, "cheap");
        assertTrue(told(alex).contains("Invalid price."));
        edit(alex, 1, 12, "none");
        edit(alex, 1, 14, "Warm|&7Soft");
        ConfigurationSection bread = yml("misc.items.1");
        assertEquals(4.5, bread.getDouble("buy-price", 0));
        assertEquals(-1, bread.getDouble("sell-price", 0));
        assertEquals(List.of("Warm", "§7Soft"), bread.getStringList("lore"));
        // "clear" removes the lore key entirely instead of saving an empty list.
        edit(alex, 1, 14, "clear");
        assertFalse(yml("misc.items.1").contains("lore"));

        // Button 15 moves the item to the named category: misc loses index 1 and blocks gains it
        // at index 3, the next after its 0, 1 and 2, while the player stays on Misc.
        edit(alex, 1, 15, "blocks");
        assertNull(yml("misc.items.1"));
        assertEquals("BREAD", yml("blocks.items.3").getString("material"));
        assertEquals("Misc", title(alex));
        // Button 22 returns to Misc without changing the item at slot 0; button 16 then removes
        // it, which leaves misc with no items.
        edit(alex, 0, 22);
        assertEquals("Misc", title(alex));
        edit(alex, 0, 16);
        assertTrue(told(alex).contains("Removed"));
        assertTrue(yml("misc.items").getKeys(false).isEmpty());
    }

    @Test
    void adminCategoryScreenEditsTheCategory() { // job 26
        Player alex = admin();
        // The coal goes to the first free hotbar slot, the held slot of a fresh player, so both
        // the icon button and the add-item button read it.
        alex.getInventory().addItem(new ItemStack(Material.COAL, 5));
        click(alex, 16, ClickType.SHIFT_RIGHT);
        assertEquals("Edit Category", title(alex));
        assertEquals(36, screen(alex).getSize());
        click(alex, 11);
        assertEquals(Material.COAL, screen(alex).getItem(4).getType());
        assertEquals("COAL", yml("misc").getString("icon"));
        // Button 14 adds the held coal, asking for the buy price and then the sell price; it takes
        // index 2, after misc's items 0 and 1.
        click(alex, 14);
        chat(alex, "8");
        chat(alex, "none");
        ConfigurationSection coal = yml("misc.items.2");
        assertEquals("COAL", coal.getString("material"));
        assertEquals(8, coal.getDouble("buy-price", 0));
        assertEquals(-1, coal.getDouble("sell-price", 0));

        type(alex, "shop");
        // Button 15 makes a subcategory from the typed name: "Rare Stuff" becomes key rare_stuff
        // at slot 3, the first slot after the three items, and "rare stuff" maps to the same key,
        // so it is refused and the edit screen stays open.
        edit(alex, 16, 15, "Rare Stuff");
        assertEquals("Misc", title(alex));
        assertEquals(3, yml("misc.subcategories.rare_stuff").getInt("slot"));
        type(alex, "shop");
        edit(alex, 16, 15, "rare stuff");
        assertTrue(told(alex).contains("A subcategory with that name already exists!"));
        assertEquals("Edit Category", title(alex));
        // Renaming to "&eOdds" changes what the main shop shows at the category's slot 16.
        click(alex, 10);
        chat(alex, "&eOdds");
        assertEquals("Odds", nameAt(alex, 16));

        click(alex, 16);
        // On the 36-slot edit screen button 31 goes back and button 16 deletes: deleting the
        // subcategory at slot 3 keeps the player in Odds, while deleting the category itself
        // returns to the main shop.
        edit(alex, 3, 31);
        assertEquals("Odds", title(alex));
        edit(alex, 3, 16);
        assertNull(yml("misc.subcategories.rare_stuff"));
        assertEquals("Odds", title(alex));
        type(alex, "shop");
        edit(alex, 16, 16);
        assertTrue(told(alex).contains("Category Odds deleted."));
        assertNull(yml("misc"));
        assertEquals("Shop", title(alex));
    }

    @Test
    void positionScreenMovesSwapsRefusesAndCancels() { // job 26
        Player alex = admin();
        // Button 12 opens a 54-slot position picker; an empty slot moves the category there, and
        // slot 10, held by blocks, swaps the two, so blocks takes misc's old slot 20.
        edit(alex, 16, 12);
        assertEquals("Select Position", title(alex));
        assertEquals(54, screen(alex).getSize());
        click(alex, 20);
        assertEquals("Misc", nameAt(alex, 20));
        assertEquals(20, yml("misc").getInt("slot"));
        edit(alex, 20, 12);
        click(alex, 10);
        assertEquals(10, yml("misc").getInt("slot"));
        assertEquals(20, yml("blocks").getInt("slot"));
        edit(alex, 10, 12);
        // Slot 49 cancels: misc keeps slot 10 and the player returns to the screen the edit began
        // on.
        click(alex, 49);
        assertTrue(told(alex).contains("Position change cancelled."));
        assertEquals("Shop", title(alex));
        assertEquals(10, yml("misc").getInt("slot"));

        // In Ores the gems subcategory sits at slot 9; slot 0 holds an item, so the move is
        // refused and the picker stays open, and cancelling then returns to Ores.
        click(alex, 13);
        edit(alex, 9, 12);
        click(alex, 0);
        assertTrue(told(alex).contains("This slot is occupied by an item!"));
        assertEquals("Select Position", title(alex));
        assertEquals(9, yml("ores.subcategories.gems").getInt("slot"));
        click(alex, 49);
        assertEquals("Ores", title(alex));
    }

    @Test
    void cancelDropsThePendingInput() { // job 27
        Player alex = admin();
        click(alex, 16);
        // "cancel" ends the name input and reopens the main shop rather than Misc; the next line
        // goes out as ordinary chat and the name stays "Fresh Bread".
        edit(alex, 1, 10, "cancel");
        assertTrue(told(alex).contains("Input cancelled."));
        assertEquals("Shop", title(alex));
        chat(alex, "Rye Bread");
        assertTrue(told(alex).contains("<Alex> Rye Bread"));
        assertEquals("Fresh Bread", yml("misc.items.1").getString("name"));
    }

    @Test
    void leavingDropsInputSessionAndAdminMode() { // job 27
        Player alex = admin();
        click(alex, 16);
        // Name input is left pending with no line typed, and Misc is reopened before quitting;
        // after the quit the player's screen is their own 5-slot view.
        edit(alex, 1, 10);
        type(alex, "shop");
        click(alex, 16);
        server.quit(alex);
        tick();
        assertEquals(5, screen(alex).getSize());

        // A new join under the same name shows only blank filler at slot 48, and its chat no
        // longer answers the old prompt, so the item keeps its name.
        Player again = server.join("Alex", true);
        type(again, "shop");
        click(again, 16);
        assertEquals(" ", nameAt(again, 48));
        chat(again, "Rye Bread");
        assertTrue(told(again).contains("<Alex> Rye Bread"));
        assertEquals("Fresh Bread", nameAt(again, 1));
    }
}
