/*
 * Replaces the weighted pick with strict rotation: rates are ignored and tasks run in the order 0,
 * 1, 2, 0 and so on.
 */
package com.talrarel.ads.util;

/** Runs its tasks in turn. */
public class ToggleRunner extends RandomizedRunner {
    private int next;

    public ToggleRunner(int[] rates, Runnable[] tasks) {
        super(rates, tasks);
    }

    @Override
    protected Runnable nextTask() {
        // An empty tasks array throws here.
        Runnable task = tasks[next];
        next = (next + 1) % tasks.length;
        return task;
    }
}
