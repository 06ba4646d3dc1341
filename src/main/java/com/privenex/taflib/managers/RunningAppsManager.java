/*
 * Holds the current foreground package and window bounds and fans out changes to registered
 * listeners on a private HandlerThread. The two-argument and three-argument update methods that
 * take an activity name first filter the package through isAllowed, then delegate to the one- or
 * two-argument versions. Those versions drop everything until start() has run, and notify only on
 * a real change. State is written on the caller's thread before a notification is posted, so
 * getRunningApp already shows the new value while listeners still wait. Notifications need the
 * handler created in start().
 */
package com.privenex.taflib.managers;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

public class RunningAppsManager {
	public static String TAG = RunningAppsManager.class.getSimpleName();

    private static int RECENT_APPS_LIST_SIZE = 8;
    /**
     * isAllowed accepts this package without any PackageManager lookup.
     */
    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";


    private String mCurrentRunningApp;
    /**
     * Starts as the full screen from reset() and serves as the reference for the 65% bounds test.
     */
    private Rect mWindowBounds;



    /**
     * Read on the handler thread each time a notification runs.
     */
    WeakArrayList mRunningAppsListeners;
	protected boolean mStarted;
	/**
	 * volatile makes the thread and handler written in start() visible to threads that later post
	 * notifications.
	 */
	protected volatile HandlerThread mThread;
	protected volatile Handler mAsyncHandler;

	public static RunningAppsManager getInstance() {
		return Loader.INSTANCE;
	}

	RunningAppsManager() {
        mRunningAppsListeners = new WeakArrayList();
        mStarted = false;
		reset();
	}
    /**
     * Same instance as getInstance().
     */
    public static RunningAppsManager i(){
        return Loader.INSTANCE;
    }

    /**
     * Runs from the constructor, so Gtaf's context must already be set when the singleton is first
     * touched.
     */
    public void reset(){
        mCurrentRunningApp ="";
        Size screenSize = DisplayHelper.getScreenSize(Gtaf.getContext());
        mWindowBounds = new Rect(0,0,screenSize.width , screenSize.height );
    }


