/*
 * Runs a sequence of TaskStages as one automation task. start wires every stage to the manager,
 * activates the first stage and arms a timeout that fails the task; the manager then feeds window
 * events through onWindowEvent to the active stage. Each stage result goes to onStageCompleted,
 * which moves the stage pointer forward or back or ends the task through finish. finish reports to
 * the listener (the manager) and then stops. Most methods synchronize on the task, so event
 * processing and the timeout callback take the same lock.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiTask {
	List mStages = new ArrayList();
	boolean mRunning = false;
	protected int mStagePointer = 0;
	protected UiTaskManager mManager;
	protected TaskStage mActiveStage;
	protected boolean mCompleted = false;
	protected AccessibilityEvent mEvent;
	public static String TAG = UiTask.class.getSimpleName();
	protected int mTimeout =  TASK_TIMEOUT_MILLIS;
	protected long mLagDelay =  TASK_LAG_DELAY;

	public static int TASK_TIMEOUT_MILLIS = 20*1000;
	public static int TASK_LAG_DELAY = 100; //ms

	protected Listener mListener;
	Context mContext;
	protected long mStartTime;
	protected Handler mTimeoutHandler;

	public UiTaskManager manager(){
		return mManager;
	}

	/**
	 * Calling start while already running does nothing. The stage list must not be empty, since
	 * the first stage is fetched by index 0. The timeout Handler uses the looper of the thread
	 * calling start, and after mTimeout ms (20000 by default) it fails the task if it is still
	 * running.
	 */
	public synchronized void start(UiTaskManager manager){
		if(!mRunning) {
			mRunning = true;
			mCompleted = false;
			LogHelper.log(TAG, "start " + getId());
			mManager = manager;

			for (Iterator iterator = mStages.iterator(); iterator.hasNext();) {
				TaskStage stage = (TaskStage) iterator.next();
				stage.setManager(manager);
				stage.initialize();
			}

			mListener = mManager;
			mContext = mManager.getContext();
			mStagePointer = 0;
			mActiveStage = (TaskStage) mStages.get(mStagePointer);
			mActiveStage.start();
			mStartTime = System.currentTimeMillis();
			mTimeoutHandler = new Handler();
			mTimeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogHelper.log(TAG, "Task timeouted - " + getId());
					if(isRunning()){
						finish(false);
					}
				}
			}, mTimeout);
		}
	}

	public synchronized void stop(){
		if(mRunning) {
			mRunning = false;
			mActiveStage.stop();
			mManager= null;

			for (Iterator iterator = mStages.iterator(); iterator.hasNext();) {
				TaskStage stage = (TaskStage) iterator.next();
				stage.setManager(null);
			}

			mListener = null;
			long duration = System.currentTimeMillis() - mStartTime;
			LogHelper.log(TAG, "task duration " + duration + " (" + getId() + ")");
			if(mTimeoutHandler!=null) {
				mTimeoutHandler.removeCallbacksAndMessages(null);
				mTimeoutHandler = null;
			}
		}
	}

	public synchronized boolean isRunning(){
		return mRunning && !mCompleted;
	}

	/**
	 * Returns false only when the task or the active stage is not running or the root is null, and
	 * the manager treats that as a task failure. An event for a window class the stage does not
	 * list is still reported as handled and is simply ignored.
	 */
	public synchronized boolean onWindowEvent(String windowClass, AccessibilityNodeInfo rootNode){
		boolean handled = false;
		LogHelper.log(TAG, "onWindowEvent " + windowClass);

		if(isRunning() && mActiveStage.isRunning()) {
			if(rootNode==null){
				LogHelper.log(TAG, "onWindowEvent root is null");
			}else {
				if(mActiveStage.getWindowClassList().contains(windowClass)) {
					processWindowEvent(windowClass, rootNode);
				}
				handled = true;
			}
		}
		return handled;
	}

	protected synchronized void processWindowEvent(String windowClass, AccessibilityNodeInfo rootNode){
		LogHelper.log(TAG, "processWindowEvent ");

		try {
			TResult result = mActiveStage.execute(windowClass, rootNode);
			onStageCompleted(result);
		} catch (Exception e) {
			LogHelper.logx(e);
			onStageCompleted(new TResult(false));
		}finally {
			if(rootNode!=null)
				rootNode.recycle();
		}
	}

	public void addStage(TaskStage stage ){
		mStages.add(stage);
	}

	public void addStage(int index, TaskStage stage ){
		mStages.add(index, stage);
	}

	public void removeStage(TaskStage stage ){
		mStages.remove(stage);
	}

	public List getWindows(){
		return mStages;
	}

	public String getId(){
		return ""+hashCode();
	}

	/**
	 * Because && binds tighter than ||, the task ends on a real failure or when there is no next
	 * stage. With three stages at pointer 0, skip-stage or success moves to stage 1, and success
	 * on stage 2 finishes with success. Prev-stage at pointer 0 has no previous stage, and being
	 * neither success nor skip-stage it finishes with failure. Skip-task ends through skipTask as
	 * a success.
	 */
	public synchronized void onStageCompleted(TResult result){
		LogHelper.log(TAG, "onStageCompleted " +result.getStatus());

		if(result.getPrevStage() && hasPrevStage()){
			moveToPrevStage();
		}
		else if(!result.getSuccess() && !result.getSkipStage() || !hasNextStage()){
			if(result.getSkipTask()){
				skipTask();
			}
			else{
				finish(result.getSuccess());
			}
		}
		else{
			moveToNextStage();
		}
	}

	protected void onCompleted() {
		LangHelper.sleep(mLagDelay);
	}
	
	protected void skipTask(){
		finish(true);
	}
	
	/**
	 * The listener is notified before stop clears it. The manager may start the next task inside
	 * that notification, so onCompleted's sleep runs after that start.
	 */
	protected synchronized void finish(boolean success){
		mCompleted = true;
		notifyTaskCompleted(success);
		stop();
		onCompleted();
	}
	
	protected void notifyTaskCompleted(boolean success){
		if(mListener!=null){
			mListener.onTaskCompleted(this, success);
		}
	}

	protected synchronized boolean hasNextStage(){
		return mStagePointer < mStages.size()-1;
	}

	protected synchronized boolean hasPrevStage(){
		return mStagePointer > 0;
	}
	
	protected synchronized void moveToNextStage(){
		LogHelper.log(TAG, "moveToNextStage ");
		mActiveStage.stop();
		if(mStagePointer < mStages.size()-1){
			mStagePointer++;

			mActiveStage = (TaskStage) mStages.get(mStagePointer);
			mActiveStage.start();
		}
	}

	protected synchronized void moveToPrevStage(){
		LogHelper.log(TAG, "moveToPrevStage ");
		LogHelper.log(TAG, "mStagePointer  " + mStagePointer);

		mActiveStage.stop();
		if(mStagePointer > 0){
			mStagePointer--;

			mActiveStage = (TaskStage) mStages.get(mStagePointer);
			mActiveStage.start();
		}
	}

	public interface Listener {
		void onTaskCompleted(UiTask task, boolean success);
	}
}
