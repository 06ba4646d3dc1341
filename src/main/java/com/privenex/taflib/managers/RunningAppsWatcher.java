/*
 * Polls the system for the foreground package on its own HandlerThread and reports each newly seen
 * one to RunningAppsManager. The constructor calls setup(), so the thread exists as soon as the
 * singleton does. start() runs the first poll on the caller's thread, and later polls repost
 * themselves every mWatcherRefreshDelay ms. stop() cancels pending polls and clears history.
 * release() also quits the thread, after which setup() must run before start() works again.
 */
package com.privenex.taflib.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.Gtaf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningAppsWatcher {
    public static String TAG = RunningAppsWatcher.class.getSimpleName();

    /**
     * Default polling interval in milliseconds.
     */
    private static int WATCHER_REFRESH_DELAY = 1000;


    private boolean mIsSetup = false;
    Context mContext;
    private WatcherRunnable mWatcher;

    private String mCurrentRunningAppPackage;
    Handler mAsyncHandler;
    long mWatcherRefreshDelay;
    private HandlerThread mThread;


    public static RunningAppsWatcher i(){
        return Loader.INSTANCE;
    }
    RunningAppsWatcher(){
        mContext = Gtaf.getContext();
        mWatcher = new WatcherRunnable(this);
        mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;
        setup();

    }

    /**
     * run() reads the field at each reschedule, so a new delay applies from the next poll on.
     */
    public void setWatcherRefreshDelay(long millis){
        mWatcherRefreshDelay = millis;
    }

    public void setup(){
        if(!mIsSetup){
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
            mIsSetup = true;
        }
    }

    /**
     * Stops polling first so that no run reposts onto a quitting looper.
     */
    public void release(){
        if(mIsSetup) {
            stop();
            mThread.quit();
            mIsSetup = false;
        }
     }

    public void start(){
        mWatcher.start();
    }

    /**
     * stop() on WatcherRunnable shares run()'s monitor, so it waits for a poll in progress; a post
     * made just before finds mIsRunning false and ends without reposting.
     */
    public void stop(){
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }





    /**
     * RunningAppsManager drops this unless it is started and the package differs from its current
     * one.
     */
    final void onNewAppStarted(String packageName){
        RunningAppsManager.i().updateCurrentRunningApp(packageName);
    }

    static class Loader {
        static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();

        private Loader() {}
    }

    public interface LaunchAppListener{
        void onLaunchApp(String packageName);
    }

    /**
     * Self-rescheduling poll; run(), start() and stop() synchronize on this object.
     */
    public static class WatcherRunnable implements Runnable{
        final RunningAppsWatcher watcher;
        boolean mIsRunning;
        /**
         * Packages seen in the foreground in the previous poll, used to spot newcomers.
         */
        List mOldActivePackages;

        public WatcherRunnable(RunningAppsWatcher watcher){
            mIsRunning = false;
            this.watcher = watcher;
            mOldActivePackages = new ArrayList();

        }
        @Override
        public synchronized void run() {
            if(mIsRunning) {
                String newPackage;
                // Above KITKAT_WATCH the process list is used; older versions read the top running
                // task.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    newPackage = getActivePackage();
                } else {
                    newPackage = getActivePackageCompat();
                }
                // null means this poll found no new foreground package.
                if (newPackage != null) {
                    watcher.onNewAppStarted(newPackage);
                }
                if(mIsRunning) {
                    watcher.mAsyncHandler.postDelayed(this, watcher.mWatcherRefreshDelay);
                }
            }
        }

        public synchronized void start(){
            mIsRunning = true;
                run();
        }
        /**
         * Clearing history makes the next start() report the current foreground package again.
         */
        public synchronized void stop(){
            mIsRunning = false;
            mOldActivePackages.clear();
        }

        public boolean ismIsRunning(){return mIsRunning;}


        /**
         * Returns the first package not seen before, or "" if there is none: old [a] and list
         * [a,b] give b.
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


        /**
         * Reads the top activity of one running task, so every poll reports a package and
         * RunningAppsManager filters out repeats.
         */
        private String getActivePackageCompat() {
            final ActivityManager activityManager = (ActivityManager) watcher.mContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> taskCantainer = activityManager.getRunningTasks(1);
            return taskCantainer.get(0).topActivity.getPackageName();
        }

        //compare current foreground (process importance == 100) list with old one
        //return the first new package or null if no change
        private String getActivePackage() {
            // A null process list leaves activePackages empty, so null is returned and the history
            // is emptied.
            final ActivityManager activityManager = (ActivityManager) watcher.mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

            String newPackage = null;
            List activePackages = new ArrayList();

            if(processInfos != null) {
                for(ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    if(appProcess != null) {
                        // Only foreground processes with REASON_UNKNOWN count, and only the first
                        // package of each.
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
            // History is replaced each poll: with old [a], a poll showing a and b returns b and
            // stores [a,b], and an identical next poll returns null. A package that leaves and
            // returns is reported again.
            mOldActivePackages =  activePackages;

            return newPackage;
        }
    }
}
