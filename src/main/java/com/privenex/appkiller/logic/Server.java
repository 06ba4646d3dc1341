/*
 * Runs as a started Android service that carries out start, stop, unload, activate, deactivate and
 * recover requests, each sent to it as an intent action. onStartCommand wraps each intent in a
 * ProcessActionTask and posts it to a single HandlerThread, so actions run one after another off
 * the main thread; the action methods are also synchronized. While activated, the service stays in
 * the foreground with the activation notification. mActivated tracks that state in memory, and the
 * persisted server-activated setting holds the user's choice.
 */
package com.privenex.appkiller.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.privenex.appkiller.App;
import com.privenex.appkiller.MainActivity;
import com.privenex.appkiller.prefs.SettingsHelper;
import com.privenex.appkiller.utils.BasePrefsHelper.PrefsListener;
import com.privenex.appkiller.utils.Util;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class Server extends Service implements PrefsListener {

    public static  String TAG = Server.class.getSimpleName();

    public static  long UPDATE_NOTIFICATION_DELAY = 20000;

    public static String EXTRA_ARGS = "extraArgs";

    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";

    /**
     * These strings are built from the package name when the class is first loaded, so
     * App.getContext must already return a context by then; the start action, for example, becomes
     * the package name followed by ".action.startActions".
     */
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() + ".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() + ".arg.fromNotification";


    public static String ACTION_START_ACTIONS = App.getContext().getPackageName() + ".action.startActions";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName() + ".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName() + ".action.isRunning";
    public static String ACTION_UNLOAD = App.getContext().getPackageName() + ".action.unload";

    public static String ACTION_ACTIVATE = App.getContext().getPackageName() + ".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName() + ".action.deactivate";

    public static String ACTION_RECOVER = App.getContext().getPackageName() + ".action.recover";


    /**
     * The worker thread and its handler exist from onCreate until onDestroy, and every action runs
     * on this thread.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    Context mContext;

    /**
     * Set once activateAction has put the service in the foreground, and used to avoid doing that
     * twice.
     */
    boolean mActivated;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();

        // The saved language is applied before init, so any notification built afterwards uses the
        // chosen locale.
        Util.setLocale(mContext, App.settings().getLanguage());
        super.onCreate();
        LogHelper.log(TAG,"onCreate");

        init();
    }

    private void init(){

        startThreads();
        mActivated = false;

        App.settings().addPrefsListener(this);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ResultReceiver receiver = null;
        String action = null;

        // Android restarts a START_STICKY service with a null intent after killing it. That case
        // is turned into a recover request, which re-enters the foreground if the setting and
        // permissions still allow it.
        if(intent == null){
            LogHelper.log(TAG,"onStartCommand   intent is null");

            action = ACTION_RECOVER;
            intent = new Intent(action);
        }
        else {
            LogHelper.log(TAG,"onStartCommand   action : " + intent.getAction());

            action = intent.getAction();
            receiver = intent.getParcelableExtra(KEY_RECEIVER);
        }

        // process the action on the worker thread
        if(action != null) {
            try {
                if(action == null)
                    throw new Exception("Action is null");

                // The task holds the service only weakly, so if the service is gone when the
                // worker reaches the task, the action is dropped.
                mAsyncHandler.post(new ProcessActionTask(this,intent,receiver));
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return  START_STICKY;
    }



    @Override
    public void onDestroy() {
        LogHelper.log(TAG,"onDestroy");
        App.settings().removePrefsListener(this);
        super.onDestroy();
        stopThreads();
        System.gc();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    public synchronized boolean recoverAction(ResultReceiver receiver ){

        boolean res = false;

        try {

            // Recovery re-enters the foreground only when both permissions hold, the user left the
            // service activated, and this instance is not yet activated. In every other case it
            // does nothing and still reports success.
            if(ServerManager.hasStartConditions() && App.settings().getServerActivated() && !mActivated) {
                activateAction(null,null);
            }

            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;
    }
    public synchronized boolean startActionsAction(Intent intent, ResultReceiver receiver){
        LogHelper.log(TAG,"startActionsAction");

        boolean res = true;

        try {

            // A persisted activation that this instance has not yet applied, for example after a
            // restart, is applied before the run starts.
            if(App.settings().getServerActivated() && !mActivated){
                // ensure the service is activated.
                activateAction(null,null);
            }

            boolean fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = intent.hasExtra(ARG_FROM_WIDGET);

            if(fromNotification) {
                // close the notification panel so
                // the user can view the result
                Util.closeNotificationPanel();
            }

            // Without both permissions the run is refused. A tap from the notification or the
            // widget opens the main screen to check permissions, and the service unloads itself
            // either way.
            if(!ServerManager.hasStartConditions()){

                if(fromNotification || fromWidget) {
                    Intent iMain = new Intent(mContext, MainActivity.class );
                    iMain.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
                    iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    mContext.startActivity(iMain);
                }

                unloadAction(null,null);
                res = false;
            }
            else if(!ActionController.i().isRunning()) {
                // When the service is not kept activated, it still moves into the foreground for
                // the duration of the run.
                if(!App.settings().getServerActivated())
                    startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());

                // A run counts as user initiated only when the intent carries neither the widget
                // extra nor the notification extra.
                boolean userInitiated = !fromWidget && !fromNotification;
                ActionController.i().start(userInitiated);
                res = true;
            }

        } catch (Exception e) {
            LogHelper.logx(e);
            res = false;
        }

        return res;

    }


    public synchronized boolean stopActionsAction(Intent intent, ResultReceiver receiver){


        boolean res = false;

        LogHelper.log(TAG,"stopActionsAction");

        try {
            ActionController.i().stop();

            // An activated service stays loaded after the run stops; otherwise it removes itself.
            if(!App.settings().getServerActivated())
                unloadAction(null, null);

            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;

    }

    public synchronized boolean unloadAction(Intent intent, ResultReceiver receiver){
        boolean res = false;

        LogHelper.log(TAG,"unloadAction");

        try {
            // stopForeground(true) also removes the notification before the service stops itself.
            stopForeground(true);
            if(ActionController.i().isRunning())
                ActionController.i().stop();

            stopSelf();

            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;

    }


    public synchronized boolean activateAction(Intent intent, ResultReceiver receiver){


        boolean res = true;

        LogHelper.log(TAG,"activateAction");

        try {

            // Repeated activation requests return early, so startForeground is called only once
            // per activation.
            if(mActivated)
                return true;

            startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());
            mActivated = true;


        } catch (Exception e) {
            LogHelper.logx(e);
            res = false;
        }

        return res;

    }

    public synchronized boolean deactivateAction(Intent intent, ResultReceiver receiver){


        boolean res = false;

        LogHelper.log(TAG,"deactivateAction");

        try {

            // Both settings are cleared before unloading, so a later recover request does not
            // bring the foreground notification back.
            App.settings().setServerActivated(false);
            App.settings().setShowNotification(false);
            mActivated = false;

            unloadAction(null,null);
            res = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return res;

    }




    protected void sendResult(ResultReceiver receiver, int resultCode, boolean result){
        sendResult(receiver, resultCode, result, 0);
    }
    /**
     * The receiver must not be null. The bundle carries the boolean under KEY_RESULT and the error
     * code under KEY_ERROR; the shorter overload sets the error code to 0.
     */
    protected void sendResult(ResultReceiver receiver, int resultCode, boolean result, int error  ){

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, result);
        bundle.putInt(KEY_ERROR, error);
        receiver.send(resultCode, bundle);
    }


    private void startThreads() {
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    private void stopThreads() {
        // Pending actions are discarded before the looper quits, so nothing queued runs after
        // destruction.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
    }



    protected Context getContext() {
        return mContext;
    }


    public static class ProcessActionTask implements Runnable {

        /**
         * The reference is weak, so a queued task does not keep a destroyed service reachable.
         */
        WeakReference outerPtr;
        Intent intent;
        ResultReceiver receiver;

        public ProcessActionTask(Server outer, Intent intent, ResultReceiver receiver) {
            outerPtr = new WeakReference(outer);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {

            Server outer = (Server) outerPtr.get();
            if(outer != null)
                outer.processAction(intent,receiver);
        }
    }
    /**
     * Compares the intent action with each known action. An unknown action is ignored, and the
     * method returns true regardless.
     */
    protected boolean processAction(Intent intent  ,ResultReceiver receiver){

        if(intent.getAction().equals(ACTION_START_ACTIONS))
            startActionsAction(intent,receiver);
        else if(intent.getAction().equals(ACTION_STOP_ACTIONS) )
            stopActionsAction(intent,receiver);
        else if(intent.getAction().equals(ACTION_UNLOAD) )
            unloadAction(intent,receiver);
        else if(intent.getAction().equals(ACTION_ACTIVATE) )
            activateAction(intent,receiver);
        else if(intent.getAction().equals(ACTION_DEACTIVATE) )
            deactivateAction(intent,receiver);
        else if(intent.getAction().equals(ACTION_RECOVER) )
            recoverAction(receiver);


        return  true;
    }

    @Override
    public void onPrefChanged(String key) {
        // A language change reapplies the locale. When the service is activated, it also calls
        // startForeground again with the same notification ID, which replaces the notification
        // with one built in the new language.
        if(key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            Util.setLocale(mContext, App.settings().getLanguage());
            if(mActivated) {
                startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());
            }
        }

    }
}