	/**
	 * Synchronized and idempotent, so repeated calls reuse one thread.
	 */
	public synchronized void start() {
        if(!mStarted) {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());

            mStarted = true;
        }
	}

	/**
	 * Discards pending notifications and ends the looper; a later start() builds a fresh thread
	 * and handler.
	 */
	public synchronized void stop() {
        if(mStarted) {
            mAsyncHandler.removeCallbacksAndMessages(null);
            mThread.getLooper().quit();

            mStarted = false;
        }
	}
	
	
	
	public String getRunningApp() {
		return mCurrentRunningApp;
	}

    /**
     * Re-sends the current package through the single-argument path even when it has not changed.
     */
    public void recallListeners(){
        onRunningAppChanged(mCurrentRunningApp);
    }
	
	public void updateCurrentRunningApp(String newRunningApp){
		if(!mStarted){
			LogHelper.log(TAG, "not started");
		}else{
	        // A null argument would throw here; an equal package is silently ignored.
	        if(!newRunningApp.equals(mCurrentRunningApp)){
	            onRunningAppChanged(newRunningApp);
	        }
		}
    }

	public void updateCurrentRunningApp(String newRunningApp, Rect windowBounds){
		if(!mStarted){
			LogHelper.log(TAG, "not started");
            
		}else{
	        if(!newRunningApp.equals(mCurrentRunningApp)){
	            onRunningAppChanged(newRunningApp, windowBounds);
	        }else
	        {
                // Same app: stored bounds 1000x800 and new 700x600 lying inside them pass, since
                // 700 > 650 and 600 > 520, while a 600-wide window fails. Accepted bounds replace
                // the stored ones, so the next test is measured against the smaller rectangle.
                if( mWindowBounds.contains(windowBounds) &&
                        (windowBounds.width() > mWindowBounds.width() * 0.65F) &&
                        (windowBounds.height() > mWindowBounds.height() * 0.65F)
                    ) {
                    onWindowBoundsChanged(windowBounds);
                }
	        }
		}
    }

    public void updateCurrentRunningApp(String newRunningApp, String activityName, Rect windowBounds){
        // Skips only when both the package and the bounds equal the stored ones.
        if(!(newRunningApp.equals(mCurrentRunningApp) && windowBounds.equals(mWindowBounds)) ) {
            if(isAllowed(newRunningApp, activityName))
                i().updateCurrentRunningApp(newRunningApp, windowBounds);

        }
    }

    public void updateCurrentRunningApp(String newRunningApp, String activityName){
        if(!newRunningApp.equals(mCurrentRunningApp)){
            if(isAllowed(newRunningApp, activityName))
                i().updateCurrentRunningApp(newRunningApp);
        }
    }





    /**
     * State is set before posting, so readers see it before listeners run.
     */
    private void onRunningAppChanged(String newRunningApp){
        mCurrentRunningApp = newRunningApp;
        notifyRunningAppStateListeners(mCurrentRunningApp);
    }

    private void onRunningAppChanged(String newRunningApp, Rect windowBounds){
        mCurrentRunningApp = newRunningApp;
        mWindowBounds = windowBounds;
        notifyRunningAppStateListeners(mCurrentRunningApp, mWindowBounds);
    }

    private void onWindowBoundsChanged(Rect windowBounds){
        mWindowBounds = windowBounds;
        notifyRunningAppStateListeners(mWindowBounds);
    }



    // allow the system UI package, launchers and packages whose activity can be resolved
    private boolean isAllowed(String packageName, String activityName){
        // Cheapest checks first, so the PackageManager lookup runs only for non-system-UI,
        // non-launcher packages.
        boolean allowed =(
                packageName.equals(PACKAGE_ANDROID_SYSTEM_UI)
                        ||
                        PackageHelper.isLauncher(Gtaf.getContext(), packageName)
                        ||
                        tryGetActivity(new ComponentName(packageName, activityName)) != null
        );
        return allowed;
    }

    /**
     * Turns NameNotFoundException into null, so an unknown component simply counts as not allowed.
     */
    private ActivityInfo tryGetActivity(ComponentName componentName) {
        ActivityInfo activity = null;
        try {
            activity = Gtaf.getContext().getPackageManager().getActivityInfo(componentName, 0);
            return activity;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

	
    public void addListener(RunningAppsListener l){
        mRunningAppsListeners.addUnique(l);
    }
    
    public void removeListener(RunningAppsListener l){
        mRunningAppsListeners.remove(l);
    }
		

    /**
     * Parameters are captured as finals, and listeners receive the callback on the handler thread,
     * not the caller's thread.
     */
    public void notifyRunningAppStateListeners(final String newRunningApp, final Rect windowBounds){
    	mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunningAppsListener l : (Iterable<RunningAppsListener>) mRunningAppsListeners) {
                    l.onRunningAppChanged(newRunningApp, windowBounds);
                }
            }
        });
    }

    public void notifyRunningAppStateListeners(final String newRunningApp){
    	mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunningAppsListener l : (Iterable<RunningAppsListener>) mRunningAppsListeners) {
                    l.onRunningAppChanged(newRunningApp);
                }
            }
        });
    }

    public void notifyRunningAppStateListeners(final Rect windowBounds){
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunningAppsListener l : (Iterable<RunningAppsListener>) mRunningAppsListeners) {
                    l.onWindowBoundsChanged(windowBounds);
                }
            }
        });
    }

    static class Loader {
        static final RunningAppsManager INSTANCE = new RunningAppsManager();

        private Loader() {}
    }

    /**
     * One callback per notify overload: package only, package with bounds, or bounds only.
     */
    public interface RunningAppsListener {
        public void onRunningAppChanged(String newRunningApp);
        public void onRunningAppChanged(String newRunningApp, Rect rect);
        public void onWindowBoundsChanged(Rect rect);
    }
}
