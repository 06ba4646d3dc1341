package com.privenex.taflib.managers;

/**
 * Holder class; the JVM creates INSTANCE once, on first access.
 */
class RunningAppsManager$Loader {
		static final RunningAppsManager INSTANCE = new RunningAppsManager();

		private RunningAppsManager$Loader() {}
	}
