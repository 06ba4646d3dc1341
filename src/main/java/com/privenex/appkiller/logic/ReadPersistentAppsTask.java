/*
 * Loads the package names of all persistent apps from the database on a background thread and
 * passes them to the listener on the main thread. The names accumulate in mPersistentApps, which
 * onPostExecute hands over as is. AsyncTask refuses a second execute, so each instance fills the
 * list once.
 */
package com.privenex.appkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.PersistentAppDB;

import java.util.ArrayList;
import java.util.List;

public class ReadPersistentAppsTask extends AsyncTask<Void, Void, Void> {


    List mPersistentApps;
    Listener mListener;
    Handler mHandler;


    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;
    public ReadPersistentAppsTask(Handler handler) {
        mHandler = handler;
        mPersistentApps = new ArrayList<String>();

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

  @Override
    protected Void doInBackground(Void... params) {
        if(mHandler == null ) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<AppEntity> persistentApps;

        persistentApps = PersistentAppDB.getAll();

        for (AppEntity b : persistentApps) {
            mPersistentApps.add(b.getPackage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Without a listener, the loaded list is simply discarded.
        if(mListener != null)
            mListener.onReadPersistentAppsCompleted(mPersistentApps);
    }


    public interface Listener {
        public void onReadPersistentAppsCompleted(List apps);
    }

}
