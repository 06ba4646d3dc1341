/*
 * Handles each intent it receives on the IntentService worker thread: it calls
 * ServerManager.stopActions, then brings MainActivity to the front.
 */
package com.privenex.appkiller.logic;

import android.app.IntentService;
import android.content.Intent;

import com.privenex.appkiller.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

public class CancelService extends IntentService {

    String TAG = CancelService.class.getSimpleName();
    /**
     * The system creates services through a no-argument constructor; this one names the worker
     * thread after the class.
     */
    public CancelService() {
        this(CancelService.class.getSimpleName());
    }

    public CancelService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogHelper.log(TAG, "onHandleIntent");

        ServerManager.stopActions();
        Intent launchIntent = new Intent(getApplicationContext(),  MainActivity.class);
        // A service has no activity task of its own, so NEW_TASK is needed; CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK            |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }
}
