package com.quavanex.shop.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item offered in a shop category: its material, optional name, lore and custom model data,
 * and its buy and sell prices. A sell price of -1 means the item cannot be sold.
 */
public class ShopItem {

  private final Material material;
  private String name;
  private List<String> lore;
  private double buyPrice;
  private double sellPrice;
  private int customModelData;

  public ShopItem(Material material, String name, List<String> lore, double buyPrice, double sellPrice) {
    this.material = material;
    this.name = name;
    setLore(lore);
    this.buyPrice = buyPrice;
    this.sellPrice = sellPrice;
  }

  /** Creates a shop item from a held item: its material, display name, lore and model data. */
  public ShopItem(ItemStack item, double buyPrice, double sellPrice) {
    this(item.getType(), null, null, buyPrice, sellPrice);
    ItemMeta meta = item.getItemMeta();
    if (meta.hasDisplayName()) {
      this.name = meta.getDisplayName();
    }
    setLore(meta.getLore());
    if (meta.hasCustomModelData()) {
      this.customModelData = meta.getCustomModelData();
    }
  }

  // ==================== Getters and Setters ====================

  public Material getMaterial() {
    return material;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getLore() {
    return lore;
  }

  /** Sets the lore; null clears it. */
  public void setLore(List<String> lore) {
    this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
  }

  public double getBuyPrice() {
    return buyPrice;
  }

  public void setBuyPrice(double buyPrice) {
    this.buyPrice = buyPrice;
  }

  public double getSellPrice() {
    return sellPrice;
  }

  public void setSellPrice(double sellPrice) {
    this.sellPrice = sellPrice;
  }

  public void setNotSellable() {
    this.sellPrice = -1;
  }

  /** Returns true if the item can be sold: a sell price that is not negative. */
  public boolean isSellable() {
    return sellPrice >= 0;
  }

  /** Returns the custom model data, 0 for none. */
  public int getCustomModelData() {
    return customModelData;
  }

  public void setCustomModelData(int customModelData) {
    this.customModelData = customModelData;
  }

  public int getMaxStackSize() {
    return material.getMaxStackSize();
  }

  // ==================== Utility Methods ====================

  /** Returns true if the stack is this item: the same material and custom model data. */
  public boolean matches(ItemStack item) {
    if (item == null || item.getType() != material) {
      return false;
    }
    ItemMeta meta = item.getItemMeta();
    return (meta.hasCustomModelData() ? meta.getCustomModelData() : 0) == customModelData;
  }

  public ItemStack createItemStack() {
    return createItemStack(1);
  }

  /** Creates a stack of this item with its name, lore and model data applied. */
  public ItemStack createItemStack(int amount) {
    ItemStack item = new ItemStack(material, amount);
    ItemMeta meta = item.getItemMeta();
    if (name != null) {
      meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
    }
    if (!lore.isEmpty()) {
      meta.setLore(lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).toList());
    }
    if (customModelData > 0) {
      meta.setCustomModelData(customModelData);
    }
    item.setItemMeta(meta);
    return item;
  }

  /** Returns the name, or else the material's name in words ("Iron Ingot"). */
  public String getDisplayName() {
    if (name != null) {
      return name;
    }
    StringBuilder words = new StringBuilder();
    for (String word : material.name().toLowerCase().split("_")) {
      words.append(words.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return words.toString();
  }
}
