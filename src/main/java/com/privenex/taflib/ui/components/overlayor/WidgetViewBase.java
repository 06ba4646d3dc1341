/*
 * Base for the views that overlay widgets show. Its getters return 0 or null, and setup, release,
 * updateAlpha and setMenuColor do nothing, so subclasses supply the real behaviour. It keeps the
 * context, the Overlayor, an alpha of 1 and a black background colour as defaults. Listeners are
 * held in a WeakArrayList, and subclasses call notifyViewUpdatedListeners to tell them the view
 * changed.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;

import com.privenex.taflib.types.WeakArrayList;

import java.util.List;

public class WidgetViewBase {
    private static String TAG = WidgetViewBase.class.getSimpleName();

    protected Handler mUiHandler;
    protected Context mContext;
    Overlayor mOverlayor;
    protected float mAlpha;
    protected int mBackgroundColor;

    protected WeakArrayList mListeners;

    public WidgetViewBase(Context context, Overlayor overlayor) {
        mContext = context;
        mOverlayor = overlayor;
        // new Handler() binds to the looper of the thread that runs the constructor, so that
        // thread must have a looper, and notifications are delivered on it.
        mUiHandler = new Handler();
        mListeners = new WeakArrayList();
        init();
    }

    private void init(){
        mAlpha = 1f;
        mBackgroundColor = Color.BLACK;
    }

    /**
     * Returns the height of the view in px.
     */
    public int getHeight(){
        return 0;
    }


    // Notified when the widget view is updated.
    interface Listener {
        public void onWidgetViewUpdated();
    }

    public void addListener(Listener l){
        mListeners.addUnique(l);
    }


    public void removeListener(Listener l){
        mListeners.remove(l);
    }

    public ViewGroup getView(){
        return null;
    }

    public Context getContext(){
        return mContext;
    }

    public Overlayor getOverlayor(){
        return mOverlayor;
    }

    public List getDragHandles(){
        return null;
    }


    public void updateAlpha(float alpha){}

    public void setMenuColor(int color){}

    public void setBackgroundColor(final int color){
        mBackgroundColor = color;
    }

    public void setup(){

    }

    public void release() {
    }

    protected void notifyViewUpdatedListeners() {

        // The loop is posted rather than run directly, so listeners are called only after the
        // current message on the handler's thread has finished.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : (Iterable<Listener>) mListeners) {
                    l.onWidgetViewUpdated();
                }
            }
        });
    }

}
