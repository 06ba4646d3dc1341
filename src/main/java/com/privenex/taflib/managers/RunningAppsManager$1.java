package com.privenex.taflib.managers;

import android.graphics.Rect;

class RunningAppsManager$1 implements Runnable {
    final RunningAppsManager manager;
    final String newRunningApp;
    final Rect windowBounds;

    RunningAppsManager$1(RunningAppsManager manager, String newRunningApp, Rect windowBounds) {
        this.manager = manager;
        this.newRunningApp = newRunningApp;
        this.windowBounds = windowBounds;
    }

    /**
     * Runs on the handler thread; listeners registered by run time receive it, and the same rect
     * object is passed on.
     */
    @Override
    public void run() {
        for (RunningAppsManager$RunningAppsListener l : (Iterable<RunningAppsManager$RunningAppsListener>) manager.mRunningAppsListeners) {
            l.onRunningAppChanged(newRunningApp, windowBounds);
        }
    }
}
