/*
 * Wraps the system DevicePolicyManager for one admin receiver component: it checks and removes
 * admin status, reads and sets the minimum password length, and launches the system screen that
 * asks the user to grant admin rights. The result of that screen comes back through the caller's
 * own onActivityResult, which must hand it on to this class's onActivityResult so listeners learn
 * the outcome. The onEnabled, onDisabled and password methods fan receiver events out to every
 * registered Listener. A shared instance is kept through i(), though the constructor is public as
 * well.
 */
package com.privenex.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

public class DeviceAdminManager {   
	public static String TAG = DeviceAdminManager.class.getSimpleName();

	/**
	 * Request code for the add-admin screen; onActivityResult recognizes its result only by this
	 * value, so it must not clash with other request codes used by the calling activity or
	 * fragment.
	 */
	final static int REQUEST_ENABLE = 50;

	DevicePolicyManager mDevicePolicyManager;
	ComponentName mDeviceAdminReceiver;
	Context mContext;
	WeakArrayList mListeners;

	private static DeviceAdminManager sInstance = null;

    /**
     * Lazily creates the shared instance; later calls ignore their context and return the instance
     * built with the first one.
     */
    public static synchronized DeviceAdminManager i(Context context) {
        if(sInstance==null) {
        	sInstance = new DeviceAdminManager(context);
        }
        return sInstance;
    }

	public DeviceAdminManager(Context context){
		mContext = context;
		mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdminReceiver = new ComponentName(context, MyDeviceAdminReceiver.class);
		mListeners = new WeakArrayList();
	}

	public DevicePolicyManager getPolicyManager(){
		return mDevicePolicyManager;
	}

	public boolean isDeviceAdminEnabled(){
		return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
	}

	public void enableDeviceAdmin(Activity activity){
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);

		activity.startActivityForResult(intent, REQUEST_ENABLE);
	}

	public void enableDeviceAdmin(Fragment fragment){
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);

	     fragment.startActivityForResult(intent, REQUEST_ENABLE);
	}

	/**
	 * Skips the removal call when the receiver is not currently an active admin.
	 */
	public void disableDeviceAdmin(){
	  LogHelper.log(TAG, "disableDeviceAdmin");
		if(isDeviceAdminEnabled())
			mDevicePolicyManager.removeActiveAdmin(mDeviceAdminReceiver);

	}

	public void  setMinPasswordLength(int minLength){
		try{
			mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver, minLength);

		} catch (Exception e) {
			LogHelper.logx(e);
		}
	}

	public int  getMinPasswordLength(){
		// Stays 0 when the policy manager throws, so a caller cannot tell a failure from having no
		// minimum set.
		int retValue=0;
		try{
			retValue =  mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);

		} catch (Exception e) {
			LogHelper.logx(e);
		}
		return retValue;
	}

	// Returns true if the request code belongs to this manager.
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent){
		LogHelper.log(TAG, "onActivityResult");
		boolean handled = true;
		switch(requestCode) {
		case REQUEST_ENABLE:

			if (resultCode == Activity.RESULT_OK) {
				LogHelper.log(TAG, "REQUEST_ENABLE");
			}

			// Each listener gets true only for RESULT_OK; a cancelled screen or any other result
			// code reports false.
			for(Listener l : (Iterable<Listener>) mListeners)
				l.onEnableResult(resultCode == Activity.RESULT_OK);

			break;

		default :
			handled = false;
			break;

		}
		return handled;
	}
	
	
	/**
	 * The intent argument is not used; the call is only forwarded to every listener in the list.
	 */
	public void onEnabled(Context context, Intent intent) {
	  for(Listener l : (Iterable<Listener>) mListeners)
	    l.onEnabled(context);
	  
	}
	
	public void onDisabled(Context context, Intent intent) {
    for(Listener l : (Iterable<Listener>) mListeners)
      l.onDisabled(context);
	}
	

	public void onPasswordChanged(Context context, Intent intent) {
    for(Listener l : (Iterable<Listener>) mListeners)
      l.onPasswordChanged(context);
	}

	public void onPasswordFailed(Context context, Intent intent) {
    for(Listener l : (Iterable<Listener>) mListeners)
      l.onPasswordFailed(context);
	}

	public void onPasswordSucceeded(Context context, Intent intent) {
    for(Listener l : (Iterable<Listener>) mListeners)
      l.onPasswordSucceeded(context);
	}
	
	
	/**
	 * Every method is empty by default, so a subclass overrides only the events it cares about.
	 */
	public static class Listener{
		public void onEnableResult(Boolean enbled){}
		
	 public void onEnabled(Context context) {}
   public void onDisabled(Context context) {}
   public void onPasswordChanged(Context context) {}
   public void onPasswordFailed(Context context) {}
   public void onPasswordSucceeded(Context context) {}
	}

	public void addListener(Listener listener){
		mListeners.add(listener);
	}

	public void removeListener(Listener listener){
		mListeners.remove(listener);
	}
	
	
	

}
