/*
 * Groups an ordered list of TaskActions that run against one screen. A stage runs its actions only
 * when the reported window class is in mWindowClassList; it returns the first non-success result
 * of an action, or success once all pass. UiTask drives it through setManager, initialize, start,
 * execute and stop.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskStage {
	protected List mActions = new ArrayList();
	boolean mRunning = false;
	protected boolean mCompleted = false;
	protected UiTaskManager mManager;
	protected List mWindowClassList = new ArrayList();
	
	protected Context mContext =  UiTaskLib.getContext();

	public static String TAG = TaskAction.class.getSimpleName();

	public void initialize(){
		for (Iterator iterator = mActions.iterator(); iterator.hasNext();) {
			TaskAction action = (TaskAction) iterator.next();
			action.initialize();
		}
	}
	
	public List getWindowClassList(){
		return mWindowClassList;
	}

	/**
	 * Pushes the manager into each action already in the list. Actions added later get it only on
	 * the next setManager call, which UiTask.start makes each time a task starts.
	 */
	public void setManager(UiTaskManager manager){
		mManager = manager;

		for (Iterator iterator = mActions.iterator(); iterator.hasNext();) {
			TaskAction action = (TaskAction) iterator.next();
			action.setManager(manager);
		}	
	}

	public UiTaskManager manager(){
		return mManager;
	}
	
	public void start(){
		mRunning = true;
		showUi();
	}
	
	/**
	 * A window class not in the list, or any exception from an action, gives an error result
	 * instead of propagating.
	 */
	public TResult execute(String windowClass, AccessibilityNodeInfo rootNode){
		TResult result;
		try {
			LogHelper.log(TAG, "execute "); 
			if(!mWindowClassList.contains(windowClass)){
				LogHelper.log(TAG, "Wrong window class"); 

				result = new TResult(false);
			}
			else{
				result = executeActions(rootNode);
			}
			
		} catch (Exception e) {
			LogHelper.logx(e);
			result =  new TResult(false);
		}
		
		return result;
	}
	
	public void stop(){
		mRunning = false;
	}
	
	public boolean isRunning(){
		return mRunning;
	}
	
	public boolean isCompleted(){
		return mCompleted;
	}
	
	public void addAction(TaskAction action ){
		mActions.add(action);
	}
	
	public void addAction(int index, TaskAction action ){
		mActions.add(index, action);
	}
	
	public void removeAction(TaskAction action ){
		mActions.remove(action);
	}
	
	public List getActions(){
		return mActions;
	}

	/**
	 * Any non-success status, including skip-stage, previous-stage or skip-task, stops the loop
	 * and is returned unchanged so UiTask can act on it. An empty action list gives success.
	 */
	protected TResult executeActions(AccessibilityNodeInfo rootNode){
		LogHelper.log(TAG, "executeActions "); 

		TResult result;
		for (Iterator iterator = mActions.iterator(); iterator.hasNext();) {
			TaskAction action = (TaskAction) iterator.next();
			result =  action.execute(rootNode);
			if(!result.getSuccess()){
				return result;
			}
		}
		result = new TResult(true);
		return result;
	}
	
	protected void showUi(){
		
	}
}
