package com.privenex.taflib.managers;

class RunningAppsManager$2 implements Runnable {
    final RunningAppsManager manager;
    final String newRunningApp;

    RunningAppsManager$2(RunningAppsManager manager, String newRunningApp) {
        this.manager = manager;
        this.newRunningApp = newRunningApp;
    }

    /**
     * Runs on the handler thread and delivers the package to every listener present at run time.
     */
    @Override
    public void run() {
        for (RunningAppsManager$RunningAppsListener l : (Iterable<RunningAppsManager$RunningAppsListener>) manager.mRunningAppsListeners) {
            l.onRunningAppChanged(newRunningApp);
        }
    }
}
