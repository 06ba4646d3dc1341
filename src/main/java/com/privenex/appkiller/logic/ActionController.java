/*
 * Runs at most one app-closing pass at a time and runs the work on a background thread. start
 * checks ServerManager.hasStartConditions, asks ActionManager to close apps, then a worker waits
 * for that action, can show the result, releases the manager and calls ServerManager.stopActions.
 * One shared instance, reached through i(), keeps a running flag and a run counter, both changed
 * under the instance lock. stop can clear the flag and release the manager while a worker is still
 * active.
 */
package com.privenex.appkiller.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.privenex.appkiller.App;
import com.privenex.appkiller.logic.actions.Action;
import com.privenex.appkiller.logic.actions.ActionManager;
import com.privenex.taflib.helpers.LogHelper;

public class ActionController {
    public static String TAG = ActionController.class.getSimpleName();
    private Context mContext;
    boolean mRunning= false;
    /**
     * Incremented once for each accepted start, giving runs 1, 2, 3 and so on; each worker keeps
     * the number it was launched with.
     */
    int mRun;
    private HandlerThread mThread;
    static ActionController sInstance;
    ActionManager mActionManager;
    /**
     * Creates the instance on first use; the class lock stops two simultaneous first calls from
     * building two controllers.
     */
    public static synchronized ActionController i(){
        if(sInstance==null)
            sInstance = new ActionController();

        return sInstance;
    }

    public ActionController(){
        LogHelper.log(TAG, "onCreate");
        mContext = App.getContext();
        mActionManager = new ActionManager();

    }


    public synchronized boolean isRunning(){
        return mRunning;
    }


    /**
     * Clears the flag and releases the manager at once. A worker already past its mRunning check
     * keeps waiting, and afterwards, if no start has changed mRun, it clears the flag, releases
     * the manager again and calls ServerManager.stopActions.
     */
    public synchronized void stop(){
        LogHelper.log(TAG, "cancel" );
        mRunning = false;
        mActionManager.release();
    }

    /**
     * Does nothing while a run is active or when start conditions fail. If closeApps throws, the
     * error is only logged and the action stays null, so the worker skips the wait but still shows
     * the result if asked and cleans up.
     */
    public synchronized void start(final boolean showActivity){
        LogHelper.log(TAG, "start " + mRunning);
        if(!mRunning) {

            if(ServerManager.hasStartConditions())
            {
                mRunning = true;
                // For example, this worker is run 3, then stop and start create run 4; the run-3
                // worker then sees 3 != 4 and leaves run 4's state alone.
                final int run = ++mRun;
                Action closeAppsAction = null;
                try {
                    closeAppsAction = mActionManager.closeApps();
                }catch (Exception e){

                    LogHelper.logx(e);

                }

                // The anonymous Runnable can capture only a final variable, and closeAppsAction is
                // assigned inside the try block, so a final copy is made.
                final Action finalCloseAppsAction = closeAppsAction;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the wait if stop already cleared the flag before this thread
                        // reached this point.
                        if(mRunning) {
                            if (finalCloseAppsAction != null)
                                finalCloseAppsAction.waitForCompletion();
                        }

                        if(showActivity)
                            mActionManager.showResult();

                        // Cleanup always ends with ServerManager.stopActions, whether the wait
                        // completed or was skipped, unless a newer run started after a stop and
                        // owns the flag and the manager now.
                        synchronized (ActionController.this) {
                            if (run != mRun)
                                return;
                            mRunning = false;
                            mActionManager.release();
                        }

                        ServerManager.stopActions();
                    }
                }).start();


            }
        }
    }

    private synchronized void setRunning(boolean value){
        mRunning = value;
    }


}
