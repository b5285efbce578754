/*
 * Suggests completions for the /shop and /shopadmin commands. The first word comes from a fixed
 * sub-command list, chosen by the command's name. For /shopadmin only, a category name is
 * suggested as the second word of a category sub-command or the fourth word of move. Every list is
 * filtered by a case-insensitive prefix in matching. Category names are read fresh from the
 * plugin's data manager on each call.
 */
package com.quavanex.shop.commands;

import com.quavanex.shop.SimpleShop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /shop and /shopadmin: sub-commands, then category ids.
 */
public class ShopTabCompleter implements TabCompleter {

    private static final List<String> SHOP_SUBCOMMANDS =
            List.of("help", "admin", "adminhelp", "helpadmin", "reload", "sell", "save");
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("help", "undo", "create", "delete", "additem",
            "removeitem", "setprice", "setsellprice", "rename", "seticon", "move", "list", "info", "createsub",
            "createsubcategory", "addpage", "setslot");
    private static final List<String> CATEGORY_SUBCOMMANDS = List.of("delete", "additem", "removeitem", "setprice",
            "setsellprice", "rename", "seticon", "move", "info", "createsub", "createsubcategory", "addpage", "setslot");

    private final SimpleShop plugin;

    public ShopTabCompleter(SimpleShop plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The registered name is compared, not the alias the player typed, so an alias still
        // counts as /shopadmin.
        boolean admin = command.getName().equalsIgnoreCase("shopadmin");
        if (args.length == 1) {
            return matching(admin ? ADMIN_SUBCOMMANDS : SHOP_SUBCOMMANDS, args[0]);
        }
        String subCommand = args[0].toLowerCase();
        // && binds before ||. For example, args ["move","Ores","2",""] has length 4 with move, so
        // category names are suggested and filtered by the empty last word.
        boolean takesCategory = args.length == 2 && CATEGORY_SUBCOMMANDS.contains(subCommand)
                || args.length == 4 && subCommand.equals("move");
        if (admin && takesCategory) {
            return matching(plugin.getDataManager().getCategoryNames(), args[args.length - 1]);
        }
        // This is a new empty list, never null, so no suggestions are shown instead of the host's
        // fallback.
        return new ArrayList<>();
    }

    private List<String> matching(List<String> options, String typed) {
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            // Both sides are lowercased, so "Se" matches "setprice" and "seticon". The option
            // keeps its own case, and an empty typed word matches every option.
            if (option.toLowerCase().startsWith(typed.toLowerCase())) {
                matches.add(option);
            }
        }
        return matches;
    }
}
