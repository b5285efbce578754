package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for anyone who can send commands. As it stands it is the server console, which holds
 * every permission; {@link org.bukkit.entity.Player} narrows that. Messages sent are kept for the
 * host to read.
 */
public class CommandSender {

    private final String name;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    /** Host side: the messages received and not yet read; the host clears them once read. */
    public List<String> getMessages() {
        return messages;
    }
}
