/*
 * Picks one Runnable per call by weighted chance and runs it, either at once or posted to a view's
 * thread. Subclasses change how the task is chosen by overriding nextTask.
 */
package com.talrarel.ads.util;

import android.view.View;

import java.util.Random;

/** Runs one of its tasks at a time, each picked at random by its rate. */
public class RandomizedRunner {
    protected final int[] rates;
    protected final Runnable[] tasks;
    private final Random random = new Random();
    private View view;
    private boolean runOnUIThread;

    public RandomizedRunner(int[] rates, Runnable[] tasks) {
        this.rates = rates;
        this.tasks = tasks;
    }

    public void setView(View view) {
        this.view = view;
    }

    /** Runs the tasks on the view's UI thread rather than the caller's. */
    public void setRunOnUIThread(boolean runOnUIThread) {
        this.runOnUIThread = runOnUIThread;
    }

    public void runNextTask() {
        Runnable task = nextTask();
        if (task == null) {
            return;
        }
        // Without a view the task runs on the caller's thread even when runOnUIThread is set.
        if (runOnUIThread && view != null) {
            view.post(task);
        } else {
            task.run();
        }
    }

    /**
     * rates[i] weighs tasks[i]. With rates {1, 3} the total is 4: pick 0 gives tasks[0], and picks
     * 1 to 3 give tasks[1]. A total of zero or less runs nothing.
     */
    protected Runnable nextTask() {
        int total = 0;
        for (int rate : rates) {
            total += rate;
        }
        if (total <= 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (int i = 0; i < tasks.length; i++) {
            pick -= rates[i];
            if (pick < 0) {
                return tasks[i];
            }
        }
        return null;
    }
}
