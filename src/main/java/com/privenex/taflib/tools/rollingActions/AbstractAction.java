/*
 * Base for one step run by an action sequence. Subclasses put their work in run(), callRun() marks
 * the action running and starts it, and the action reports its outcome through sendResult(), which
 * notifies the listener held by weak reference and then clears the running flag. A result reaches
 * the listener only while the action is still marked running, so a stop() before that point
 * silently drops it. The messages and more-info text are stored for the listener to read after it
 * is notified.
 */
package com.privenex.taflib.tools.rollingActions;

import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction {

     public static String TAG = AbstractAction.class.getSimpleName();
     protected String mTag;
     protected String mPositiveMessage;
     protected String mNegativeMessage;
     protected String mMoreInfo;
     protected boolean mResultState = false;
     private boolean mEnabled = true;
     /**
      * Weak so the action does not keep its listener alive; with a null listener get() returns
      * null and nothing is notified.
      */
     protected WeakReference mListenerPtr;
     protected volatile boolean mIsRunning = false;
     
     protected volatile boolean mIsAlive = false;
     
     public AbstractAction (String tag, ActionListener listener)
     {
    	 mTag = tag;
    	 mListenerPtr = new  WeakReference(listener);
     }
     
     public AbstractAction () { this("", null);}
     public AbstractAction (String tag) { this(tag, null);}
     
     public void run()
     {
    	 
     }
     
     public void callRun()
     {
    	 
    	 
    	 LogHelper.log(TAG, "callRun", getTag());
    	 setEnabled(true);
    	 // Must be set before run(), since sendResult() called from within run() only notifies
    	 // while this flag is true.
    	 mIsRunning = true;
    	 mIsAlive= true;
    	 try {
	    	 run();
    	 }
    	 catch (Exception e)
    	 {
    		 LogHelper.logx(TAG, "callRun", e);
    		 // A thrown exception counts as a failed result.
    		 sendResult(false);
    	 }
     }
     
     
     public void setEnabled(boolean state)
     {
    	 mEnabled = state;
     }
     
     public boolean isEnabled()
     {
    	 return mEnabled;
     }
     
     public String getTag()
     {
    	 return mTag;
     }
     
     public void setTag(String tag)
     {
    	 mTag = tag;
     }
     
     
     public boolean getState() 
     {
    	 return mResultState;
     }
     
     protected void setResult(boolean state) 
     {
    	 mResultState = state;
     }
     
     public void setPositiveMessage(String msg)
     {
    	 mPositiveMessage = msg;
     }
     
     public String getPositiveMessage()
     {
    	 return mPositiveMessage;
     }
     
     public void setNegativeMessage(String msg)
     {
    	 mNegativeMessage = msg;
     }
     
     public String getNegativeMessage()
     {
    	 return mNegativeMessage;
     }
     
     public void setMoreInfo(String moreInfo)
     {
    	 mMoreInfo = moreInfo;
     }
     
     public String getMoreInfo()
     {
    	 return mMoreInfo;
     }
     
     
     public boolean checkRunning()
     {
    	 return true;
     }
	  public boolean isRunning() { 
		  // Once false, this stays false until the next callRun(), whatever checkRunning() returns
		  // later.
		  mIsRunning = mIsRunning && checkRunning();
		  return mIsRunning;
	  }
	  public  void stop()
	  {
		  mIsRunning= false;
	  }

     protected void sendResult() 
     {
    	if (mIsRunning)
    	{
	    	ActionListener listener = (ActionListener)mListenerPtr.get();
	        if (listener != null) {
	        	// still marked as running while the listener is notified
	        	listener.actionDone(this);
	        }
	        mIsRunning = false;
    	}
     }
     
     protected void sendResult(boolean state)
     {
       	setResult(state);

         sendResult();
     }
     
     public void setActionListener(ActionListener l)
     {
    	 mListenerPtr = new  WeakReference(l);
     }
   
}
