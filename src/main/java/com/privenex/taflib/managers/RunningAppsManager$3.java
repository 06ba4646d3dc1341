package com.privenex.taflib.managers;

import android.graphics.Rect;

class RunningAppsManager$3 implements Runnable {
    final RunningAppsManager manager;
    final Rect windowBounds;

    RunningAppsManager$3(RunningAppsManager manager, Rect windowBounds) {
        this.manager = manager;
        this.windowBounds = windowBounds;
    }

    /**
     * Runs on the handler thread; only the bounds are delivered, because the package is unchanged.
     */
    @Override
    public void run() {
        for (RunningAppsManager$RunningAppsListener l : (Iterable<RunningAppsManager$RunningAppsListener>) manager.mRunningAppsListeners) {
            l.onWindowBoundsChanged(windowBounds);
        }
    }
}
