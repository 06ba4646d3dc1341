package com.privenex.taflib.managers;

import android.graphics.Rect;

/**
 * Callbacks run on the manager's handler thread, not the caller's thread.
 */
public interface RunningAppsManager$RunningAppsListener {
        public void onRunningAppChanged(String newRunningApp);
        public void onRunningAppChanged(String newRunningApp, Rect rect);
        public void onWindowBoundsChanged(Rect rect);
	}
