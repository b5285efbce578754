package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's plugin manager: the plugins present, enabling and disabling them, and
 * events dispatched to the @EventHandler methods of registered listeners by priority.
 */
public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler mark) {
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Host side: a plugin is present. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Host side: lists the plugins present, in the order they came. */
    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            javaPlugin.setEnabled(false);
            Bukkit.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler mark = method.getAnnotation(EventHandler.class);
            if (mark != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, mark));
            }
        }
    }

    /** Hands the event to each handler that takes it, from LOWEST to MONITOR priority. */
    public void callEvent(Event event) {
        List<Handler> taking = new ArrayList<>(handlers);
        taking.removeIf(handler -> !handler.method().getParameterTypes()[0].isInstance(event));
        taking.sort(Comparator.comparing(handler -> handler.mark().priority()));
        for (Handler handler : taking) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                ((JavaPlugin) handler.plugin()).getLogger().log(Level.SEVERE,
                        "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), cause);
            }
        }
    }

    /** Host side: the default that the plugins present declare for a permission, or null. */
    public String getPermissionDefault(String permission) {
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                String declared = javaPlugin.getDescription().getPermissionDefault(permission);
                if (declared != null) {
                    return declared;
                }
            }
        }
        return null;
    }
}
