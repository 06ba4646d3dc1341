/*
 * Builds the list of package names to close from the user's settings on a background thread, then
 * delivers it to a listener on the main thread. User apps and system apps are added only when
 * their settings are on. Exception apps are removed only when the close-all setting is on.
 * Persistent apps are always removed last. Call setListener before execute, because onPostExecute
 * reads the listener once the work is done.
 */
package com.privenex.appkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.appkiller.App;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.db.PersistentAppDB;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedAppsTask extends AsyncTask<Void, Void, List> {


    int mParamCount = 0;

    Listener mListener;
    Handler mHandler;

    public ReadLaunchedAppsTask(Handler handler) {
        mHandler = handler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    @Override
    protected List doInBackground(Void... params) {
        if(mHandler == null ) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<String> appList = new ArrayList<String>();



        List<String> persistentAppList = new ArrayList<String>();
        List<String> exceptionList = new ArrayList<String>();

        List<AppEntity> persistentApps;
        List<AppEntity> exceptions;


        // Both tables are first reduced to plain package-name lists, so the removals below compare
        // strings rather than entities.
        persistentApps = PersistentAppDB.getAll();
        for (AppEntity b : persistentApps) {
            persistentAppList.add(b.getPackage());
        }
        // get all exceptions from db
        exceptions = ExceptionAppDB.getAll();
        for (AppEntity b : exceptions) {
            exceptionList.add(b.getPackage());
        }

        // add user apps
        if(App.settings().getCloseUserApps()){
            List<String> userAppList = SystemUtil.getUserApps(App.getContext(),false);
            appList.addAll(userAppList);
        }

        // add system apps
        if(App.settings().getCloseSystemApps()){
            List<String> systemAppList =  SystemUtil.getSystemApps(App.getContext(),false);
            appList.addAll(systemAppList);
        }

        if(App.settings().getCloseAll()){


            // List.remove(Object) drops only the first match, so a package that the user and
            // system passes added twice keeps one copy after a single removal.
            for (String app : exceptionList) {
                appList.remove(app);
            }
        }


        // remove persistent apps
        for (String app : persistentAppList) {
            appList.remove(app);
        }

        // mParamCount records the final size; for example, 12 collected apps minus 2 persistent
        // ones gives 10.
        mParamCount = appList.size();

        return appList;
    }

    @Override
    protected void onPostExecute(final List apps) {
        if(mListener != null)
            mListener.onReadLaunchedAppsCompleted(apps);
    }



    public interface Listener {
        public void onReadLaunchedAppsCompleted(List apps);
    }

}
