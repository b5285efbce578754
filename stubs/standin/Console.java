/*
 * Reads standard input as scripted player actions rather than as console commands, unlike a server
 * console: a line starting with a slash runs as the current player, and only a line beginning with
 * the word console reaches the console sender.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for the server console: starts the stand-in server on plugins/ under the working
 * directory, loads and enables the plugin that plugin.yml names, and reads a line at a time,
 * acting as players (see README). After each line it runs the ticks that the line's tasks need
 * and prints the messages sent and, when it changed, the current player's open screen.
 */
public class Console {

    public final Server server;
    public Player player;
    private final PrintStream out;
    private String shown = "";

    public Console(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.server = new Server(pluginsFolder, true);
        server.loadPlugin();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Console console = new Console(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.line(line);
        }
        console.server.stop();
    }

    /** Acts on one line, then prints what changed. */
    public void line(String line) {
        String[] words = line.trim().split(" +");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "join" -> player = server.join(words[1], words.length > 2 && words[2].equals("op"));
                case "as" -> player = server.getPlayerExact(words[1]);
                case "quit" -> server.quit(player);
                // The first character of the rest is dropped, so "console /stop" dispatches
                // "stop".
                case "console" -> server.dispatchCommand(server.getConsoleSender(), rest.substring(1));
                case "tab" -> out.println(server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
                case "click" -> player.click(Integer.parseInt(words[1]),
                        ClickType.valueOf(words.length > 2 ? words[2].toUpperCase() : "LEFT"));
                case "drag" -> player.drag(Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray());
                case "close" -> player.closeInventory();
                case "chat" -> player.chat(rest);
                case "give" -> player.give(new ItemStack(Material.valueOf(words[1].toUpperCase()),
                        words.length > 2 ? Integer.parseInt(words[2]) : 1));
                case "inv" -> printInventory();
                case "look" -> shown = "";
                case "eco" -> economy().depositPlayer(player, Double.parseDouble(words[1]));
                case "papi" -> out.println(PlaceholderAPI.setPlaceholders(player, rest));
                case "tick" -> server.getScheduler().tick(Integer.parseInt(words[1]));
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown word: " + words[0]);
                    }
                    server.dispatchCommand(player, line.substring(1));
                }
            }
        } catch (RuntimeException e) {
            out.println("? " + e);
        }
        // Time moves only when a line is handled, unlike a server whose ticks pass on their own:
        // one-off tasks are run here, and repeating tasks advance only by the ticks run here or by
        // a tick line.
        server.getScheduler().runPending();
        printMessages();
        String screen = player == null ? "" : screen();
        if (!screen.equals(shown)) {
            out.print(screen);
            shown = screen;
        }
    }

    private Economy economy() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private void printMessages() {
        List<CommandSender> senders = new ArrayList<>(server.getOnlinePlayers());
        senders.add(server.getConsoleSender());
        for (CommandSender sender : senders) {
            sender.getMessages().forEach(m -> out.println("[" + sender.getName() + "] " + ChatColor.stripColor(m)));
            sender.getMessages().clear();
        }
    }

    private String screen() {
        Inventory top = player.getOpenInventory().getTopInventory();
        StringBuilder text = new StringBuilder("== " + ChatColor.stripColor(top.getTitle()) + " ==\n");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            String name = item == null ? null : item.getItemMeta().getDisplayName();
            if (item != null && (name == null || !name.isBlank())) {
                text.append(describe(slot, item));
            }
        }
        return text.toString();
    }

    private void printInventory() {
        int screenSize = player.getOpenInventory().getTopInventory().getSize();
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) {
                int raw = screenSize + (slot < 9 ? 27 + slot : slot - 9);
                out.print("inventory " + describe(slot, item).stripTrailing() + "  (raw slot " + raw + ")\n");
            }
        }
        if (player.getItemOnCursor() != null) {
            out.print("cursor " + describe(0, player.getItemOnCursor()));
        }
        player.getWorld().getDroppedItems().forEach(item -> out.print("dropped " + describe(0, item)));
        out.println("balance " + economy().getBalance(player));
    }

    private static String describe(int slot, ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "";
        String lore = meta.hasLore() ? " " + ChatColor.stripColor(String.join(" | ", meta.getLore())) : "";
        return String.format("%2d %s x%d%s%s%n", slot, item.getType(), item.getAmount(), name, lore);
    }
}
