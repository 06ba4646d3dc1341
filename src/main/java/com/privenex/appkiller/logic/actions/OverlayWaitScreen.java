/*
 * Wait overlay for CloseAppsAction, built on UiTaskOverlay: setupView inflates a layout with a
 * donut progress ring, the current app's name and a close button. Progress arrives from task
 * callbacks through updateProgress, which hands it to the UI handler; the close button notifies
 * the close listeners so the action can cancel.
 */
package com.privenex.appkiller.logic.actions;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = OverlayWaitScreen.class.getSimpleName();


    TextView mAppName;
    DonutProgress mProgressView;



    public OverlayWaitScreen(){
        super();
    }


    /**
     * Posting moves the view update onto mUiHandler, since the task callbacks may arrive on
     * another thread.
     */
    public void updateProgress(final float progress, final String app){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
            onProgressUpdated(progress, app);
            }
        });
    }



    @Override
    protected View setupView() {
        super.setupView();
        View view = LayoutInflater.from(mContext).inflate(R.layout.overlay_action_wait_screen, null, false);
        view.setClickable(true);

        mAppName = (TextView) view.findViewById(R.id.lblAppName);
        mProgressView = (DonutProgress) view.findViewById(R.id.progress);

        Button closeBtn = (Button) view.findViewById(R.id.btnClose);
        TextView title = (TextView) view.findViewById(R.id.lblTitle);

        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText(mContext.getResources().getString(R.string.killing_apps));

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// Clears mRunning and shows the cancelling text before the listeners run;
				// CloseAppsAction reacts through onCloseClicked.
				mRunning = false;
                mProgressView.setText(mContext.getResources().getString(R.string.cancelling));
                notifyOnCloseClickedListeners();
            }
        });


        // setFontFeatureSettings exists from API 21; "smcp" is the OpenType small-capitals
        // feature.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mAppName.setFontFeatureSettings("smcp");
        }


        return view;
    }

    /**
     * progress is a fraction: 0.375 sets the ring to 37.5 of 100 and the text to "37%", since the
     * int cast truncates. A null app or an empty label leaves the previous name shown.
     */
    protected void onProgressUpdated(float progress, String app){

        mProgressView.setProgress(progress*100 );
        mProgressView.setText( ((int)( progress*100) + "%"));

        if(app !=null){
            String appName = getAppName(app);
            if(!appName.isEmpty())
                mAppName.setText(appName);
        }

    }


    private String getAppName(String packageName){

        String appName = "";
        try {
			appName = PackageHelper.getAppLabel(mContext, packageName);
        }catch (Exception e){
            // an unknown label leaves the name empty
        }


        return appName;

    }




}
