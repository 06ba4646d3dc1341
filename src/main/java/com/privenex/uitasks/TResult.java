package com.privenex.uitasks;

/**
 * Status codes are compared by value, so each code must stay distinct.
 */
public class TResult {
	// Execution fine and everything is good
	public static int STATUS_SUCCESS = 0;
	// an error occurred during execution
	public static int STATUS_ERROR = 1;
	// Execution was skipped for the action and the next stage is ready
	public static int STATUS_SKIP_STAGE = 2;
	// Everything was fine but no need to execute the task anymore
	public static int STATUS_SKIP_TASK = 3;
	
	/**
	 * Asks the task to return to the previous stage. At the first stage it ends the task as failed
	 * instead.
	 */
	public static int STATUS_PREV_STAGE = 4;
	
	private int mStatus;
	
	public TResult(int status){
		mStatus = status;
	}
	/**
	 * Maps only to SUCCESS or ERROR.
	 */
	public TResult(boolean success){
		mStatus = success ? STATUS_SUCCESS : STATUS_ERROR;
	}
	
	
	public static TResult prevStage(){		
		return new TResult(STATUS_PREV_STAGE);
	}
	
	public static TResult skipStage(){		
		return new TResult(STATUS_SKIP_STAGE);
	}
	
	public static TResult skipTask(){		
		return new TResult(STATUS_SKIP_TASK);
	}
	
	public static TResult success(){		
		return new TResult(true);
	}
	
	public static TResult error(){		
		return new TResult(false);
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Only STATUS_SUCCESS counts here. The skip and previous-stage statuses all read as not
	 * successful.
	 */
	public boolean getSuccess() {
		return mStatus == STATUS_SUCCESS;
	}
	
	public boolean getSkipStage() {
		return mStatus == STATUS_SKIP_STAGE;
	}
	
	public boolean getSkipTask() {
		return mStatus == STATUS_SKIP_TASK;
	}
	
	public boolean getPrevStage() {
		return mStatus == STATUS_PREV_STAGE;
	}
}
