/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the scheduler that runs tasks on an entity's
 * region; a player's pending tasks are dropped when the player quits.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import org.bukkit.plugin.Plugin;

public class EntityScheduler extends TaskQueue {

    public EntityScheduler(LongSupplier clock) {
        super(clock);
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(task, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return schedule(task, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        return schedule(task, initialDelayTicks, periodTicks);
    }
}
