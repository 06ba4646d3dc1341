/*
 * Force-stops a chosen set of apps through UI tasks driven by the accessibility service, behind a
 * wait overlay that shows progress. execute calls start, which builds the target list from
 * settings and the app databases and shows the overlay; once the overlay reports it is shown,
 * startTasks queues one ForceStopTask per app plus a last one for the settings package.
 * Completion, the close button or a failed show all lead to onCloseOverlay or onActionCompleted,
 * which stop the tasks and end the action. Apps that could not be stopped are saved to
 * PersistentAppDB and left out of later runs.
 */
package com.privenex.appkiller.logic.actions;

import android.content.Context;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.db.PersistentAppDB;
import com.privenex.appkiller.logic.MainAccessibilityService;
import com.privenex.appkiller.logic.SystemUtil;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskOverlay;
import com.privenex.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloseAppsAction extends Action {
	public static String TAG = CloseAppsAction.class.getSimpleName();

    OverlayWaitScreen mOverlayWaitScreen = new OverlayWaitScreen();
    /**
     * Copy-on-write, so the task callbacks can iterate the list while it is changed without a
     * ConcurrentModificationException.
     */
    List<String> mApps = new CopyOnWriteArrayList<>();
    String SETTINGS_PACKAGE = "com.android.settings";


	public CloseAppsAction(ActionManager actionManager){
		super(actionManager);
		// 120 * 15 * 1000 = 1,800,000 ms, thirty minutes, replacing the base default of 20
		// seconds.
		mTimeout =  120 * 15 * 1000 ; //1800000
	}

    /**
     * In close-all mode the list holds running user apps and/or running system apps as the
     * settings choose, minus exception apps; otherwise it holds the custom list entries that are
     * not stopped. Persistent apps and the settings package are removed in both cases.
     */
    public void loadAppList(Context context) {
        mApps.clear();
        if (App.settings().getCloseAll()) {
            if (App.settings().getCloseUserApps()) {
                List<String> apps = SystemUtil.getUserApps(context, false);
                mApps.addAll(apps);
            }
            if (App.settings().getCloseSystemApps()) {
                List<String> apps = SystemUtil.getSystemApps(context, false);
                mApps.addAll(apps);
            }

            //remove exception
            List<AppEntity> apps = ExceptionAppDB.getAll();
            for (AppEntity app : apps) {
                mApps.remove(app.getPackage());
            }
        } else {
            List<AppEntity> apps = CustomAppDB.getAll();
            for (AppEntity app : apps) {

                if (!SystemUtil.isAppStopped(app.getPackage())) {
                    mApps.add(app.getPackage());
                }
            }
        }

        //remove persistent apps
        List<AppEntity> persistentApps = PersistentAppDB.getAll();
        for (AppEntity app : persistentApps) {
            mApps.remove(app.getPackage());
        }

        //remove Setting app:
        mApps.remove(SETTINGS_PACKAGE);
    }


	
	@Override
	protected boolean onExecute(){
		return start();
	}
	
	
	@Override
	protected void onStopped(){
		
		LogHelper.log(TAG, "onStopped");

		if (mOverlayWaitScreen.isShown()) {
			stopTasks();
			mOverlayWaitScreen.hide();
		}


	}

	/*
 * Tasking
 */
    private boolean start() {
        boolean status = false;
		LogHelper.log(TAG, "start ");
        try {

			// Stops a task chain left from an earlier run and clears old overlay listeners, so
			// their callbacks cannot act on this instance.
			if( UiTaskManager.i().isRunning()){
				UiTaskManager.i().stop();
			}
			mOverlayWaitScreen.removeAllListeners();
			if(mOverlayWaitScreen.isShown() ){
				mOverlayWaitScreen.hide();
			}
            loadAppList(mContext);

            // An empty list shows a toast and returns false, so execute leaves the action idle and
            // closeApps returns null.
            if (mApps.isEmpty()) {
                MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.app_killed));
            } else {
                mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {

                    @Override
                    public void onShown() {
                        LogHelper.log(TAG, "onShown ");
						// Tasks start only after the overlay is on screen, and only if the action
						// has not been stopped in the meantime.
						if( isRunning() ){
							startTasks();
						}
                    }

                    @Override
                    public void onPreHide() {
                        LogHelper.log(TAG, "onPreHide ");
                        if (isRunning()) {
                            onActionCompleted();
                        }

                    }

                    @Override
                    public void onHidden() {


                    }

                    @Override
                    public void onCloseClicked() {
                        LogHelper.log(TAG, "onCloseClicked ");
                        onCloseOverlay();
                    }

                    @Override
                    public void onPreShow() {

                    }

                    @Override
                    public void onShowFailed() {
                        LogHelper.log(TAG, "onShowFailed ");
                        if (isRunning()) {
                            onActionCompleted();
						}

                    }
                });


                mOverlayWaitScreen.show();
                status = true;
            }

        } catch (Exception e) {
			LogHelper.logx(e);
		}
        return status;
    }

	/**
	 * Stops the tasks at once, then after 1000 ms on mHandler hides the overlay and ends the
	 * action; if posting throws, the action ends straight away.
	 */
	void onCloseOverlay() {
        LogHelper.log(TAG, "onCloseOverlay ");

        if(isRunning()){
            try {
				stopTasks();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.log(TAG, "onCloseOverlay runnable");

						if (isRunning() && mOverlayWaitScreen.isShown()){
                            mOverlayWaitScreen.hide();
						}

                        onActionCompleted();
                    }
                }, 1000);
            }catch (Exception e){
				LogHelper.logx(e);
                onActionCompleted();
            }
        }

    }

    /**
     * Listeners are removed first so later overlay events no longer reach this action; then UI
     * tasking is turned off and the Home action is performed.
     */
    void stopTasks(){
        LogHelper.log(TAG, "stopTasks ");
		mOverlayWaitScreen.removeAllListeners();
        UiTaskManager.i().stop();


        MainAccessibilityService.disableUiTasking();
        MainAccessibilityService.performHomeAction();


    }


    void startTasks() {

        MainAccessibilityService.enableUiTasking();

        List steps = new ArrayList<>();
        for (String app : mApps) {
            LogHelper.log(TAG, "mApps app " + app );
            steps.add(new ForceStopTask(app));

        }
		// Settings is stopped last, after every target, and its name is never shown or recorded as
		// persistent.
		steps.add(new ForceStopTask(SETTINGS_PACKAGE));


        // An error on one app does not end the chain, so each later app still gets its task; the
        // app's own package is passed to the task manager as ignored.
        UiTaskManager.i().setContinueTaskChainOnError(true);
        UiTaskManager.i().addIgnoredApp(mContext.getPackageName());

		UiTaskManager.i().execute(steps, MainAccessibilityService.i(), new UiTaskManager.TaskListener() {
			@Override
			public void onTasksCompleted(boolean success, List tasks) {
				// After the chain, any target still not stopped, other than settings, is recorded
				// as persistent, then the overlay is closed the same way as with the close button.
				for (String app : mApps) {
					if(!SystemUtil.isAppStopped(app)  && !app.equalsIgnoreCase(SETTINGS_PACKAGE) ){
						PersistentAppDB.add(new AppEntity(app), false);
					}
				}
				onCloseOverlay();
			}

			@Override
			public void onTaskCompleted(String targetApp, float progress, boolean success) {

				// A failed task records its app as persistent; the settings target is passed on as
				// null so the overlay does not show its name.
				if(targetApp != null){
					if(targetApp.equalsIgnoreCase(SETTINGS_PACKAGE)){
						targetApp = null;
					}else if(!success){
						PersistentAppDB.add(new AppEntity(targetApp), false);
					}

				}

				mOverlayWaitScreen.updateProgress(progress, targetApp);
			}
		});

    }

}
