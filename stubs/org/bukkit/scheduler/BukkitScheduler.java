package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server's scheduler: tasks run when the host advances ticks. Asynchronous tasks
 * run on the tick too, so that a run is repeatable.
 */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), 0));
    }

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Host side: advances the server by ticks, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > currentTick || !tasks.contains(task)) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Logger.getLogger(task.plugin.getName()).log(Level.WARNING, "Task threw an exception", e);
                }
            }
        }
    }

    /** Host side: advances ticks until no one-off task is waiting (at most a hundred). */
    public void runPending() {
        for (int i = 0; i < 100 && tasks.stream().anyMatch(task -> task.period == 0); i++) {
            tick(1);
        }
    }
}
