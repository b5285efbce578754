/*
 * Builds GUI items through chained calls. Each builder works on its own clone of the stack and a
 * meta copy taken from it, the calls edit that meta, and build writes it back onto the clone. All
 * text passes through colorize, which turns & codes into colour codes. The static helpers produce
 * the shop's standard buttons, and createFiller returns null when no filler material is given.
 */
package com.quavanex.shop.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the items shown in the shop GUIs.
 * Names and lore take & colour codes.
 */
public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(new ItemStack(material));
    }

    public ItemBuilder(ItemStack item) {
        // The clone keeps the caller's stack unchanged. Meta edits stay off the item until build
        // applies them.
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(colorize(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    public ItemBuilder lore(List<String> lines) {
        meta.setLore(lines.stream().map(ItemBuilder::colorize).toList());
        return this;
    }

    public ItemBuilder addLore(String... lines) {
        // Appends to the current lore. Only the new lines are colourized, and the old lines are
        // kept as stored.
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.addAll(Arrays.stream(lines).map(ItemBuilder::colorize).toList());
        meta.setLore(lore);
        return this;
    }

    /** Makes the item shine as if enchanted. */
    public ItemBuilder glow() {
        meta.setEnchantmentGlintOverride(true);
        return this;
    }

    public ItemStack build() {
        // Each call writes the current meta onto the same held stack, so repeated builds return
        // one and the same object.
        item.setItemMeta(meta);
        return item;
    }

    // ==================== Common Buttons ====================

    /**
     * Creates a filler pane for empty slots.
     *
     * @param material The filler material, or null for no filler
     * @return The filler item, or null
     */
    public static ItemStack createFiller(Material material) {
        // A single-space name shows a blank tooltip instead of the material's name.
        return material == null ? null : new ItemBuilder(material).name(" ").build();
    }

    public static ItemStack createBackButton(Material material) {
        return new ItemBuilder(material).name("&c&lBack").lore("&7Return to the previous menu").build();
    }

    public static ItemStack createCloseButton(Material material) {
        return new ItemBuilder(material).name("&c&lClose").lore("&7Close the shop").build();
    }

    public static ItemStack createCancelButton(Material material) {
        return new ItemBuilder(material).name("&c&lCancel").lore("&7Go back without buying").build();
    }

    public static ItemStack createPreviousPageButton(Material material, int page, int totalPages) {
        // The page is shown shifted by one. For page 3 of 5 this reads "Go to page 2/5", and the
        // next button reads "4/5".
        return new ItemBuilder(material).name("&e&lPrevious Page")
                .lore("&7Go to page " + (page - 1) + "/" + totalPages).build();
    }

    public static ItemStack createNextPageButton(Material material, int page, int totalPages) {
        return new ItemBuilder(material).name("&e&lNext Page")
                .lore("&7Go to page " + (page + 1) + "/" + totalPages).build();
    }

    private static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
