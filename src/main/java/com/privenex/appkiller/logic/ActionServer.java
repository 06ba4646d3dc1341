package com.privenex.appkiller.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.privenex.appkiller.App;
import com.privenex.appkiller.logic.actions.Action;
import com.privenex.appkiller.logic.actions.ActionManager;
import com.privenex.taflib.helpers.LogHelper;

public class ActionServer {

    public static String TAG = ActionServer.class.getSimpleName();

    static ActionServer sInstance;



    boolean mRunning = false;
    int mRun;
    private HandlerThread mThread;
    ActionManager mActionManager;

    private Context mContext;

    /**
     * Creates the instance lazily. The lock makes concurrent first calls share one instance.
     */
    synchronized static public ActionServer i(){
        if (sInstance == null){
            sInstance = new ActionServer();
        }
        return sInstance;
    }

    public ActionServer(){
        mContext = App.getContext();

        LogHelper.log(TAG, "onCreate");
        mActionManager = new ActionManager();
    }

    public synchronized boolean isRunning(){
        return  mRunning;
    }
    private synchronized void setRunning(boolean running){
        mRunning = running;
    }
    public synchronized void stop(){
        LogHelper.log(TAG, "cancel");
        mRunning = false;
        mActionManager.release();
    }
    /**
     * Does nothing while a run is active or when ServerManager.hasStartConditions() is false.
     */
    public synchronized void start(final boolean showActivity) {
        LogHelper.log(TAG, "start " + mRunning);

        if (!mRunning && ServerManager.hasStartConditions()){
            mRunning = true;
            final int run = ++mRun;

            Action a = null;
            try {
                // If closeApps throws, a stays null. The worker then skips waiting but still shows
                // the result, releases and stops actions.
                a = mActionManager.closeApps();

            }catch (Exception e){
                LogHelper.logx(e);
            }

            final Action _a= a;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // stop() clears mRunning, so after a stop the worker no longer waits for the
                    // action.
                    if (mRunning && _a!= null)
                        _a.waitForCompletion();

                    if (showActivity){
                        mActionManager.showResult();
                    }

                    // Cleared only after waiting and showing the result, so start() cannot begin a
                    // second run before then; after a stop, a newer run owns the flag and manager.
                    synchronized (ActionServer.this) {
                        if (run != mRun)
                            return;
                        mRunning =false;
                        mActionManager.release();
                    }

                    ServerManager.stopActions();
                }
            })).start();
        }
    }


}
