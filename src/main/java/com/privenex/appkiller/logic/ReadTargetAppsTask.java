/*
 * Produces the list of package names to act on, on a background thread, and delivers it to a
 * listener on the main thread. Callers configure it before execute, either by adding explicit
 * packages with addApp or by turning on user and/or system apps. An explicit list is returned
 * exactly as given. A flag-driven list has every database exception removed.
 */
package com.privenex.appkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.appkiller.App;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.ExceptionAppDB;

import java.util.ArrayList;
import java.util.List;

public class ReadTargetAppsTask extends AsyncTask<Void, Void, List> {


    int mParamCount = 0;

    List mCustomList;

    Listener mListener;
    Handler mHandler;


    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;
    public ReadTargetAppsTask(Handler handler) {
        mHandler = handler;
        mCustomList = new ArrayList<String>();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void enableUserApps(boolean enable){
        mEnableUserApps = enable;
    }

    public void enableSystemApps(boolean enable){
        mEnableSystemApps = enable;
    }

    /**
     * Adding any package here switches doInBackground to the custom path, so the user and system
     * flags and the exception table are then ignored.
     */
    public void addApp(String app){
        mCustomList.add(app) ;
    }


    @Override
    protected List doInBackground(Void... params) {
        if(mHandler == null ) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<String> appList = new ArrayList<String>();


        if(!mCustomList.isEmpty()){
            appList.addAll(mCustomList);
        }
        else {

            List<AppEntity> exceptions = null;

            // add user apps
            if (mEnableUserApps) {
                List<String> userAppList = SystemUtil.getUserApps(App.getContext(),false);
                appList.addAll(userAppList);
            }

            // add system apps
            if (mEnableSystemApps) {
                List<String> systemAppList = SystemUtil.getSystemApps(App.getContext(),false);
                appList.addAll(systemAppList);
            }



            // get all exceptions from db
            exceptions = ExceptionAppDB.getAll();
            // Each exception removes only the first matching entry, so a package added twice by
            // the two passes keeps one copy.
            for (AppEntity b : exceptions) {
                appList.remove(b.getPackage());
            }

        }

        // For example, with both flags off and no custom apps, the list stays empty and
        // mParamCount is 0.
        mParamCount = appList.size();

        return appList;
    }

    @Override
    protected void onPostExecute(final List apps) {
        if(mListener != null)
            mListener.onReadAppsCompleted(apps);
    }



    public interface Listener {
        public void onReadAppsCompleted(List apps);
    }

}
