package org.bukkit;

/**
 * Stand-in for Bukkit's materials: a selection of items and blocks with their max stack sizes.
 */
public enum Material {
    AIR(0),
    STONE,
    COBBLESTONE,
    DIRT,
    OAK_LOG,
    GLASS,
    COAL,
    IRON_INGOT,
    GOLD_INGOT,
    DIAMOND,
    EMERALD,
    REDSTONE,
    APPLE,
    BREAD,
    WHEAT,
    ARROW,
    BOOK,
    PAINTING,
    COMPASS,
    COMPARATOR,
    CHEST,
    ENDER_CHEST,
    ENDER_PEARL(16),
    EGG(16),
    SNOWBALL(16),
    NAME_TAG,
    BARRIER,
    COMMAND_BLOCK,
    DIAMOND_SWORD(1),
    IRON_PICKAXE(1),
    GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
