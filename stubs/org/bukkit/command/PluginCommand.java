package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a command that a plugin declares in plugin.yml: runs its executor and completer.
 */
public class PluginCommand extends Command {

    private final JavaPlugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Host side: runs the command as the server does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName()
                    + " - plugin is disabled.");
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }

    /** Host side: the completions for the words typed so far. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owner.isEnabled() || tabCompleter == null) {
            return new ArrayList<>();
        }
        List<String> completions = tabCompleter.onTabComplete(sender, this, alias, args);
        return completions == null ? new ArrayList<>() : completions;
    }
}
