/*
 * Runs a list of actions one after another inside a retained fragment. addAction() registers the
 * roller as each action's listener, startRolling() starts the first one, and actionDone() records
 * the result, updates progress, notifies roller listeners and starts the next action. The chain
 * goes on only while actions succeed; a failed result or the last action ends it through
 * stopRolling(). Result messages collected along the way stay readable until the next reset().
 */
package com.privenex.taflib.tools.rollingActions;

import android.os.Bundle;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.TaskFragment;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionsRoller extends TaskFragment
implements ActionListener {
	public static String TAG = ActionsRoller.class.getSimpleName();	
		
	private volatile int mRolledActionsCount = 0;
	private volatile float mProgressStep;
	private volatile float mProgress;
	private List mActions;
	
	private WeakArrayList mListeners;

	private ArrayList mResultMessagesList;
	private volatile boolean mIsRolling;
	
	public ActionsRoller ()
	{
		super();
		mActions = new ArrayList();
	   	 mListeners = new WeakArrayList();
	   	 
		reset();
		
	}
	
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // retain this fragment
	        setRetainInstance(true);
	        
	        
	  }
	 
	 
	public void addAction (AbstractAction action)
	{
		action.setActionListener(this);
		mActions.add(action);
	}
	
	public void startRolling()
	{
		
		try
		{
			
			// A roll already under way is left alone.
			if (mIsRolling) {
				LogHelper.log(TAG, "Rolling was already started");
				return;
			}
			
			reset();
			
			mIsRolling = true;
			// Each finished action adds this fraction; with 4 actions it is 0.25.
			mProgressStep = 1.0f/mActions.size();
			if (mActions.size() == 0)
				throw new Exception("No actions found");
			
			((AbstractAction)mActions.get(mRolledActionsCount)).setEnabled(true);
			((AbstractAction)mActions.get(mRolledActionsCount)).callRun();
		}
		catch (Exception e)
		{
			LogHelper.logx(e);
			// With an empty list nothing is notified; otherwise the action at the current position
			// gets a failed result.
			if (mRolledActionsCount < mActions.size())
				((AbstractAction)mActions.get(mRolledActionsCount)).sendResult(false);
		}
	}
	
	public void stopRolling()
	{
		// A pending result of a stopped action is then dropped by sendResult().
		stopActions();
		mIsRolling = false;
		mRolledActionsCount = 0;
	}
	
	
	public float getProgress() {
		return mProgress;
	}
	
	public boolean isRolling()
	{
		return mIsRolling;
	}

	
	
	public void reset()
	{
		stopActions();
		mIsRolling = false;
		mRolledActionsCount = 0;
		mProgress = 0f;
		// A new list rather than clear(), so a list previously returned by getResultMessagesList()
		// keeps its messages.
		mResultMessagesList = new ArrayList();
	}
	
	public void addResultMessage(ResultMessage msg)
	{
		mResultMessagesList.add(msg);
	}
	public int getResultMessagesCount()
	{
		return mResultMessagesList.size();
	}
	
	public ResultMessage[] getResultMessagesArray()
	{
		return (ResultMessage[]) mResultMessagesList.toArray(new ResultMessage[mResultMessagesList.size()]);
	}
	
	
	public ArrayList getResultMessagesList()
	{
		return mResultMessagesList;
	}
	
    public void addListener(ActionsRollerListener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(ActionsRollerListener listener) {
        mListeners.remove(listener);
    }
    
    private void notifyOnProgressListener(float progress, AbstractAction action) {
    	Iterator iter = mListeners.iterator();
        while (iter.hasNext()) {
        	ActionsRollerListener listener = (ActionsRollerListener)iter.next();
            listener.onRollerProgress(progress, action);
        }
    }
	
	public void clearActions()
	{
		mActions.clear();
	}
	
	public void stopActions()
	{
		AbstractAction action;
		Iterator iterator = mActions.iterator();
		while (iterator.hasNext())
		{
		   action = (AbstractAction) iterator.next();
		   if (action != null)
			   action.stop();
		}
	}

		 
	@Override
	public synchronized void actionDone(AbstractAction action) {
		// The count doubles as the index of the next action, since actions finish in list order;
		// with 4 actions the second completion gives count 2, progress 0.5 and then starts the
		// action at index 2.
		mRolledActionsCount++;
		mProgress = mRolledActionsCount * mProgressStep;
		

		// An action that disabled itself before reporting adds no message, but it still counts
		// toward progress.
		if (action.isEnabled())
		{
			String message = action.getState() ? action.getPositiveMessage(): action.getNegativeMessage();
				mResultMessagesList.add(new ResultMessage(action.getState(), message, action.getMoreInfo()));
		}
		
		notifyOnProgressListener(mProgress, action);
		
		try {
		    // Sleep for 200 milliseconds.
		    Thread.sleep(200);
		} catch (InterruptedException e) {
		}		
		
		// If an action reports from inside its own run(), the next callRun() happens inside this
		// call, so calls nest one level per action.
		if (action.getState() && mRolledActionsCount < mActions.size())
			((AbstractAction)mActions.get(mRolledActionsCount)).callRun();
		else
			stopRolling();
			
	}

	 @Override
	 public void onDetach() {
	     super.onDetach();
	 }


	 @Override
	 public void onDestroy() {    
	     super.onDestroy();
	 }
	
	

}
