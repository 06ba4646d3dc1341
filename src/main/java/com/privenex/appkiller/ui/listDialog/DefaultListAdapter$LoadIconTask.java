package com.privenex.appkiller.ui.listDialog;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the start and end icons of one entry off the UI thread. The result holds the start icon
 * at index 0 and the end icon at index 1.
 */
public class DefaultListAdapter$LoadIconTask extends AsyncTask<Entry, Void, List> {
    /**
     * These are weak references so a pending task does not keep recycled row views alive.
     */
    public WeakReference mStartIconViewPtr;
    public WeakReference mEndIconViewPtr;
    WeakReference mEntryFactoryPtr;

    public DefaultListAdapter$LoadIconTask(ImageView startIconView, ImageView endIconView, WeakReference entryFactoryPtr) {

        mStartIconViewPtr = new WeakReference(startIconView);
        mEndIconViewPtr = new WeakReference(endIconView);
        mEntryFactoryPtr = entryFactoryPtr;


    }


    @Override
    protected List doInBackground(Entry... entries) {
        DefaultListDialog$EntryFactory factory = (DefaultListDialog$EntryFactory) mEntryFactoryPtr.get();

        // If the factory has been collected, a null result makes onPostExecute do nothing.
        if (factory == null) {
            return null;
        }

        List icons = new ArrayList();


        // Stops here if the row was rebound before work began.
        if (isCancelled()) {
            return null;
        }

        // Only the first entry passed to execute is used.
        Entry entry = entries[0];
        icons.add(0, factory.buildIcon(entry));
        icons.add(1, factory.buildEndIcon(entry));

        return icons;
    }

    @Override
    protected void onPostExecute(List icons) {
        LogHelper.log("onPostExecute");
        if (icons != null) {
            ImageView iconView = (ImageView) mStartIconViewPtr.get();
            ImageView endIconView = (ImageView) mEndIconViewPtr.get();

            if (iconView != null) {
                iconView.setImageDrawable((Drawable) icons.get(0));
            }

            if (endIconView != null) {
                endIconView.setImageDrawable((Drawable) icons.get(1));

            }
        }
    }
}
