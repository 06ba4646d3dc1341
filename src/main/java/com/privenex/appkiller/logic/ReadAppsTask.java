package com.privenex.appkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.appkiller.App;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.ExceptionAppDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of packages to act on in the background. The listener receives it on the main
 * thread.
 */
public class ReadAppsTask extends AsyncTask <Void, Void, List > {

    public interface Listener {
        void onReadAppsCompleted(List packageList);
    }


    Listener mListener;
    Handler mHandler;
    int mParamCount = 0;
    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;
    List mCustomList;

    public ReadAppsTask(Handler handler){
        mHandler = handler;
        mCustomList = new ArrayList();

    }
    public void setListener(Listener listener){
        mListener = listener;
    }

    public void enableUserApps(boolean enable){
        mEnableUserApps = enable;
    }
    public void enableSystemApps(boolean enable){
        mEnableSystemApps = enable;
    }
    public void addApp(String packageName){
        mCustomList.add(packageName);
    }

    @Override
    protected List doInBackground(Void... params) {
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        List appList = new ArrayList();
        // A non-empty custom list wins. The user and system flags are ignored, and exceptions are
        // not removed from it.
        if (!mCustomList.isEmpty()){
            appList.addAll(mCustomList);
        }else{
            // Both flags default to false, so with no custom list and no flags enabled the result
            // is empty.
            if (mEnableUserApps)
                appList.addAll(SystemUtil.getUserApps(App.getContext(), false));
            if (mEnableSystemApps)
                appList.addAll(SystemUtil.getSystemApps(App.getContext(), false));

            // remove app exceptions
            List<AppEntity> excludeList = (List<AppEntity>) ExceptionAppDB.getAll();
            for (AppEntity app: excludeList){
                // remove(Object) drops only the first equal entry, so a package listed twice stays
                // once. A package is matched only if getPackage() equals the stored string.
                appList.remove(app.getPackage());
            }
        }
        // Counts what is left, e.g. 30 user apps plus 100 system apps minus 5 exceptions gives
        // 125.
        mParamCount = appList.size();
        return appList;
    }

    @Override
    protected void onPostExecute(List result) {
        if (mListener != null){
            mListener.onReadAppsCompleted(result);
        }
    }

}
