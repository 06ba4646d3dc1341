/*
 * Loads the dialog's items on a worker thread and installs them on the main thread. It holds the
 * dialog only through a weak reference, so a pending load does not keep it alive, and callbacks
 * skip their work once it is gone.
 */
package com.privenex.appkiller.ui.listDialog;

import android.os.AsyncTask;
import android.view.View;

import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

class LoadListTask extends AsyncTask<Void, Void, List> {
    WeakReference mOuterPtr;

    public LoadListTask(ListDialog outer) {
        mOuterPtr = new WeakReference<ListDialog>(outer);

    }

    @Override
    protected void onPreExecute() {
        ((ListDialog)mOuterPtr.get()).mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * loadItems runs off the main thread, so implementations must not touch views.
     */
    protected List doInBackground(Void... voids) {
        ListDialog outer = ((ListDialog)mOuterPtr.get());
        LogHelper.log("LoadListTask doInBackground outer : "+outer);

        if(outer != null)
            return outer.loadItems();
        return null;

    }

    protected void onPostExecute(final List result) {
        ListDialog outer = ((ListDialog)mOuterPtr.get());
        if(outer != null) {
            LogHelper.log("LoadListTask onPostExecute result : "+result.size());
            outer.mListLoaded = true;
            if (result != null) {
                for (Object item : result) {
                    outer.mListAdapter.add(item);
                }

            }
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mListView.setEmptyView(outer.mEmptyView);
            outer.mListView.setAdapter(outer.mListAdapter);
            // Clearing the dialog's task reference tells onStop there is nothing left to cancel.
            outer.mLoadListTask = null;
        }
    }

    /**
     * Runs instead of onPostExecute after cancel, discarding the result.
     */
    protected void onCancelled(final List result) {
        ListDialog outer = ((ListDialog)mOuterPtr.get());
        if(outer != null) {
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;
        }
    }

}
