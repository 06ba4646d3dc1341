package com.privenex.uitasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

/**
 * Shows a full-screen window over other apps and reports its lifecycle to listeners. Subclasses
 * supply the view through setupView and can react to progress and dim requests.
 */
public class UiTaskOverlay {

    protected boolean mIsVisible = false;
    protected View mView;
    protected WindowManager mWinManager;
    protected WindowManager.LayoutParams mOverlayLayoutParams ;
    protected Handler mUiHandler;

    public static String TAG = UiTaskOverlay.class.getSimpleName();

    public boolean mRunning = false;
    public Context mContext ;

    protected boolean mCloseOnScreenOff ;


    /**
     * Raw list of Listener that the notify methods cast. It is not synchronized, so add and remove
     * listeners on the thread that notifies.
     */
    ArrayList mListeners ;

    public UiTaskOverlay(){
        LogHelper.log(TAG,"UiTaskOverlay ");
        mContext = UiTaskLib.getContext();
        mListeners = new ArrayList();

        mCloseOnScreenOff = true;

        initWinManager();
    }
    /**
     * Rebuilds the layout params from scratch, and show calls it again, so any x, y or flag
     * changes made since are reset. The window is full-screen and anchored top-left. It is not
     * focusable, so key input goes to the window beneath, and it may appear over the lock screen.
     */
    protected void initWinManager(){
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        mOverlayLayoutParams.format = PixelFormat.RGBA_8888;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                ;

        mWinManager= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        onWinManagerInitialized();
    }


    /**
     * Hook for subclasses to adjust mOverlayLayoutParams after the defaults are set. It also runs
     * from the constructor, before subclass field initializers.
     */
    protected void onWinManagerInitialized(){
        LogHelper.log(TAG,"onWinManagerInitialized ");
    }

    /**
     * Overrides return the view to display. They should call super so mUiHandler exists before
     * updateProgress or any notify method posts to it. Handler() binds to the calling thread's
     * looper.
     */
    protected View setupView(){
        mUiHandler = new Handler();
        return null;
    }


    public void setAutoCloseOnScreenOff(boolean v){
        mCloseOnScreenOff = v;
    }
    public void dim(){

    }
    public void undim(){

    }


    public interface Listener{
        public void onPreHide();
        public void onHidden();
        public void onPreShow();
        public void onShown();
        public void onShowFailed();

        public void onCloseClicked();

    }

    public synchronized boolean isShown(){
        return mIsVisible ;
    }
    /**
     * May be called off the UI thread. The update is dropped if the overlay has stopped running by
     * the time the posted task runs.
     */
    public void updateProgress(final float progress){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRunning)
                   onProgressUpdated(progress);
            }
        });
    }
    protected void onProgressUpdated(float progresss){

    }
    protected void onViewLoaded(){
        LogHelper.log(TAG,"onViewLoaded");
        notifyOnShownListeners();
    }
    protected void onViewUnloaded(){
        LogHelper.log(TAG,"onViewUnloaded");
        notifyOnHiddenListeners();
    }

    /**
     * Posts show to the UI thread, for callers on other threads.
     */
    public void showOnUI(){
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        } );
    }
    /**
     * Does nothing while visible. The layout listener is attached before addView so the first
     * layout fires onViewLoaded. Pre-show listeners run synchronously before the window is added.
     * Any exception is logged and reported as show-failed.
     */
    public synchronized void show(){
        LogHelper.log(TAG,"show "+ mIsVisible);

        if(!mIsVisible){
            try {
                mRunning = true;

                mView = setupView();

                mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first callback so later relayouts do not repeat onShown.
                        ViewHelper.removeOnGlobalLayoutListener(mView, this);

                        onViewLoaded();
                    }
                });


                mOverlayLayoutParams.x = 0;
                mOverlayLayoutParams.y = 0;
                initWinManager();


                notifyOnPreShowListeners();


                // WindowManager rejects adding a view that already has a parent.
                if(mView.getParent() == null)
                    mWinManager.addView(mView, mOverlayLayoutParams);
                mIsVisible = true;


                // The screen-off receiver is registered on each successful show and unregistered
                // on hide.
                IntentFilter iF = new IntentFilter();
                iF.addAction("android.intent.action.SCREEN_OFF");
                mContext.registerReceiver(mBroadcastReceiver, iF);

            }
            catch(Exception e){
                LogHelper.logx(e);
                notifyOnShowFailedListeners();
            }
        }
    }

    /**
     * Closes the overlay when the screen turns off, if auto-close is enabled and it is showing.
     * Both this path and hide unregister, so a repeat attempt's exception is swallowed.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.log(TAG,"onReceive : "+ action);


            if(action.equals("android.intent.action.SCREEN_OFF")){
                if(mCloseOnScreenOff && isShown()){
                    hideOnUI();

                    try {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                    }
                    catch (Exception e){

                    }
                }
            }
        }
    };

    public void hideOnUI(){
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                hide();
            }
        } );
    }
    /**
     * mRunning is cleared first so posted progress updates stop even when not visible. Pre-hide
     * listeners run synchronously before removal. hide itself does not fire onHidden.
     */
    public synchronized void hide(){
        try {
            mRunning = false;
            LogHelper.log(TAG,"hide "+ mIsVisible);
            if(!mIsVisible)
                return;
            
            notifyOnPreHideListeners();

            if(mView.getParent() !=null)
                mWinManager.removeView(mView);

            mIsVisible = false;

        }
        catch (Exception e){
            LogHelper.logx(e);
            return;
        }
        // Unregistering an already removed receiver throws IllegalArgumentException, which is
        // ignored here.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e){

        }


    }
    public void addListener(Listener listener){
        mListeners.add(listener);
    }

    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }
    public void removeAllListeners(){
        mListeners.clear();
    }
    /**
     * Hidden, shown, show-failed and close-clicked callbacks are posted to mUiHandler. Pre-show
     * and pre-hide run synchronously inside the synchronized show and hide.
     */
    public void notifyOnHiddenListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener listener: (ArrayList<Listener>)mListeners){
                    listener.onHidden();
                }
            }
        });

    }
    public void notifyOnPreHideListeners(){
        // A copy, as a listener may remove the listeners while they are told.
        for(Listener listener: new ArrayList<Listener>(mListeners)){
            listener.onPreHide();
        }
    }

    public void notifyOnPreShowListeners(){
        for(Listener listener: (ArrayList<Listener>)mListeners){
            listener.onPreShow();
        }
    }
    public void notifyOnShownListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener listener: (ArrayList<Listener>)mListeners){
                    listener.onShown();
                }
            }
        });

    }
    public void notifyOnShowFailedListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener listener: (ArrayList<Listener>)mListeners){
                    listener.onShowFailed();
                }
            }
        });

    }

    public void notifyOnCloseClickedListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener listener: new ArrayList<Listener>(mListeners)){
                    listener.onCloseClicked();
                }
            }
        });

    }



}
