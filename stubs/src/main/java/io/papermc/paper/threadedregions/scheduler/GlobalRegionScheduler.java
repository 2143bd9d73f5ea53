/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the scheduler of the global region.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler extends TaskQueue {

    public GlobalRegionScheduler(LongSupplier clock) {
        super(clock);
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(task, 1, 0);
    }
}
