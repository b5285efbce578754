package com.quavanex.shop.data;

import com.quavanex.shop.SimpleShop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Manages loading, saving, and undo operations for shop data. Handles hierarchical category
 * structure with unlimited nesting.
 */
public class DataManager {

  private final SimpleShop plugin;
  private File shopFile;
  private File undoFile;
  private YamlConfiguration shopConfig;

  private Map<String, Category> categories;

  private String lastUndoDescription;
  private boolean hasUndo;

  public DataManager(SimpleShop plugin) {
    this.plugin = plugin;
    this.categories = new LinkedHashMap<>();

    this.shopFile = new File(plugin.getDataFolder(), "shop.yml");
    this.undoFile = new File(plugin.getDataFolder(), "shop_undo.yml");
    // The flag starts from the file so a backup survives a restart, though its description does
    // not.
    this.hasUndo = undoFile.exists();
    this.lastUndoDescription = "";
  }

  /**
   * Saves the current shop state as an undo backup.
   *
   * @param description Description of the action that triggered this backup
   */
  public void saveUndoState(String description) {
    try {
      // The backup copies shop.yml on disk, not the in-memory state, so unsaved edits are not
      // captured. Only one backup is kept and each call replaces it. If shop.yml is missing, an
      // older backup stays in place.
      if (shopFile.exists()) {
        Files.copy(shopFile.toPath(), undoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        this.lastUndoDescription = description;
        this.hasUndo = true;
        plugin.debug("Saved undo state: " + description);
      }
    } catch (IOException e) {
      plugin.getLogger().log(Level.WARNING, "Failed to save undo state", e);
    }
  }

  /**
   * Restores the shop from the last undo backup.
   *
   * @return true if undo was successful
   */
  public boolean undo() {
    if (!hasUndo || !undoFile.exists()) {
      return false;
    }

    try {
      Files.copy(undoFile.toPath(), shopFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      // Loading after the copy discards any unsaved in-memory changes.
      loadShopData();
      // Deleting the backup limits each backup to one undo; the delete result is ignored, but
      // hasUndo is cleared either way.
      undoFile.delete();
      hasUndo = false;
      plugin.debug("Undo successful: " + lastUndoDescription);
      return true;
    } catch (IOException e) {
      plugin.getLogger().log(Level.WARNING, "Failed to undo", e);
      return false;
    }
  }

  /** Returns true if there is an undo state available. */
  public boolean hasUndoState() {
    // Requires both the flag and the file, so a backup removed from disk reads as unavailable.
    return hasUndo && undoFile.exists();
  }

  /** Returns the description of the last undo backup. */
  public String getLastUndoDescription() {
    return lastUndoDescription;
  }

  /**
   * Loads shop data from the YAML file.
   *
   * @return true if data was loaded successfully
   */
  public boolean loadShopData() {
    // Clearing first means categories that fail to load are absent rather than kept from the
    // previous state.
    categories.clear();

    if (!shopFile.exists()) {
      // Copies the bundled default without overwriting, and only when no shop.yml exists.
      plugin.saveResource("shop.yml", false);
    }

    // Every return path below yields true, including when the file has no categories section.
    shopConfig = YamlConfiguration.loadConfiguration(shopFile);

    ConfigurationSection categoriesSection = shopConfig.getConfigurationSection("categories");
    if (categoriesSection == null) {
      plugin.getLogger().warning("No categories found in shop.yml!");
      return true;
    }

    // Only root keys here; each failing root category is logged and skipped so the rest still
    // load.
    for (String categoryId : categoriesSection.getKeys(false)) {
      try {
        Category category =
            loadCategory(
                categoryId, categoriesSection.getConfigurationSection(categoryId), null);
        if (category != null) {
          categories.put(categoryId, category);
          plugin.debug(
              "Loaded category: " + categoryId + " with " + category.getItemCount() + " items");
        }
      } catch (Exception e) {
        plugin.getLogger().log(Level.WARNING, "Failed to load category: " + categoryId, e);
      }
    }

    plugin.getLogger().info("Loaded " + categories.size() + " categories.");
    return true;
  }

  /**
   * Recursively loads a category and its subcategories.
   *
   * @param id The category ID
   * @param section The config section for this category
   * @param parentId The parent category ID (null for root categories)
   * @return The loaded category
   */
  private Category loadCategory(String id, ConfigurationSection section, String parentId) {
    if (section == null) {
      return null;
    }

    String name = section.getString("name", id);
    List<String> description = section.getStringList("description");

    Material icon = Material.CHEST;
    // The icon name is upper-cased, so "chest" works; an unknown name keeps CHEST and logs a
    // warning.
    String iconStr = section.getString("icon", "CHEST");
    try {
      icon = Material.valueOf(iconStr.toUpperCase());
    } catch (IllegalArgumentException e) {
      plugin.getLogger().warning("Invalid icon material '" + iconStr + "' for category " + id);
    }

    // Categories without a slot all land on 0.
    int slot = section.getInt("slot", 0);
    String permission = section.getString("permission", "");

    Category category = new Category(id, name, description, icon, slot, permission);
    category.setParentId(parentId);

    // Load items
    ConfigurationSection itemsSection = section.getConfigurationSection("items");
    if (itemsSection != null) {
      for (String slotKey : itemsSection.getKeys(false)) {
        try {
          // Item keys must parse as integers; other keys are logged and skipped.
          int itemSlot = Integer.parseInt(slotKey);
          ConfigurationSection itemSection = itemsSection.getConfigurationSection(slotKey);
          if (itemSection != null) {
            // A null item (unknown material) is skipped; loadShopItem has already logged it.
            ShopItem item = loadShopItem(itemSection);
            if (item != null) {
              category.addItem(itemSlot, item);
            }
          }
        } catch (NumberFormatException e) {
          plugin.getLogger().warning("Invalid slot number '" + slotKey + "' in category " + id);
        }
      }
    }

    // Load subcategories recursively
    ConfigurationSection subcategoriesSection = section.getConfigurationSection("subcategories");
    if (subcategoriesSection != null) {
      for (String subId : subcategoriesSection.getKeys(false)) {
        try {
          // The current id is passed as the parent, and nesting depth has no limit.
          Category subcategory =
              loadCategory(subId, subcategoriesSection.getConfigurationSection(subId), id);
          if (subcategory != null) {
            category.addSubcategory(subcategory);
          }
        } catch (Exception e) {
          // A failing subcategory is dropped while its parent still loads.
          plugin.getLogger().log(Level.WARNING, "Failed to load subcategory: " + subId, e);
        }
      }
    }

    return category;
  }

  private ShopItem loadShopItem(ConfigurationSection section) {
    // A missing material loads as STONE; an unknown one makes the whole item null.
    String materialStr = section.getString("material", "STONE");
    Material material;
    try {
      material = Material.valueOf(materialStr.toUpperCase());
    } catch (IllegalArgumentException e) {
      plugin.getLogger().warning("Invalid material: " + materialStr);
      return null;
    }

    String name = section.getString("name");
    List<String> lore = section.getStringList("lore");

    // A missing buy price loads as 0 and a missing sell price as -1.
    double buyPrice = section.getDouble("buy-price", 0);
    double sellPrice = section.getDouble("sell-price", -1);

    ShopItem item = new ShopItem(material, name, lore, buyPrice, sellPrice);

    // Checked with contains so an absent key leaves the ShopItem's own default.
    if (section.contains("custom-model-data")) {
      item.setCustomModelData(section.getInt("custom-model-data"));
    }

    return item;
  }

  public boolean saveShopData() {
    try {
      // A fresh document is built each time, so any key in shop.yml not written below is lost on
      // save.
      shopConfig = new YamlConfiguration();

      ConfigurationSection categoriesSection = shopConfig.createSection("categories");
      for (Map.Entry<String, Category> entry : categories.entrySet()) {
        saveCategory(categoriesSection, entry.getKey(), entry.getValue());
      }

      // The version is written but not read by loadShopData.
      shopConfig.set("shop-version", 1);

      shopConfig.save(shopFile);
      plugin.debug("Shop data saved successfully.");
      return true;

    } catch (IOException e) {
      plugin.getLogger().log(Level.SEVERE, "Failed to save shop data!", e);
      return false;
    }
  }

  /**
   * Recursively saves a category and its subcategories.
   *
   * @param parent The parent section
   * @param id The category ID
   * @param category The category to save
   */
  private void saveCategory(ConfigurationSection parent, String id, Category category) {
    ConfigurationSection section = parent.createSection(id);
    section.set("name", category.getName());
    section.set("description", category.getDescription());
    // Requires a non-null icon; the setter allows null.
    section.set("icon", category.getIcon().name());
    section.set("slot", category.getSlot());
    section.set("permission", category.getPermission());

    // Save items
    ConfigurationSection itemsSection = section.createSection("items");
    for (Map.Entry<Integer, ShopItem> entry : category.getItems().entrySet()) {
      saveShopItem(itemsSection, String.valueOf(entry.getKey()), entry.getValue());
    }

    // Save subcategories recursively
    ConfigurationSection subcategoriesSection = section.createSection("subcategories");
    for (Map.Entry<String, Category> entry : category.getSubcategories().entrySet()) {
      saveCategory(subcategoriesSection, entry.getKey(), entry.getValue());
    }
  }

  private void saveShopItem(ConfigurationSection parent, String slot, ShopItem item) {
    ConfigurationSection section = parent.createSection(slot);
    section.set("material", item.getMaterial().name());
    // A null name is left out so it loads back as null.
    if (item.getName() != null) {
      section.set("name", item.getName());
    }
    if (!item.getLore().isEmpty()) {
      section.set("lore", item.getLore());
    }
    section.set("buy-price", item.getBuyPrice());
    section.set("sell-price", item.getSellPrice());
    // Zero or negative custom model data is not written, so it reloads as the ShopItem default.
    if (item.getCustomModelData() > 0) {
      section.set("custom-model-data", item.getCustomModelData());
    }
  }

  // ==================== Public API ====================

  public Map<String, Category> getCategories() {
    // Live map of root categories only; nested ones are reached through getSubcategories.
    return categories;
  }

  /**
   * Gets a category by its ID. Searches recursively through all levels of the hierarchy.
   *
   * @param id The category ID
   * @return The category, or null if not found
   */
  public Category getCategory(String id) {
    // Try direct lookup first
    if (categories.containsKey(id)) {
      // A root with this id takes precedence over any nested one.
      return categories.get(id);
    }

    // Search recursively
    for (Category category : categories.values()) {
      // Each tree is searched depth-first in map order; with duplicate ids the first found is
      // returned.
      Category found = findCategoryRecursive(category, id);
      if (found != null) {
        return found;
      }
    }

    return null;
  }

  private Category findCategoryRecursive(Category parent, String id) {
    // Check if subcategory with this ID exists
    if (parent.getSubcategories().containsKey(id)) {
      return parent.getSubcategories().get(id);
    }

    // Search in subcategories
    for (Category subcategory : parent.getSubcategories().values()) {
      Category found = findCategoryRecursive(subcategory, id);
      if (found != null) {
        return found;
      }
    }

    return null;
  }

  public void addCategory(Category category) {
    categories.put(category.getId(), category);
  }

  public void removeCategory(String id) {
    // Removes every category with this id, at the root and at any depth.
    categories.remove(id);
    // Also remove from parent if it's a subcategory
    for (Category category : categories.values()) {
      removeCategoryRecursive(category, id);
    }
  }

  private void removeCategoryRecursive(Category parent, String id) {
    // Removing before recursing means the removed subtree is not searched.
    parent.getSubcategories().remove(id);
    for (Category subcategory : parent.getSubcategories().values()) {
      removeCategoryRecursive(subcategory, id);
    }
  }

  public boolean categoryExists(String id) {
    return getCategory(id) != null;
  }

  /** Gets all category IDs including nested ones. Returns a flat list of all category IDs. */
  public List<String> getCategoryNames() {
    // Depth-first, parent before children; the same id can appear more than once.
    List<String> names = new ArrayList<>();
    for (Category category : categories.values()) {
      names.add(category.getId());
      addSubcategoryNames(category, names);
    }
    return names;
  }

  private void addSubcategoryNames(Category parent, List<String> names) {
    for (Category subcategory : parent.getSubcategories().values()) {
      names.add(subcategory.getId());
      addSubcategoryNames(subcategory, names);
    }
  }

  /**
   * Finds all category/slot combinations that contain an item matching the given ItemStack. Searches
   * recursively through all categories and subcategories.
   */
  public List<ShopItemMatch> findMatchingItems(ItemStack item) {
    List<ShopItemMatch> matches = new ArrayList<>();
    for (Category category : categories.values()) {
      findMatchingItemsRecursive(category, item, matches);
    }
    return matches;
  }

  private void findMatchingItemsRecursive(
      Category category, ItemStack item, List<ShopItemMatch> matches) {
    for (Map.Entry<Integer, ShopItem> entry : category.getItems().entrySet()) {
      // Matching is decided by ShopItem.matches; every match across all categories is collected.
      if (entry.getValue().matches(item)) {
        matches.add(new ShopItemMatch(category, entry.getKey(), entry.getValue()));
      }
    }
    for (Category subcategory : category.getSubcategories().values()) {
      findMatchingItemsRecursive(subcategory, item, matches);
    }
  }

  /** A shop item found at a slot of a category. */
  public static class ShopItemMatch {
    public final Category category;
    public final int slot;
    public final ShopItem item;

    public ShopItemMatch(Category category, int slot, ShopItem item) {
      this.category = category;
      this.slot = slot;
      this.item = item;
    }
  }

  /**
   * Gets the parent category of a given category. Returns null if it's a root category or not
   * found.
   */
  public Category getParentCategory(Category category) {
    if (category.isRootCategory()) {
      return null;
    }
    // Resolved by id through getCategory, so with duplicate ids this is the first category of that
    // id found.
    return getCategory(category.getParentId());
  }

  /** Moves an item from one category to another. Returns true if successful. */
  public boolean moveItem(String fromCategoryId, int fromSlot, String toCategoryId) {
    Category fromCategory = getCategory(fromCategoryId);
    Category toCategory = getCategory(toCategoryId);

    if (fromCategory == null || toCategory == null) {
      return false;
    }

    ShopItem item = fromCategory.getItem(fromSlot);
    if (item == null) {
      return false;
    }

    // Removing first frees the slot, so a move within the same category can land back on it.
    // Example: an item at 0, with nothing else on 0, ends at 0 again.
    fromCategory.removeItem(fromSlot);
    // Find first available slot in target category
    int newSlot = toCategory.getNextAvailableSlot();
    // Nothing is written to disk; callers must save.
    toCategory.addItem(newSlot, item);

    return true;
  }

  /** Reloads all data from disk. */
  public void reload() {
    // Unsaved in-memory changes are discarded.
    loadShopData();
  }
}
