package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for an item's meta: display name, lore, custom model data and enchantment glint.
 */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Boolean glint;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only these four fields count here, whereas the server's meta also compares enchantments,
     * item flags and other data, so stacks the server keeps apart can match here.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(lore, other.lore) && Objects.equals(customModelData, other.customModelData)
                && Objects.equals(glint, other.glint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, glint);
    }
}
