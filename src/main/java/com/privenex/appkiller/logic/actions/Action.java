/*
 * Base for a long-running operation started with execute and ended with stop, whose end other
 * threads can wait for through the object's monitor. Subclasses start their work in onExecute and
 * report the end through onActionCompleted; stop calls onStopped, clears pending handler callbacks
 * and wakes a thread blocked in waitForCompletion.
 */
package com.privenex.appkiller.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.appkiller.App;
import com.privenex.taflib.helpers.LogHelper;

public class Action{
	public static String TAG = Action.class.getSimpleName();
	
	/**
	 * Default wait of 20000 ms, that is 20 seconds; subclasses may overwrite mTimeout.
	 */
	int ACTION_TIMEOUT_MILLIS = 20000;
	protected int mTimeout;
	protected boolean mRunning = false;
	protected Context mContext = App.getContext();
	protected ActionManager mActionManager;
	Handler mHandler;

	
	
	public Action(ActionManager actionManager){

		mActionManager = actionManager;
		mTimeout = ACTION_TIMEOUT_MILLIS;
	}
	
	public synchronized boolean isRunning(){
		LogHelper.log(TAG, "isRunning " + mRunning);
		return mRunning;
	}


	public void waitForCompletion(){
		waitForCompletion(mTimeout);
	}
	
	
	/**
	 * Blocks only while running, until stop calls notify or timeMillis passes; an interrupt ends
	 * the wait early.
	 */
	public synchronized void waitForCompletion(int timeMillis){
		LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeMillis );
		if (mRunning) {
			long startTime = System.currentTimeMillis();
			try {
				this.wait(timeMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long timeWaited = System.currentTimeMillis() -startTime;
			LogHelper.log(TAG, "waitForCompletion end " + timeWaited + " ms");
		}
		
	}
	
	/**
	 * Only the first call while running has any effect; it also drops the manager reference.
	 */
	public synchronized void stop(){
		LogHelper.log(TAG, "stop start " + mRunning);
		if(mRunning){
			mRunning = false;
			onStopped();
			mHandler.removeCallbacksAndMessages(null);
			notify();
			mActionManager = null;
			LogHelper.log(TAG, "stop end");
		}
	}
	
	public synchronized boolean execute(){
		LogHelper.log(TAG, "execute " + mRunning);
		if(!mRunning){
			try {
	
				// The Handler binds to the calling thread's Looper, so execute must run on a
				// thread that has one, and delayed work posted by subclasses runs there.
				mHandler = new Handler();
				// mRunning becomes true only after onExecute returns true; on false or an
				// exception the action stays idle and false is returned.
				if (onExecute()){
					mRunning = true;
					return true;
				}
				
			}catch(Exception e){
				LogHelper.logx(e);
			}
			return false;
		}
		// already running
		return true;
	}
	
	
	protected boolean onExecute(){
		return false;
	}
	
	protected void onActionCompleted(){
		LogHelper.log(TAG, "onActionCompleted");
		stop();
	}
	
	
	protected void onStopped(){
		LogHelper.log(TAG, "onStopped");
	}
	
	
}
