package com.privenex.taflib.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Polling loop that reschedules itself on the watcher's handler while running. Each poll is
 * compared with the previous foreground set.
 */
public class RunningAppsWatcher$WatcherRunnable implements Runnable{
        final RunningAppsWatcher watcher;
        boolean mIsRunning;
        List mOldActivePackages;

        public RunningAppsWatcher$WatcherRunnable(RunningAppsWatcher watcher){
            mIsRunning = false;
            this.watcher = watcher;
            mOldActivePackages = new ArrayList();

        }
        /**
         * Synchronized with start and stop, so a poll never overlaps a state change.
         */
        @Override
        public synchronized void run() {
            if(mIsRunning) {
                String newPackage;
                // API 21 and above read foreground processes; older versions read the top running
                // task.
                if (Build.VERSION.SDK_INT > 20) {
                    newPackage = getActivePackage();
                } else {
                    newPackage = getActivePackageCompat();
                }
                if (newPackage != null) {
                    watcher.onNewAppStarted(newPackage);
                }
                // Checked again so that a stop made from the callback on this thread ends the
                // loop.
                if(mIsRunning) {
                    watcher.mAsyncHandler.postDelayed(this, watcher.mWatcherRefreshDelay);
                }
            }
        }

        /**
         * The first poll runs on the caller's thread; later polls run on the handler thread.
         */
        public synchronized void start(){
            mIsRunning = true;
                run();
        }
        /**
         * Clearing the previous set makes the first foreground package after a restart count as
         * new.
         */
        public synchronized void stop(){
            mIsRunning = false;
            mOldActivePackages.clear();
        }

        public boolean ismIsRunning(){return mIsRunning;}


        /**
         * Returns an empty string, not null, when every package was already seen.
         */
        String getNewPackage(List packageList){
            String newPackage = "";
            Iterator <String> list = packageList.iterator();
            while(list.hasNext()){
                String aPackage = list.next();
                if(!mOldActivePackages.contains(aPackage)){
                    newPackage = aPackage;
                    break;
                }
            }
            return newPackage;
        }


        private String getActivePackageCompat() {
            final ActivityManager activityManager = (ActivityManager) watcher.mContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> taskCantainer = activityManager.getRunningTasks(1);
            return taskCantainer.get(0).topActivity.getPackageName();
        }

        //compare current foreground (process importance == 100) list with old one
        //return the first new package or null if no change
        private String getActivePackage() {
            // Returns null when no foreground package is new, so an unchanged foreground produces
            // no callback.
            final ActivityManager activityManager = (ActivityManager) watcher.mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

            String newPackage = null;
            List activePackages = new ArrayList();

            if(processInfos != null) {
                for(ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    if(appProcess != null) {
                        // Only the first package of each foreground process is considered.
                        if(appProcess.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN
                                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.pkgList.length>0
                                ) {
                            activePackages.add(appProcess.pkgList[0]);
                            //get the first new package
                            if(newPackage == null && !mOldActivePackages.contains(appProcess.pkgList[0])){
                                newPackage =appProcess.pkgList[0];
                            }
                        }
                    }
                }
            }

            //update list
            mOldActivePackages.clear();
            // The current set becomes the baseline for the next poll.
            mOldActivePackages =  activePackages;

            return newPackage;
        }
    }
