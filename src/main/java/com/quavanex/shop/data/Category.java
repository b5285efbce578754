package com.quavanex.shop.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a shop category that can contain both items and subcategories. Categories form a
 * hierarchical tree structure where each category can have a parent and multiple children.
 */
public class Category {

  private String id;
  private String name;
  private List<String> description;
  private Material icon;
  private int slot;
  private String permission;
  private String parentId; // Parent category ID (null for root categories)
  /**
   * Keys are slot numbers; HashMap iteration order is unspecified, so saved item order may differ
   * from insertion order.
   */
  private Map<Integer, ShopItem> items;
  /**
   * LinkedHashMap keeps insertion order, which decides save order and which subcategory wins when
   * two share a slot.
   */
  private Map<String, Category> subcategories;

  /**
   * Creates a new empty category with default values.
   *
   * @param id The unique identifier for this category
   */
  public Category(String id) {
    // The display name falls back to the id until set.
    this.id = id;
    this.name = id;
    this.description = new ArrayList<>();
    this.icon = Material.CHEST;
    this.slot = 0;
    this.permission = "";
    this.parentId = null;
    this.items = new HashMap<>();
    this.subcategories = new LinkedHashMap<>();
  }

  /** Creates a new category with the specified properties. */
  public Category(
      String id, String name, List<String> description, Material icon, int slot, String permission) {
    this.id = id;
    this.name = name;
    // Nulls are replaced with defaults here, but the setters store whatever they are given.
    this.description = description != null ? description : new ArrayList<>();
    this.icon = icon != null ? icon : Material.CHEST;
    this.slot = slot;
    this.permission = permission != null ? permission : "";
    this.parentId = null;
    this.items = new HashMap<>();
    this.subcategories = new LinkedHashMap<>();
  }

  // ==================== Getters and Setters ====================

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getDescription() {
    return description;
  }

  public void setDescription(List<String> description) {
    this.description = description;
  }

  public Material getIcon() {
    return icon;
  }

  public void setIcon(Material icon) {
    this.icon = icon;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public String getPermission() {
    return permission;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  /** Returns true if this is a root category (no parent). */
  public boolean isRootCategory() {
    // Both null and an empty string mark a root category.
    return parentId == null || parentId.isEmpty();
  }

  // ==================== Item Management ====================

  public Map<Integer, ShopItem> getItems() {
    return items;
  }

  public void setItems(Map<Integer, ShopItem> items) {
    this.items = items;
  }

  /** Gets a shop item at the specified slot. Returns null if no item at that slot. */
  public ShopItem getItem(int slot) {
    return items.get(slot);
  }

  /** Adds an item to the category at the specified slot. */
  public void addItem(int slot, ShopItem item) {
    // Replaces any item already at this slot; subcategory slots are not checked.
    items.put(slot, item);
  }

  /** Removes an item from the category at the specified slot. */
  public void removeItem(int slot) {
    items.remove(slot);
  }

  /**
   * Gets the next available slot in this category. Finds the lowest unused slot starting from 0.
   */
  public int getNextAvailableSlot() {
    // Build a set of all used slots including items and subcategories
    Set<Integer> usedSlots = new HashSet<>();
    // Items and subcategories share one slot space. Example: items at 0 and 1 and a subcategory at
    // 2 give 3. No upper bound is applied to the result.
    usedSlots.addAll(items.keySet());
    for (Category subcat : subcategories.values()) {
      usedSlots.add(subcat.getSlot());
    }

    // Find first available slot
    int slot = 0;
    while (usedSlots.contains(slot)) {
      slot++;
    }
    return slot;
  }

  /**
   * Checks if a slot is occupied by an item or subcategory.
   *
   * @param slot The slot to check
   * @return true if the slot is occupied
   */
  public boolean isSlotOccupied(int slot) {
    if (items.containsKey(slot)) {
      return true;
    }
    for (Category subcat : subcategories.values()) {
      if (subcat.getSlot() == slot) {
        return true;
      }
    }
    return false;
  }

  /** Gets a subcategory at the specified slot. Returns null if no subcategory at that slot. */
  public Category getSubcategoryAtSlot(int slot) {
    // With several subcategories on one slot, the first in insertion order is returned.
    for (Category subcat : subcategories.values()) {
      if (subcat.getSlot() == slot) {
        return subcat;
      }
    }
    return null;
  }

  /** Gets the number of items in this category (not counting subcategories). */
  public int getItemCount() {
    return items.size();
  }

  /** Gets a list copy of the items in this category. */
  public List<ShopItem> getItemList() {
    // The list is a new copy, but the ShopItem objects in it are the same instances.
    return new ArrayList<>(items.values());
  }

  // ==================== Subcategory Management ====================

  public Map<String, Category> getSubcategories() {
    // Returns the live map; changes made through it affect this category.
    return subcategories;
  }

  public void setSubcategories(Map<String, Category> subcategories) {
    this.subcategories = subcategories;
  }

  /** Gets a subcategory by ID. Returns null if not found. */
  public Category getSubcategory(String id) {
    return subcategories.get(id);
  }

  /** Adds a subcategory to this category. Sets the parent reference in the subcategory. */
  public void addSubcategory(Category subcategory) {
    // The parent id is copied now; renaming this category later with setId does not update its
    // children.
    subcategory.setParentId(this.id);
    // A subcategory whose id is already present replaces the earlier one.
    subcategories.put(subcategory.getId(), subcategory);
  }

  /** Removes a subcategory from this category. */
  public void removeSubcategory(String id) {
    subcategories.remove(id);
  }

  /** Returns true if this category has any subcategories. */
  public boolean hasSubcategories() {
    return !subcategories.isEmpty();
  }

  /** Returns true if this category has any items directly in it. */
  public boolean hasItems() {
    return !items.isEmpty();
  }

  /** Returns true if this category is empty (no items and no subcategories). */
  public boolean isEmpty() {
    return !hasItems() && !hasSubcategories();
  }

  // ==================== Utility Methods ====================

  /**
   * Creates an ItemStack representing this category's icon for display in the GUI. This does not
   * include price lores - only shows the category's configured icon.
   */
  public ItemStack createIconItem() {
    return new ItemStack(this.icon);
  }

  /**
   * Gets the path of this category as "parentId.id", or just the ID for root categories. Useful
   * for display and debugging.
   */
  public String getFullPath() {
    if (parentId == null || parentId.isEmpty()) {
      return id;
    }
    // Only the direct parent is included. Example: "c" under "b" under "a" gives "b.c", not
    // "a.b.c".
    return parentId + "." + id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Category category = (Category) o;
    // Identity is the id alone, so categories with the same id in different branches are equal;
    // changing the id while held in a hash-based collection breaks lookup.
    return Objects.equals(id, category.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
}
