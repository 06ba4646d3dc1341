package com.privenex.appkiller.main;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.privenex.appkiller.App;
import com.privenex.appkiller.IAppController;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.model.TargetAppEntry;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the target table for the current mode as TargetAppEntry objects sorted by app label.
 * mEntries caches the last result for redelivery.
 */
public class TargetAppsLoader extends AsyncTaskLoader<List>{

    private static final String TAG = TargetAppsLoader.class.getSimpleName();

    // We hold a reference to the Loader’s data here.
    private List mEntries;
    Context mContext;
    IAppController mAppController;

    public TargetAppsLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }


    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override public List loadInBackground() {

        List<AppEntity> entities;

        // The mode is read on every load, so a mode change shows only after a new load.
        if(App.settings().getCloseAll()){
            entities = ExceptionAppDB.getAll();
        } else {
            entities = CustomAppDB.getAll();
        }

        List<TargetAppEntry> target =  new ArrayList<TargetAppEntry>();
        // Sort the list.
        Collections.sort(entities, ALPHA_COMPARATOR);


        for(AppEntity app : entities){
            target.add(new TargetAppEntry(mContext, app));
        }

        return target;
    }


    /* Runs on the UI thread */
    @Override public void deliverResult(List entries) {
        // A non-null result arriving after reset is dropped. A null one falls through and clears
        // the cache.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (entries != null) {
                releaseResources(entries);
                return;
            }
        }

        List oldEntries = mEntries;
        // Cached even while stopped, so onStartLoading can deliver it later.
        mEntries = entries;

        if (isStarted()) {
            super.deliverResult(entries);
        }

        // At this point we can release the resources associated with
        // 'oldEntries' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldEntries != null && oldEntries != entries) {
            releaseResources(oldEntries);
        }
    }


    /**
     * Delivers the current result if there is one, and starts a load when the
     * content has changed or no result is available yet.
     * <p/>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (mEntries != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mEntries);
        }

        // takeContentChanged also clears the flag, so one change causes one reload.
        if (takeContentChanged() || mEntries == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }


    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Once the cache is cleared, the next start always forces a fresh load.
        if (mEntries != null) {
            releaseResources(mEntries);
            mEntries = null;
        }

    }


    /**
     * Called when a previously created loader has been canceled.
     */
    @Override public void onCanceled(List entries) {
        super.onCanceled(entries);

        // At this point we can release the resources associated with 'entries'
        // if needed.
        releaseResources(entries);
    }



    @Override public void forceLoad() {
        super.forceLoad();
    }

    private void releaseResources(List entries) {

    }




    /**
     * Perform alphabetical comparison of application entry objects.
     */
    private static final Comparator<AppEntity> ALPHA_COMPARATOR = new Comparator<AppEntity>() {
        // Created once with the default locale at class load, so later locale changes do not alter
        // the ordering.
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(AppEntity object1, AppEntity object2) {
            // Labels are looked up on every comparison. Sorting 64 apps can take about 64·6 = 384
            // comparisons, which is 768 lookups.
            String label1 = PackageHelper.getAppLabel(App.getContext() , object1.getPackage());
            String label2 = PackageHelper.getAppLabel(App.getContext() , object2.getPackage());

            return sCollator.compare(label1, label2);
        }
    };



}
