package com.privenex.taflib.managers;

/**
 * Holder class; the JVM creates INSTANCE once, on first access.
 */
class RunningAppsWatcher$Loader {
        static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();

        private RunningAppsWatcher$Loader() {}
    }
