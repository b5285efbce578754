package com.quavanex.shop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary plugins folder with SimpleShop loaded from plugin.yml,
 * and acts as its players: commands, clicks and chat, each followed by the ticks it needs.
 */
abstract class ShopTest {

    @TempDir
    File dir;
    Server server;
    SimpleShop plugin;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir, true);
        plugin = (SimpleShop) server.loadPlugin();
        steve = server.join("Steve", false);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Each action runs pending scheduler tasks afterwards, so screens the plugin opens on a later
     * tick are in place before the asserts.
     */
    void type(CommandSender sender, String command) {
        server.dispatchCommand(sender, command);
        tick();
    }

    void click(Player player, int rawSlot) {
        click(player, rawSlot, ClickType.LEFT);
    }

    void click(Player player, int rawSlot, ClickType type) {
        player.click(rawSlot, type);
        tick();
    }

    void chat(Player player, String text) {
        player.chat(text);
        tick();
    }

    void tick() {
        server.getScheduler().runPending();
    }

    /** What the sender was told since the last call, colour codes stripped. */
    String told(CommandSender sender) {
        String all = sender.getMessages().stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
        sender.getMessages().clear();
        return all;
    }

    Inventory screen(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    String title(Player player) {
        return ChatColor.stripColor(screen(player).getTitle());
    }

    /** The display name of the item at a slot of the open screen, colour codes stripped. */
    String nameAt(Player player, int slot) {
        ItemStack item = screen(player).getItem(slot);
        // This gives null for an empty slot, so comparing it with a name fails instead of
        // throwing.
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    /** The lore of the item at a slot of the open screen, one text, colour codes stripped. */
    String loreAt(Player player, int slot) {
        // It needs an item with lore at the slot; an empty slot throws.
        return ChatColor.stripColor(String.join("\n", screen(player).getItem(slot).getItemMeta().getLore()));
    }

    Economy economy() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    double balance(Player player) {
        return economy().getBalance(player);
    }

    int count(Player player, Material material) {
        int total = 0;
        // Slots 0-35 are the hotbar and the main inventory. Armour and the off-hand are not
        // counted.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            total += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return total;
    }

    File file(String name) {
        // The plugin's data folder is SimpleShop under the temporary plugins folder.
        return new File(dir, "SimpleShop/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }
}
