/*
 * Owns at most one CloseAppsAction at a time: closeApps stops any previous instance before
 * starting a new one, and cancelActions or release stop and forget it. showResult brings
 * MainActivity to the front from the application context.
 */
package com.privenex.appkiller.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.appkiller.App;
import com.privenex.appkiller.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

public class ActionManager{
	public static String TAG = ActionManager.class.getSimpleName();
	private Context mContext = App.getContext();

	CloseAppsAction mCloseApps;

	Handler mHandler;

	HandlerThread mThread;


	public void release(){
		cancelActions();
	}

	public void cancelActions(){
		LogHelper.log(TAG, "cancelActions");
		if(mCloseApps != null){
			mCloseApps.stop();
		}
		mCloseApps = null;

	}



	public void showResult(){
		LogHelper.log(TAG, "showResult");
		Intent intent = new Intent(mContext, MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity;
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | 0x00400000);
		mContext.startActivity(intent);
	}


	public Action closeApps(){
		LogHelper.log(TAG, "mCloseApps");
		if(mCloseApps != null){
			LogHelper.log(TAG, "mCloseApps != null");
			mCloseApps.stop();
		}
		mCloseApps = new CloseAppsAction(this);
		// Returns the running action, or null when execute fails, for example when there are no
		// apps to close.
		if( mCloseApps.execute()){
			return mCloseApps;
		}else{
			mCloseApps = null;
		}
		return null;

	}
	
}
