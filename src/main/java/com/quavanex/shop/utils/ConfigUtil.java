/*
 * Reads typed settings from the plugin's config file and applies a default whenever a key is
 * absent, so no getter needs its key to exist. Each getter reads the current config object at call
 * time, so reload() changes what every later call returns without rebuilding this object. Sound
 * and material names are matched case-insensitively against the enums, and an unknown name falls
 * back to the default instead of throwing. formatPrice combines the currency symbol, decimal
 * places and symbol position settings into one display string, and formatPriceRaw leaves the
 * symbol out.
 */
package com.quavanex.shop.utils;

import com.quavanex.shop.SimpleShop;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Utility class for easy config access.
 * Provides convenient methods to retrieve configuration values and format prices.
 *
 * Key features:
 * - Debug mode checking
 * - GUI configuration (titles, rows, sounds)
 * - Button material retrieval
 * - Quantity and sell settings
 * - Transaction settings (cooldown, logging)
 * - Bedrock edition settings
 * - Price formatting with currency symbols
 */
public class ConfigUtil {

    private final SimpleShop plugin;
    /**
     * Not final because reload() swaps in the freshly loaded config object, and every getter reads
     * through this field.
     */
    private FileConfiguration config;

    public ConfigUtil(SimpleShop plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    /**
     * Reloads the configuration from disk.
     */
    public void reload() {
        // The reload must run before getConfig() so that the field points at the newly loaded
        // values rather than at the previous object.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // ==================== General Settings ====================

    public boolean isDebugEnabled() {
        return config.getBoolean("general.debug", false);
    }

    public String getCurrencySymbol() {
        return config.getString("general.currency-symbol", "$");
    }

    public String getCurrencyPosition() {
        return config.getString("general.currency-position", "before");
    }

    public int getDecimalPlaces() {
        return config.getInt("general.decimal-places", 2);
    }

    // ==================== GUI Settings ====================

    public int getDefaultRows() {
        // Clamped to the range 1 to 6, so a configured 0 gives 1 and a configured 9 gives 6.
        return Math.max(1, Math.min(6, config.getInt("gui.default-rows", 6)));
    }

    public String getMainTitle() {
        return config.getString("gui.main-title", "&6&lShop");
    }

    public String getSellTitle() {
        return config.getString("gui.sell-title", "&a&lSell Items");
    }

    public String getConfirmTitle() {
        return config.getString("gui.confirm-title", "&e&lConfirm Transaction");
    }

    public String getQuantityTitle() {
        return config.getString("gui.quantity-title", "&b&lSelect Quantity");
    }

    public Sound getOpenSound() {
        return getSound("gui.open-sound", Sound.BLOCK_CHEST_OPEN);
    }

    public Sound getBuySound() {
        return getSound("gui.buy-sound", Sound.ENTITY_PLAYER_LEVELUP);
    }

    public Sound getSellSound() {
        return getSound("gui.sell-sound", Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
    }

    public Sound getErrorSound() {
        return getSound("gui.error-sound", Sound.ENTITY_VILLAGER_NO);
    }

    public Sound getClickSound() {
        return getSound("gui.click-sound", Sound.UI_BUTTON_CLICK);
    }

    /**
     * A value of "NONE" in any letter case returns null, so callers must check for null before
     * playing the sound. A name such as "block_chest_open" is upper-cased and resolves to its
     * constant, while a misspelled name returns defaultSound.
     */
    private Sound getSound(String path, Sound defaultSound) {
        String soundName = config.getString(path, defaultSound.name());
        // This check comes before valueOf because "NONE" is not a Sound constant and would
        // otherwise fall through to the default sound.
        if (soundName.equalsIgnoreCase("NONE")) {
            return null;
        }
        try {
            return Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return defaultSound;
        }
    }

    // ==================== Button Materials ====================

    public Material getNextPageMaterial() {
        return getMaterial("buttons.next-page", Material.ARROW);
    }

    public Material getPreviousPageMaterial() {
        return getMaterial("buttons.previous-page", Material.ARROW);
    }

    public Material getBackMaterial() {
        return getMaterial("buttons.back", Material.BARRIER);
    }

    public Material getCloseMaterial() {
        return getMaterial("buttons.close", Material.BARRIER);
    }

    public Material getConfirmMaterial() {
        return getMaterial("buttons.confirm", Material.LIME_STAINED_GLASS_PANE);
    }

    public Material getCancelMaterial() {
        return getMaterial("buttons.cancel", Material.RED_STAINED_GLASS_PANE);
    }

    public Material getSellAllMaterial() {
        return getMaterial("buttons.sell-all", Material.EMERALD);
    }

    public Material getInfoMaterial() {
        return getMaterial("buttons.info", Material.BOOK);
    }

    /**
     * Gets the filler material for empty slots.
     * Returns null if set to "AIR" or "NONE" (meaning don't fill).
     *
     * @return The material to use, or null for no filler
     */
    public Material getFillerMaterial() {
        // The configured name is checked here before getMaterial because "AIR" is a real Material
        // and would be returned as-is, while "NONE" would silently become the default glass pane.
        // Returning null is how callers learn to leave slots empty.
        String materialName = config.getString("buttons.filler", "GRAY_STAINED_GLASS_PANE");
        if (materialName.equalsIgnoreCase("AIR") || materialName.equalsIgnoreCase("NONE")) {
            return null;
        }
        return getMaterial("buttons.filler", Material.GRAY_STAINED_GLASS_PANE);
    }

    /**
     * A name that is not a Material constant, for example a misspelling, falls back to
     * defaultMaterial and does not throw.
     */
    private Material getMaterial(String path, Material defaultMaterial) {
        String materialName = config.getString(path, defaultMaterial.name());
        try {
            return Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return defaultMaterial;
        }
    }

    // ==================== Quantity Settings ====================

    public boolean showQuantityGui() {
        return config.getBoolean("quantity.show-quantity-gui", true);
    }

    public boolean allowStackBuying() {
        return config.getBoolean("quantity.allow-stack-buying", true);
    }

    public int getDefaultQuantity() {
        return config.getInt("quantity.default-quantity", 1);
    }

    // ==================== Sell Settings ====================

    public boolean isSellEnabled() {
        return config.getBoolean("sell.enabled", true);
    }

    public double getDefaultSellPercentage() {
        return config.getDouble("sell.default-sell-percentage", 0.5);
    }

    // ==================== Transaction Settings ====================

    public boolean isCooldownEnabled() {
        return config.getBoolean("transactions.cooldown-enabled", true);
    }

    public long getCooldownMs() {
        // The default of 500 milliseconds applies only when the key is missing; a present value is
        // returned as written.
        return config.getLong("transactions.cooldown-ms", 500);
    }

    public boolean shouldLogTransactions() {
        return config.getBoolean("transactions.log-transactions", true);
    }

    // ==================== Confirmation Settings ====================

    public boolean requireBuyConfirmation() {
        return config.getBoolean("confirmation.require-buy-confirmation", true);
    }

    public boolean requireSellConfirmation() {
        return config.getBoolean("confirmation.require-sell-confirmation", false);
    }

    public double getConfirmationThreshold() {
        return config.getDouble("confirmation.confirmation-threshold", 100.0);
    }

    // ==================== Bedrock Settings ====================

    public boolean isBedrockEnabled() {
        return config.getBoolean("bedrock.enabled", true);
    }

    public String getBedrockPrefix() {
        return config.getString("bedrock.prefix", ".");
    }

    public boolean useSimpleGuiForBedrock() {
        return config.getBoolean("bedrock.simple-gui", true);
    }

    // ==================== Formatting ====================

    /**
     * Formats a price with the configured currency symbol.
     *
     * @param price The price to format
     * @return The formatted price string
     */
    public String formatPrice(double price) {
        String symbol = getCurrencySymbol();
        int decimals = getDecimalPlaces();
        // The format pattern is built from the decimal setting. With 2 decimals, 3.456 becomes
        // "%.2f" and gives "3.46"; with 0 decimals it gives "3". String.format uses the default
        // locale here, so the decimal separator follows that locale.
        String formatted = String.format("%." + decimals + "f", price);

        // Only "after", in any letter case, places the symbol after the number, giving "3.46$".
        // Any other value, including "before" or a typo, gives "$3.46".
        if (getCurrencyPosition().equalsIgnoreCase("after")) {
            return formatted + symbol;
        } else {
            return symbol + formatted;
        }
    }

    /**
     * Formats a price without currency symbol.
     *
     * @param price The price to format
     * @return The formatted price string
     */
    public String formatPriceRaw(double price) {
        // Uses the same decimal rounding as formatPrice but omits the symbol. MessageUtil relies
        // on this form because it supplies the currency as a separate {currency} placeholder.
        int decimals = getDecimalPlaces();
        return String.format("%." + decimals + "f", price);
    }
}
