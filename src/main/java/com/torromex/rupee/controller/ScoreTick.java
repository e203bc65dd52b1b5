/*
 * Runs a set of registered tasks together on a repeating timer, once per task time from the game
 * defaults, with the first run right away. The tasks run on the timer's own thread, not the UI
 * thread. The list is guarded by its own lock, so adding or removing from another thread waits
 * until the current tick has finished.
 */
package com.torromex.rupee.controller;

import com.torromex.rupee.model.Manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreTick {

    public Timer timer;

    private final Collection<Runnable> runnables = new ArrayList<Runnable>();

    private TimerTask getTask() {
        return new TimerTask() {

            @Override
            public void run() {
                synchronized (runnables) {
                    for (Runnable runnable : runnables) {
                        runnable.run();
                    }
                }
            }
        };
    }

    public void start() {
        long taskTime = Manager.getGameDefaults().getTaskTime();

        // A cancelled Timer cannot be rescheduled, so start cancels any previous one and builds a
        // fresh Timer; calling start again restarts the ticking.
        this.stop();

        this.timer = new Timer();
        this.timer.schedule(this.getTask(), 0, taskTime);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public void addRunnable(Runnable runnable) {
        synchronized (this.runnables) {
            this.runnables.add(runnable);
        }
    }

    public void removeRunnable(Runnable runnable) {
        synchronized (this.runnables) {
            this.runnables.remove(runnable);
        }
    }
}
