/*
 * Bukkit plugin entry point that builds the shop's components in a fixed order on enable, connects
 * commands and listeners to them, and shuts them down on disable. onEnable prepares the data
 * folder and default files, then requires a Vault economy hook before any manager is created. If
 * the hook fails, the plugin disables itself and returns, leaving the later fields null. Other
 * classes reach the components through the static instance and the getters, which return null
 * until their step in onEnable has run. The optional PlaceholderAPI hook and a repeating
 * asynchronous save are set up last.
 */
package com.quavanex.shop;

import com.quavanex.shop.commands.SellGUICommand;
import com.quavanex.shop.commands.ShopAdminCommand;
import com.quavanex.shop.commands.ShopCommand;
import com.quavanex.shop.commands.ShopTabCompleter;
import com.quavanex.shop.data.DataManager;
import com.quavanex.shop.data.ShopManager;
import com.quavanex.shop.economy.VaultHook;
import com.quavanex.shop.gui.GUIManager;
import com.quavanex.shop.listeners.ChatInputListener;
import com.quavanex.shop.listeners.GUIListener;
import com.quavanex.shop.listeners.PlayerListener;
import com.quavanex.shop.placeholders.ShopPlaceholders;
import com.quavanex.shop.utils.ConfigUtil;
import com.quavanex.shop.utils.MessageUtil;
import com.quavanex.shop.utils.TransactionLogger;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleShop extends JavaPlugin {
    
    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so getInstance returns
     * null outside the enabled lifetime.
     */
    private static SimpleShop instance;
    
    // Core components
    private ConfigUtil configUtil;
    private MessageUtil messageUtil;
    private VaultHook vaultHook;
    private ShopManager shopManager;
    private DataManager dataManager;
    private GUIManager guiManager;
    private TransactionLogger transactionLogger;
    
    // State tracking
    private boolean placeholderAPIEnabled = false;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Create data folder
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        File logsFolder = new File(getDataFolder(), "logs");
        if (!logsFolder.exists()) {
            logsFolder.mkdirs();
        }
        
        // Save default configs
        saveDefaultConfig();
        // With false, saveResource leaves an existing file untouched, so edited messages.yml and
        // shop.yml survive restarts; saveDefaultConfig behaves the same for config.yml.
        saveResource("messages.yml", false);
        saveResource("shop.yml", false);
        
        // Initialize utilities
        configUtil = new ConfigUtil(this);
        messageUtil = new MessageUtil(this);
        
        // Initialize Vault hook
        vaultHook = new VaultHook(this);
        // The early return stops every later step, so onDisable then finds dataManager, guiManager
        // and transactionLogger null and its null checks skip them.
        if (!vaultHook.setupEconomy()) {
            getLogger().severe("Vault or economy plugin not found! Disabling SimpleShop.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        getLogger().info("Successfully hooked into Vault!");
        
        // Initialize data manager
        dataManager = new DataManager(this);
        // A failed load is only logged; enabling continues with whatever state DataManager holds.
        if (!dataManager.loadShopData()) {
            getLogger().severe("Failed to load shop data!");
        }
        
        // Initialize other managers
        shopManager = new ShopManager(this);
        guiManager = new GUIManager(this);
        transactionLogger = new TransactionLogger(this);
        
        // Register commands
        registerCommands();
        
        // Register listeners
        registerListeners();
        
        // Hook into PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ShopPlaceholders(this).register();
            placeholderAPIEnabled = true;
            getLogger().info("Successfully hooked into PlaceholderAPI!");
        }
        
        // Setup auto-save
        setupAutoSave();
        
        getLogger().info("SimpleShop v" + getDescription().getVersion() + " enabled!");
    }
    
    @Override
    public void onDisable() {
        // Save shop data
        if (dataManager != null) {
            // Data is saved first, before GUIs are closed and the logger is shut down.
            dataManager.saveShopData();
        }
        
        // Close all open GUIs
        if (guiManager != null) {
            guiManager.closeAllGUIs();
        }
        
        // Close transaction logger
        if (transactionLogger != null) {
            transactionLogger.close();
        }
        
        getLogger().info("SimpleShop disabled!");
        instance = null;
    }
    
    /**
     * getCommand returns null for a command not declared in plugin.yml, and that command is then
     * skipped. shop and shopadmin each get their own ShopTabCompleter instance.
     */
    private void registerCommands() {
        // Main shop command
        PluginCommand shopCmd = getCommand("shop");
        if (shopCmd != null) {
            ShopCommand shopCommand = new ShopCommand(this);
            shopCmd.setExecutor(shopCommand);
            shopCmd.setTabCompleter(new ShopTabCompleter(this));
        }
        
        // Sell GUI command
        PluginCommand sellCmd = getCommand("sellgui");
        if (sellCmd != null) {
            sellCmd.setExecutor(new SellGUICommand(this));
        }
        
        // Admin command
        PluginCommand adminCmd = getCommand("shopadmin");
        if (adminCmd != null) {
            ShopAdminCommand adminCommand = new ShopAdminCommand(this);
            adminCmd.setExecutor(adminCommand);
            adminCmd.setTabCompleter(new ShopTabCompleter(this));
        }
    }
    
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatInputListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }
    
    private void setupAutoSave() {
        if (getConfig().getBoolean("auto-save.enabled", true)) {
            int intervalMinutes = getConfig().getInt("auto-save.interval-minutes", 10);
            // The long literal makes the product a long. Ticks run at 20 per second, so the
            // default of 10 minutes gives 10 × 60 × 20 = 12000 ticks.
            long intervalTicks = intervalMinutes * 60 * 20L; // Convert to ticks
            
            // The first save runs one full interval after enabling, not immediately, and then
            // repeats off the main thread. These settings are read only here; reload does not
            // reschedule, so interval changes apply on the next enable.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                if (dataManager != null) {
                    dataManager.saveShopData();
                    debug("Auto-saved shop data.");
                }
            }, intervalTicks, intervalTicks);
        }
    }
    
    /**
     * Reloads all configuration files.
     */
    public void reload() {
        // The Bukkit config is reloaded before the wrappers and shop data are refreshed. Commands,
        // listeners and the auto-save task are left as they are, and the load result is not
        // checked here.
        reloadConfig();
        configUtil.reload();
        messageUtil.reload();
        dataManager.loadShopData();
        
        getLogger().info("Configuration reloaded!");
    }
    
    /**
     * Outputs debug message if debug mode is enabled.
     */
    public void debug(String message) {
        // The flag is read on every call, so toggling general.debug takes effect after a reload
        // without re-enabling.
        if (getConfig().getBoolean("general.debug", false)) {
            getLogger().log(Level.INFO, "[DEBUG] " + message);
        }
    }
    
    // Getters
    public static SimpleShop getInstance() {
        return instance;
    }
    
    public ConfigUtil getConfigUtil() {
        return configUtil;
    }
    
    public MessageUtil getMessageUtil() {
        return messageUtil;
    }
    
    public VaultHook getVaultHook() {
        return vaultHook;
    }
    
    public ShopManager getShopManager() {
        return shopManager;
    }
    
    public DataManager getDataManager() {
        return dataManager;
    }
    
    public GUIManager getGUIManager() {
        return guiManager;
    }
    
    public TransactionLogger getTransactionLogger() {
        return transactionLogger;
    }
    
    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }
}
