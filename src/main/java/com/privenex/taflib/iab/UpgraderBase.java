/*
 * Runs an in-app purchase upgrade for one Activity through an UpgradeManager and turns its billing
 * events into pro-state changes and activity restarts. Subclasses supply isPro and updateProState;
 * the base compares each reported purchase state with isPro, stores the new value, then recreates
 * the activity, after an alert for new or repeated purchases. setup registers the listener and
 * sets up the manager, and release tears it down. The nested callback and listener hold the
 * upgrader only weakly and drop events once it has been collected.
 */
package com.privenex.taflib.iab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.android.vending.billing.IInAppBillingService;
import com.privenex.taflib.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ResHelper;

import java.lang.ref.WeakReference;

public abstract class UpgraderBase {
    static String TAG = UpgraderBase.class.getSimpleName();


    UpgradeManager mUpgradeManager;
    /**
     * Held weakly so the upgrader does not keep a destroyed activity alive; it stays null when the
     * constructor gets a non-Activity context.
     */
    WeakReference<Activity> mActivityPtr;
    Context mContext;
    UpgradeCallback mUpgradeCallback;
    private UpgradeListenerImpl mUpgradeListener;
    /**
     * When false, only forceRestartActivity recreates the activity; the event handlers call the
     * non-forced variant.
     */
    private boolean mEnableRestartActivity;


    public UpgraderBase(Context context, String publicKey, String iabProductId) {
        if(context instanceof Activity) {
            mActivityPtr = new WeakReference<Activity>((Activity)context);
        }
        // The manager gets the application context so the long-lived billing objects hold no
        // activity.
        mContext = context.getApplicationContext();
        // A Runnable that calls upgrade, so it can be handed to a button or posted to a handler.
        mUpgradeCallback = new UpgradeCallback(this);

        mUpgradeManager = new UpgradeManager(mContext, publicKey,iabProductId);
        mUpgradeListener = new UpgradeListenerImpl(this);
        mEnableRestartActivity = true;
    }

    public Context getContext() {
        return mContext;
    }
    public Activity getActivity() {
        return (null==mActivityPtr) ? null :mActivityPtr.get();
    }

    protected void enableRestartActivity(boolean val) {
        mEnableRestartActivity = val;
    }


    public synchronized void upgrade() {
        LogHelper.log(TAG, "upgrade");
        Activity activity =  mActivityPtr.get();
        // Without a live activity the purchase flow cannot start, so the request is dropped
        // silently.
        if(null !=activity) {
            mUpgradeManager.upgradeAsync(activity);
        }

    }

    public synchronized void setup() {
        // The guard stops a second setup call from adding the listener twice while the manager is
        // already set up.
        if( !mUpgradeManager.isSetup()) {
            mUpgradeManager.addListener(mUpgradeListener);
            mUpgradeManager. setup();
        }
    }

    public synchronized void release() {
        if(mUpgradeManager.isSetup()) {
            mUpgradeManager.release();
        }
    }

    /**
     * Forwards the result from Activity.onActivityResult; returns whatever the manager reports
     * about handling it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mUpgradeManager.handleActivityResult(requestCode, resultCode, data);
    }



    //---------------------------------------------------------
    // //  public
    //---------------------------------------------------------

    public UpgradeCallback getUpgradeCallback() {
        return mUpgradeCallback;
    }

    public IInAppBillingService getService() {
        return mUpgradeManager.getService();
    }



    //---------------------------------------------------------
    // //  upgrade Callbacks
    //---------------------------------------------------------
    protected void onServiceReady(IInAppBillingService service) {

    }

    public void onPurchaseFinished(boolean receivedResult) {
        // Acts only when a result arrived and the stored state is not yet pro, so a repeated
        // success callback shows no second alert.
        if(receivedResult && !isPro()) {
            updateProState(true);
            Activity activity = mActivityPtr.get();
            if(null != activity) {
                // The restart runs from the alert's runnable, so the user sees the message before
                // the activity is rebuilt.
                MsgHelper.alert(activity, ResHelper.getResString(mContext, R.string.pro_upgradeMessage), new Runnable() {
                    @Override
                    public void run() {
                        restartActivity();
                    }
                });
            }
        }

    }

    public void onProStateReceived(boolean isPurchased) {
        // Example: stored pro is true and the store reports false, so the state is lowered to
        // false and the activity restarts; equal values change nothing.
        if (isPro() != isPurchased) {
            updateProState(isPurchased);
            // Posted rather than run inline, so the recreate happens after the current callback
            // returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    restartActivity();
                }
            });
        }
    }

    public void onPurchaseAgain(){
        if(!isPro()) {
            updateProState(true);
            Activity activity = mActivityPtr.get();
            if(null != activity) {
                MsgHelper.alert(activity,
                        ResHelper.getResString(mContext, R.string.pro_upgradeAgainMessage),
                        new Runnable() {
                            public void run() {
                                restartActivity();
                            }
                        });
            }
        }
    }



    /**
     * Subclasses decide where the pro flag is stored; every event handler compares against this
     * value.
     */
    protected abstract boolean isPro();
    protected abstract void updateProState(boolean state);



    //---------------------------------------------------------
    // //  Activity Restart
    //---------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void restartActivity(boolean force) {
        Activity activity = getActivity();
        // force bypasses the enable flag, but a missing activity always means no restart.
        if((force || mEnableRestartActivity) &&  null !=  activity) {
            activity.recreate();
        }
    }
    /**
     * Activity.recreate needs Honeycomb, hence the target annotation on both variants.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void restartActivity() {
      restartActivity(false);
    }
    protected void forceRestartActivity() {
        restartActivity(true);
    }



    //---------------------------------------------------------
    // //  Events
    //---------------------------------------------------------
    static class UpgradeCallback implements Runnable {
        /**
         * A weak reference, so a pending callback does not keep the upgrader alive.
         */
        WeakReference outerRef;

        public  UpgradeCallback(UpgraderBase ref)   {
            outerRef = new WeakReference(ref);
        }

        @Override
        public void run() {
            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                outer.upgrade();
            }
        }
    }

    /**
     * Each override resolves the weak reference and forwards to the upgrader, ignoring the event
     * once it has been collected.
     */
    static class UpgradeListenerImpl extends UpgradeManager.UpgradeListener {
        WeakReference outerRef;

        public  UpgradeListenerImpl(UpgraderBase ref)   {
            outerRef = new WeakReference(ref);
        }

        @Override
        public void onServiceReady(IInAppBillingService mService) {
            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                outer.onServiceReady(mService);
            }
        }

        @Override
        public void onPurchaseFinished(boolean receivedResult) {
            LogHelper.log("onPurchaseFinished : " +receivedResult);

            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                outer.onPurchaseFinished(receivedResult);
            }
        }

        @Override
        public void onProStateReceived(boolean isPurchased) {
            LogHelper.log("onProStateReceived : " );
            LogHelper.log("isPro : "+isPurchased);

            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                outer.onProStateReceived(isPurchased);
            }
        }

        @Override
        public void onPurchaseAgain() {
            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                outer.onPurchaseAgain();
            }
        }

        /**
         * A failure shows an alert only; the stored pro state and the activity are left as they
         * were.
         */
        @Override
        public void onPurchaseFailed(){
            UpgraderBase outer = (UpgraderBase)outerRef.get();
            if(null != outer) {
                Activity activity = outer.mActivityPtr.get();
                if(null != activity) {
                    MsgHelper.alert(activity,
                            ResHelper.getResString(outer.mContext, R.string.pro_failedPurchaseMessage));
                }
            }
        }
    }
}
