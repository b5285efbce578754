package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import standin.MemoryEconomy;

/**
 * Stand-in for the Minecraft server. It holds the plugins, commands, players, scheduler and
 * services, with Vault (an in-memory economy) and PlaceholderAPI present, and it does the host's
 * part: loading the plugin that plugin.yml names, players joining and leaving, and commands
 * dispatched and completed as a player or the console types them.
 */
public class Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final World world = new World();

    /** Starts the server on a plugins folder; without an economy, neither Vault nor its service is there. */
    public Server(File pluginsFolder, boolean withEconomy) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        if (withEconomy) {
            pluginManager.addPlugin(() -> "Vault");
            servicesManager.register(Economy.class, new MemoryEconomy());
        }
        pluginManager.addPlugin(() -> "PlaceholderAPI");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Loads the plugin that plugin.yml on the classpath names, takes its commands, and enables it. */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("No plugin.yml on the classpath", e);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        for (String name : description.getCommandNames()) {
            commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
        }
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, world);
        players.put(player.getUniqueId(), player);
        return player;
    }

    /** The player leaves: the open screen closes, then PlayerQuitEvent. */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Runs a command line (without its slash) as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Unhandled exception executing " + commandLine, e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions for a partly typed command line (without its slash); a trailing space starts a new word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? new ArrayList<>()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Disables every plugin, as the server does when it stops. */
    public void stop() {
        pluginManager.getPlugins().forEach(pluginManager::disablePlugin);
    }
}
