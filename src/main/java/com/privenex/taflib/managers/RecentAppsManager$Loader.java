package com.privenex.taflib.managers;

/**
 * Holder class; the JVM creates INSTANCE once, on first access.
 */
class RecentAppsManager$Loader {
        static final RecentAppsManager INSTANCE = new RecentAppsManager();

        private RecentAppsManager$Loader() {}
    }
