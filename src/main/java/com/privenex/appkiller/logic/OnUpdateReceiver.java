package com.privenex.appkiller.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;

/**
 * Any broadcast it receives triggers a recovery when ServerManager.hasStartConditions() holds. The
 * intent action is only logged.
 */
public class OnUpdateReceiver extends BroadcastReceiver{
    public static String TAG = OnUpdateReceiver.class.getSimpleName();

    private Context mContext;
    @Override
    public void onReceive(Context context, final Intent intent) {
        mContext = context;
        LogHelper.log(TAG, "onReceive : " + intent.getAction());
        if (ServerManager.hasStartConditions()){
            recoverService();
        }
    }


    private void recoverService(){
        LogHelper.log(TAG, "recoverService");
        ServerManager.recover();
    }

}
