/*
 * On any broadcast it receives, calls ServerManager.recover, but only if the stored settings say
 * the server was activated and ServerManager.hasStartConditions() is true.
 */
package com.privenex.appkiller.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.appkiller.App;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Broadcast receiver that recovers the server if it was activated.
 */
public class OnBootReceiver extends BroadcastReceiver {

    public static String TAG = OnBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        LogHelper.log(TAG, "onReceive : " +intent.getAction());
        // Both checks must pass; if either fails, the broadcast is ignored and nothing is
        // recovered.
        if(App.settings().getServerActivated()) {
            if(ServerManager.hasStartConditions()){
                recoverService();
            }
        }


    }
    private void recoverService(){

        LogHelper.log(TAG, "recoverService");
        ServerManager.recover();

    }

    private Context mContext;

}
