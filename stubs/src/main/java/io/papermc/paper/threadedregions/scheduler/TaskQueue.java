/*
 * Stand-in for the Paper API (the host, which is not rebuilt): the tasks of one scheduler, run by the
 * server's ticks. A delay below 1 counts as 1, so run goes to the next tick.
 */
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

public class TaskQueue {

    private final LongSupplier clock;
    private final List<Task> tasks = new ArrayList<>();

    public TaskQueue(LongSupplier clock) {
        this.clock = clock;
    }

    protected ScheduledTask schedule(Consumer<ScheduledTask> action, long delay, long period) {
        Task task = new Task(action, clock.getAsLong() + Math.max(1, delay), period > 0 ? Math.max(1, period) : 0);
        tasks.add(task);
        return task;
    }

    /** Runs each task due at this tick; a repeating one is due again a period later. */
    public void tick(long now) {
        for (Task task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextRun <= now) {
                task.action.accept(task);
                task.nextRun = now + task.period;
                task.cancelled |= task.period == 0;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Drops every pending task, as a retired entity's scheduler does. */
    public void clear() {
        tasks.forEach(ScheduledTask::cancel);
        tasks.clear();
    }

    private static final class Task implements ScheduledTask {
        private final Consumer<ScheduledTask> action;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Consumer<ScheduledTask> action, long nextRun, long period) {
            this.action = action;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }
}
