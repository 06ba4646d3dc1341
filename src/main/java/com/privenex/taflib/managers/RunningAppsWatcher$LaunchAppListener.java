package com.privenex.taflib.managers;

/**
 * Single-method callback that receives a package name.
 */
public interface RunningAppsWatcher$LaunchAppListener{
        void onLaunchApp(String packageName);
    }
