/*
 * Runs one UiTask or a chain of them on behalf of an accessibility service. onAccessibilityEvent
 * forwards window-state changes to a background HandlerThread, where processEventTask hands them
 * to the active task. Each task reports back through onTaskCompleted, which updates the failed
 * list, reports progress to the TaskListener and either starts the next task or ends the run.
 * Events are dropped while a run is stopped, completed or paused between tasks, and release stops
 * the thread, after which i() gives a fresh manager.
 */
package com.privenex.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class UiTaskManager  implements UiTask.Listener{
	private AccessibilityService mAccessibilityService;
	private List mTasks;
	/**
	 * Starts as a copy of the task list and loses each task that succeeds, so at the end it holds
	 * the tasks that failed or never ran.
	 */
	private List mFailedTasks;

	UiTask mActiveTask;
	Context mContext ;
	private int mTaskPointer;
	boolean mRunning = false;
	private TaskListener mTaskListener;


	public static String TAG = UiTaskManager.class.getSimpleName();

	private boolean mContinueTaskChainOnError = false;

	private boolean mCompleted = false;
	private boolean mPaused = false;


	private Handler mAsyncHandler;
	private HandlerThread mThread;
	private boolean mInitialized;
	private List mIgnoredApps;


	private static UiTaskManager instance;
	/**
	 * Lazily creates a single shared manager, whose constructor starts the background thread; a
	 * released manager is replaced by a new one.
	 */
	public static UiTaskManager i(){
		if(instance==null || !instance.mInitialized)
			instance = new UiTaskManager();
		return instance;
	}

	private UiTaskManager(){
		mContext = UiTaskLib.getContext();
		mTasks = new ArrayList();
		mFailedTasks = new ArrayList();

		mContinueTaskChainOnError = false;
		mIgnoredApps = new ArrayList();
		startBackgroundThread();
		mInitialized = true;
	}

	public void addIgnoredApp(String packageName){
		mIgnoredApps.add(packageName);
	}

	public void removeIgnoredApp(String packageName){
		mIgnoredApps.remove(packageName);
	}

	public void setContinueTaskChainOnError(boolean v){
		mContinueTaskChainOnError = v;
	}

	public Context getContext(){
		return mContext;
	}

	public void release(){
		mInitialized = false;
		stopBackgroundThread();
	}

	public boolean isRunning(){
		return mRunning;
	}

	public AccessibilityService getAccessibilityService() {
		return mAccessibilityService;
	}

	/**
	 * Only TYPE_WINDOW_STATE_CHANGED events are used. A source from an ignored package is recycled
	 * at once. Otherwise the source and class name are captured and processed later on the
	 * background thread, which then owns recycling the source.
	 */
	public void onAccessibilityEvent(final AccessibilityEvent event) {
		LogHelper.log(TAG, "onAccessibilityEvent " + isRunning());

	if (!mRunning || mCompleted || mPaused) {
			return;
		}
		if (event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			final AccessibilityNodeInfo source = event.getSource();
			final String className = event.getClassName().toString();


			if(mIgnoredApps.contains(event.getPackageName())){
				LogHelper.log(TAG, "Ignored app " + event.getPackageName());
				if(source!=null)
					source.recycle();
			}
			else{
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {
						processEventTask(className, source);
					}
				});
			}
		}
	}

	public void execute(UiTask uiTask, AccessibilityService accessibilityService, TaskListener listener){
		if(mRunning){
			LogHelper.log(TAG, "Already running!");
		}
		else{
			mRunning = true;
			mCompleted = false;
			mPaused = false;

			mTaskListener = listener;
			mTaskPointer = 0;

			mAccessibilityService = accessibilityService;

			// With mTasks empty, onTaskCompleted takes its empty-list branch and ends the run
			// after this single task, which starts as failed as in a list run.
			mTasks.clear();
			mFailedTasks.clear();
			mFailedTasks.add(uiTask);
			mActiveTask = uiTask;
			mActiveTask.start(this);
		}
	}

	/**
	 * A second call while running, or an empty list, is only logged. Every task goes into the
	 * failed list up front.
	 */
	public void execute(List tasks, AccessibilityService accessibilityService, TaskListener listener){
		if(mRunning){
			LogHelper.log(TAG, "Already running!");
		}
		else if(tasks.size()==0){
			LogHelper.log(TAG, "Empty tasks list");
		}
		else{
			mRunning = true;
			mCompleted = false;
			mPaused = false;
			mTaskListener = listener;
			mTaskPointer = 0;

			mAccessibilityService = accessibilityService;

			mTasks.clear();
			mTasks.addAll(tasks);
			mFailedTasks.clear();
			mFailedTasks.addAll(tasks);
			mActiveTask = (UiTask) mTasks.get(mTaskPointer);
			mActiveTask.start(this);
		}
	}

	/**
	 * Stops the active task and clears the chain, but mFailedTasks is kept.
	 */
	public  void stop(){
		if(mRunning){
			mRunning = false;

			if(mActiveTask!=null) {
				mActiveTask.stop();
				mActiveTask = null;
			}
			mTasks.clear();
			mAccessibilityService = null;
			mTaskListener = null;
		}
	}

	public void post(Runnable runnable){
		mAsyncHandler.post(runnable );
	}

	public void postDelayed(Runnable runnable, int delay){
		mAsyncHandler.postDelayed(runnable , delay);
	}

	/**
	 * Pausing first drops incoming events until startNextTask resumes them. The chain goes on only
	 * if a next task exists and the task succeeded or mContinueTaskChainOnError is set; otherwise
	 * the whole run ends.
	 */
	@Override
	public void onTaskCompleted(UiTask task, boolean success) {
		LogHelper.log(TAG, "onTaskCompleted");
		mPaused = true;
		if(success){
			mFailedTasks.remove(task);
		}

		notifyTaskCompleted(mActiveTask, success);
		if(mTasks.size()>0){
			if(hasNextTask() && (success || (!success&&mContinueTaskChainOnError))){
				startNextTask();
			}
			else{
				onTasksCompleted();
			}
		}
		else{
			mCompleted = true;
			notifyTasksCompleted();
			stop();
		}
	}

	// An event the active task did not handle counts as a task failure
	final void processEventTask(String windowClass, AccessibilityNodeInfo source){
		boolean handled = false;
		try {
			if(isRunning()){
				handled = mActiveTask.onWindowEvent(windowClass, source);
			}
		} catch (Exception e) {
			LogHelper.logx(e);
		}finally {
			if(source!=null)
				try {
					source.recycle();
				}catch (Exception e){

				}
		}
		if(!handled){
			onError();
		}
	}

	protected void performHomeAction() {
		mAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
	}


	protected void performBackAction() {
		mAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
	}

	/**
	 * True while the pointer is before the last index. With three tasks, pointer 1 gives true and
	 * pointer 2 gives false.
	 */
	protected boolean hasNextTask(){
		return mTaskPointer < mTasks.size()-1;
	}
	
	
	protected void startNextTask(){
		if(mTaskPointer < mTasks.size()-1 ){
			mTaskPointer++;
			mActiveTask = (UiTask) mTasks.get(mTaskPointer);
			mPaused = false;
			mActiveTask.start(this);

		}
		else{
			onTasksCompleted();
		}
	}

	private void onError(){
		onTaskCompleted(mActiveTask, false);
	}

	private void onTasksCompleted(){
		LogHelper.log(TAG, "onTasksCompleted ");
		mCompleted = true;
		notifyTasksCompleted();
		stop();
	}


	protected void notifyTaskCompleted(UiTask task, boolean success){
		LogHelper.log(TAG, "notifyTaskCompleted ");

		// Progress is the completed task's 1-based position divided by the list size, so the
		// second of four tasks gives 0.5. A single-task run has an empty list and reports 1.
		float progress = mTasks.isEmpty() ? 1 : (float)(mTasks.indexOf(task)+1) / mTasks.size();

		if(mTaskListener!=null){
			mTaskListener.onTaskCompleted(task.getId(),progress, success);
		}
	}

	protected void notifyTasksCompleted(){
		// The run counts as successful only if no task stays in the failed list, and the listener
		// gets a copy of that list.
		boolean success = mFailedTasks.isEmpty();
		if(mTaskListener!=null){
			mTaskListener.onTasksCompleted(success, new ArrayList(mFailedTasks));
		}
	}

	private void startBackgroundThread() {

		try {
			mThread = new HandlerThread("");
			mThread.start();
			mAsyncHandler = new Handler(mThread.getLooper());
		}
		catch (Exception ex){
			LogHelper.logx(ex);
		}
	}

	/**
	 * On API 18 and later, quitSafely lets already-due messages run before the looper exits, and
	 * join then waits for the thread to end.
	 */
	private void stopBackgroundThread() {
		try {
			if(mThread!=null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					mThread.quitSafely();
				else
					mThread.quit();

				mThread.join();
				mThread = null;
			}
			// After release, mAsyncHandler is null, so post and event dispatch cannot be used with
			// this instance again; i() then gives a new one.
			if(mAsyncHandler!=null) {
				mAsyncHandler = null;
			}
		} catch (Exception e) {
			LogHelper.logx(e);
		}
	}

	public interface TaskListener {
		void onTaskCompleted(String id, float progress, boolean success);
		void onTasksCompleted(boolean success, List failedTasks);
	}
}
