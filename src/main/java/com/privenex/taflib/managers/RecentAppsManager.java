/*
 * Keeps an ordered ring of recently used package names and a cursor (mRunningApp) into it, so
 * callers can step backwards and forwards between apps. The singleton subscribes to
 * RunningAppsManager in start(), and each single-argument running-app callback inserts the package
 * next to the cursor and moves the cursor onto it. The get methods only read the neighbour,
 * skipping one launcher entry, while the move methods also shift the cursor. start() must run
 * first, because it supplies the Context used by every PackageHelper check.
 */
package com.privenex.taflib.managers;

import android.content.Context;
import android.graphics.Rect;

import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;

public class RecentAppsManager implements RunningAppsManager.RunningAppsListener {
 
    public static String TAG =  RecentAppsManager.class.getSimpleName();
    
    private static int RECENT_APPS_LIST_SIZE = 8;
	
    /**
     * Once an insertion brings the list to this size, index 0 is dropped, so after addApp the list
     * settles at one fewer entry: with 7 entries, adding an eighth removes the first and leaves 7.
     */
    private int mMaxRecentApps = RECENT_APPS_LIST_SIZE;
    
    /**
     * Order is set by where addApp inserts, right after the cursor, so neighbours are not strictly
     * in time order.
     */
    private ArrayList mRecentApps;        // stack of the last used apps
    /**
     * Empty until the first accepted package arrives.
     */
    private String mRunningApp;
    private Context mContext;

    public static RecentAppsManager i() { return Loader.INSTANCE; }

    public RecentAppsManager() {
        mRecentApps = new ArrayList();
        loadDefault();
    }

    void loadDefault() {
    	mRunningApp = "";
    }


    /**
     * Clears earlier history and registers for callbacks, which then arrive on
     * RunningAppsManager's handler thread.
     */
    public void start(Context ctx){
        mContext = ctx;
        mRecentApps.clear();

        RunningAppsManager.i().addListener(this);
    }


    /**
     * Only unregisters, so the list and cursor survive until the next start().
     */
    public void stop(){
        RunningAppsManager.i().removeListener(this);
    }

    public void clear(){
        mRecentApps.clear();
    }

    public String moveToPreviousApp(){
        mRunningApp = getPreviousApp();
        return mRunningApp;
    }


    /**
     * Steps one slot back with wrap-around, e.g. list [a,b,c] with cursor a gives index -1, wraps
     * to 2 and returns c; if c is a launcher and the list has more than one entry it steps once
     * more to b. A cursor not in the list gives indexOf -1, then -2, which wraps to the last
     * entry. An empty list returns the cursor unchanged.
     */
    public String getPreviousApp(){
        String prevApp = mRunningApp;


        if(mRecentApps.size()>0){
            int nextIndex = mRecentApps.indexOf(mRunningApp);
            nextIndex--;
            if(nextIndex < 0){
                nextIndex = mRecentApps.size() - 1;
            }
            prevApp = (String) mRecentApps.get(nextIndex);

            //if the other package is a launcher, go for the next one
            if( PackageHelper.isLauncher(mContext, prevApp)&&
                    mRecentApps.size()>1){
                nextIndex--;
                if(nextIndex < 0){
                    nextIndex =mRecentApps.size() - 1;
                }
                prevApp = (String) mRecentApps.get(nextIndex);
            }
        }
        return prevApp;
    }


    public String moveToNextApp(){
        mRunningApp = getNextApp();
        return mRunningApp;
    }

    /**
     * Mirror of getPreviousApp: list [a,b,c] with cursor c gives index 3, wraps to 0 and returns
     * a. A cursor not in the list gives -1 + 1 = 0, the first entry. Only one launcher is skipped
     * per call.
     */
    public String getNextApp(){
        String nextApp = mRunningApp;


        if(mRecentApps.size()>0){
            int nextIndex = mRecentApps.indexOf(mRunningApp);
            nextIndex++;
            if(nextIndex > mRecentApps.size()-1){
                nextIndex=0;
            }
            nextApp = (String) mRecentApps.get(nextIndex);

            //if the other package is a launcher, go for the next one
            if( PackageHelper.isLauncher(mContext, nextApp)&&
                    mRecentApps.size()>1){
                nextIndex++;
                if(nextIndex >= mRecentApps.size() ){
                    nextIndex = 0;
                }

                nextApp = (String) mRecentApps.get(nextIndex);
            }
        }

        return nextApp;
    }

    // add new used packages to the recent stack, dropping the oldest one when the list is full.
    private void addApp(String packageName){
        // Packages that are neither launchable nor launchers are ignored entirely and leave the
        // cursor where it was.
        if(PackageHelper.isLaunchable(mContext, packageName) ||
                (PackageHelper.isLauncher(mContext, packageName))
                ) {
            // A package already present keeps its position but still becomes the cursor.
            if (!mRecentApps.contains(packageName)) {
                int runningIndex;
                //keep launcher on top
                if (PackageHelper.isLauncher(mContext, mRunningApp)) {
                    runningIndex = mRecentApps.indexOf(getPreviousApp());
                } else {
                    // A cursor absent from the list yields -1, so the package is inserted at index
                    // 0.
                    runningIndex = mRecentApps.indexOf(mRunningApp);
                }
                mRecentApps.add(runningIndex + 1, packageName);
            }
            // Checked even when nothing was inserted.
            if(mRecentApps.size() == mMaxRecentApps) {
                mRecentApps.remove(0);
            }

            mRunningApp = packageName;
        }
    }

	@Override
	public void onRunningAppChanged(String packageName) {
		// Only this variant feeds the list; the two bounds callbacks below do nothing.
		addApp(packageName);
	}

    @Override
    public void onRunningAppChanged(String packageName, Rect bounds) {

    }

    @Override
    public void onWindowBoundsChanged(Rect bounds) {

    }

    /**
     * Holder class; the instance is built on first call to i().
     */
    static class Loader {
        static final RecentAppsManager INSTANCE = new RecentAppsManager();

        private Loader() {}
    }
}
