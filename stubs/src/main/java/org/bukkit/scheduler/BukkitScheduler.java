// Stand-in for Bukkit's scheduler: repeating tasks run on the server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
    private static class Task
    {
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(Runnable runnable, long nextTick, long period)
        {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;

    /**
     * Returns nothing, whereas Bukkit's returns the task id.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + delay, period));
    }

    /**
     * One tick: each task that is due runs, and is due again one period later.
     */
    public void tick()
    {
        for (Task task : tasks)
        {
            if (task.nextTick <= currentTick)
            {
                task.nextTick += task.period;
                task.runnable.run();
            }
        }
        currentTick++;
    }
}
