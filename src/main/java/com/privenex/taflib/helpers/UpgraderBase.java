/*
 * Handles in-app purchase of a single product through BillingProcessor and keeps a saved "pro"
 * state in step with the store. The constructor starts billing setup. When onBillingInitialized
 * runs, it marks the helper ready, reloads owned purchases, and recreates the activity if the
 * store disagrees with getSavedProState. upgrade starts a purchase, and onProductPurchased saves
 * the new state and asks the user to restart. Subclasses persist the state by overriding
 * getSavedProState and updateProState. The host activity must forward its results through
 * handleActivityResult.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.privenex.taflib.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpgraderBase implements BillingProcessor.IBillingHandler {

    static String TAG = UpgraderBase.class.getSimpleName();


    BillingProcessor mBilling;
    String mProductId;
    Context mContext;
    /**
     * Set only in onBillingInitialized and cleared by release; isReady also requires the processor
     * itself to report that it is initialized.
     */
    boolean mInitialized = false;
    /**
     * Set when a purchase flow is launched and cleared after onProductPurchased.
     */
    boolean mPurchaseStarted = false;
    /**
     * Held weakly so this helper does not keep the activity alive; every UI step reads it and does
     * nothing if it has been cleared.
     */
    WeakReference mActivityPtr;

    public UpgraderBase(Activity activity, String licenseStr, String productId) {

        mActivityPtr = new WeakReference(activity);
        // The application context outlives the activity, so the service check and string lookups
        // keep working after the activity is gone.
        mContext = activity.getApplicationContext();
        mProductId = productId;
        mBilling = new BillingProcessor(activity, licenseStr, this);
        mBilling.initialize();
    }


    public void release() {
        mBilling.release();
        mInitialized = false;
    }


    /**
     * Returns true when the billing processor consumed the result, so the caller can skip its own
     * handling.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mBilling.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isReady() {
        return (mInitialized && mBilling.isInitialized());
    }

    /**
     * If the service is present but billing is not ready or the activity is gone, this returns
     * without starting a purchase and without any message.
     */
    public void upgrade() {
        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            alert(R.string.pro_appstoreNeededMessage);
        } else {
            if (isReady()) {
                Activity activity = (Activity) mActivityPtr.get();
                if (activity != null) {

                    if (mBilling.purchase(activity, mProductId)) {
                        mPurchaseStarted = true;
                    }
                }
            }
        }
    }


    /**
     * The base returns false and ignores updates, so without overrides each purchase counts as new
     * and the restart check on setup never fires.
     */
    protected boolean getSavedProState() {
        return false;
    }
    protected void updateProState(boolean isPurchased) {

    }



    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        LogHelper.log(TAG, "onProductPurchased " + productId);

        // A product id other than mProductId, or a state that is already saved as pro, skips the
        // save and the restart, so a repeated callback does not restart twice.
        if (mProductId.equals(productId) && !getSavedProState()) {
            updateProState(true);
            alertAndRestart(R.string.pro_upgradeMessage);
        }
        mPurchaseStarted = false;
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        LogHelper.log(TAG, "onBillingError " + errorCode);

        // Only error code 7 leads to an alert and a restart; every other code is just logged.
        if (errorCode == 7) {
            alertAndRestart(R.string.pro_upgradeAgainMessage);
        }

    }

    @Override
    public void onBillingInitialized() {
        LogHelper.log(TAG, "onBillingInitialized ");

        mInitialized = true;

        // The store and the saved state are compared on each setup, and a mismatch either way is
        // written back. Example: saved false and store true gives updateProState(true), then a
        // recreate.
        if (mBilling.loadOwnedPurchasesFromGoogle()) {
            boolean proState = mBilling.isPurchased(mProductId);
            // If pro state has been reverted, update changes
            if (proState != getSavedProState()) {
                updateProState(proState);
                restartActivity();

            }
        }
    }


    /**
     * Returns false when billing is not ready or no list of owned products comes back.
     */
    boolean isProductOwned(String productId) {
        boolean res = false;
        if (isReady()) {
            List ownedList = mBilling.listOwnedProducts();

            if (ownedList != null) {
                if (ownedList.contains(productId)) {
                    res = true;
                }
            }
        }
        return res;
    }


    /**
     * Appends the code in brackets after the text, for example "message [3]".
     */
    private void alert(int msgId, int code) {
        final Activity activity = (Activity) mActivityPtr.get();
        if (activity != null) {

            MsgHelper.alert(activity
                    , ResHelper.getResString(mContext, msgId) + " [" + code + "]");
        }
    }

    private void alert(int msgId) {
        final Activity activity = (Activity) mActivityPtr.get();
        if (activity != null) {
            MsgHelper.alert(activity
                    , ResHelper.getResString(mContext, msgId));
        }
    }

    private void alertAndRestart(int msgId) {
        final Activity activity = (Activity) mActivityPtr.get();
        if (activity != null) {

            MsgHelper.alert(activity
                    , ResHelper.getResString(mContext, msgId), new Runnable() {
                        @Override
                        public void run() {
                            activity.recreate();
                        }
                    });
        }
    }

    /**
     * Recreates the activity with no alert, so the UI reloads to match the updated state.
     */
    private void restartActivity() {
        final Activity activity = (Activity) mActivityPtr.get();
        if (activity != null) {
            activity.recreate();
        }
    }


}
