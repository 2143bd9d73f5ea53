/*
 * Stand-in for the Paper API (the host, which is not rebuilt): a task of a Folia scheduler.
 */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();
}
