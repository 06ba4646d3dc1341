/*
 * Base for overlay widgets: it owns an Overlayor and a main-looper Handler, and forwards updates
 * from its WidgetViewBase to the Overlayor. pinOnUi, showOnUi and hideOnUi post their work to the
 * main thread and return at once, while show and hide are empty hooks for subclasses. After
 * setupWidgetView registers this object as the view's listener, each view update pushes the view's
 * current drag handles into the Overlayor and resets its touch drag.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base representation of an overlay widget.
 */
public class WidgetOverlayBase implements WidgetViewBase.Listener {
    private static String TAG = WidgetOverlayBase.class.getSimpleName();


    private Context mContext;
    protected Overlayor mOverlayor;
    private Object mShowMutex;
    private WidgetViewBase mWidgetView;
    private Handler mUiHandler;




    public WidgetOverlayBase(Context c) {
        mContext = c;
        init();
    }

    private void init(){
        mOverlayor = new Overlayor(mContext);
        // Bound to the main looper, so the OnUi methods can be called from any thread and their
        // work runs later on the main thread.
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();

    }


    public void pinOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

    public void showOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void show() {}

    public void hideOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }
    public void hide() {}




    protected void setupWidgetView(WidgetViewBase view) {
        mWidgetView = view;
        view.addListener(this);
    }

    /**
     * A second call finds mWidgetView null and does nothing.
     */
    protected void release() {
        if (mWidgetView!=null) {
            mWidgetView.removeListener(this);
            mWidgetView.release();
            mWidgetView = null;
        }
    }

    protected Context getContext(){
        return mContext;
    }

    // WidgetViewBase listener, triggered every time the view is updated.


    @Override
    public void onWidgetViewUpdated() {
        // Drag handles are forwarded only while a view is attached, but the touch drag is reset
        // either way.
        if (mWidgetView!=null)
            mOverlayor.setDragHandles(mWidgetView.getDragHandles());
        mOverlayor.resetTouchDrag();
    }

}
