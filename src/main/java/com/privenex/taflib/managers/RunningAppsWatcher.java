package com.privenex.taflib.managers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.Gtaf;

/**
 * Polls the foreground app at a fixed interval on its own handler thread and forwards it to
 * RunningAppsManager.
 */
public class RunningAppsWatcher {
    public static String TAG = RunningAppsWatcher.class.getSimpleName();

    /**
     * Default polling interval in milliseconds.
     */
    private static int WATCHER_REFRESH_DELAY = 1000;


    private boolean mIsSetup = false;
    Context mContext;
    private RunningAppsWatcher$WatcherRunnable mWatcher;

    private String mCurrentRunningAppPackage;
    Handler mAsyncHandler;
    long mWatcherRefreshDelay;
    private HandlerThread mThread;


    public static RunningAppsWatcher i(){
        return RunningAppsWatcher$Loader.INSTANCE;
    }
    /**
     * Calls setup so the handler exists before start is called.
     */
    RunningAppsWatcher(){
        mContext = Gtaf.getContext();
        mWatcher = new RunningAppsWatcher$WatcherRunnable(this);
        mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;
        setup();

    }

    /**
     * Applies from the next scheduled poll onward.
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
     * Stops polling before quitting the thread; setup must run again before another start.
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

    public void stop(){
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }





    /**
     * RunningAppsManager ignores unchanged packages and drops updates while it is not started.
     */
    final void onNewAppStarted(String packageName){
        RunningAppsManager.i().updateCurrentRunningApp(packageName);
    }
}
