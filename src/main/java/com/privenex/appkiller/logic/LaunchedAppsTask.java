package com.privenex.appkiller.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.appkiller.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists user apps followed by system apps with no exception filtering. The listener receives the
 * list on the main thread.
 */
public class LaunchedAppsTask extends AsyncTask <Void, Void, List > {

    public interface Listener {
        void onReadLaunchedAppsCompleted(List packageList);
    }


    Listener mListener;
    Handler mHandler;
    int mParamCount = 0;

    public LaunchedAppsTask(Handler handler){
        mHandler = handler;
    }
    public void setListener(Listener listener){
        mListener = listener;
    }


    @Override
    protected List doInBackground(Void... params) {
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper());
        }
        List appList = new ArrayList();
        appList.addAll(SystemUtil.getUserApps(App.getContext(), false));
        appList.addAll(SystemUtil.getSystemApps(App.getContext(), false));

        // Counts both lists together, e.g. 40 user apps plus 120 system apps gives 160.
        mParamCount = appList.size();
        return appList;
    }

    @Override
    protected void onPostExecute(List result) {
        if (mListener != null){
            mListener.onReadLaunchedAppsCompleted(result);
        }
    }

}
