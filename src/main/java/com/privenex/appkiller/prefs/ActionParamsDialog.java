/*
 * Keeps a duplicate-free list of Listener objects, guarded by the instance lock, and passes a
 * dialog dismiss on to each of them.
 */
package com.privenex.appkiller.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ActionParamsDialog
{

    public static class Listener
    {
        public void onDismiss (DialogInterface dialog) {};

    }

    private ArrayList mListeners;

    public ActionParamsDialog () {
        mListeners = new ArrayList();
    }

    public synchronized void clearListeners() {
        mListeners.clear();
    }

    public synchronized int count() {
        return mListeners.size();
    }

    public synchronized void addListener(Listener l) {
        if (mListeners.contains(l) == false) mListeners.add(l);
    }

    public synchronized void removeListener(Listener l) {
        mListeners.remove(l);
    }

    public void notifyOnDismissListenerListeners(DialogInterface dialog) {
        ArrayList listeners;
        synchronized (this) {
            // The list is copied under the lock and the listeners are called outside it, so a
            // callback can add or remove listeners without a ConcurrentModificationException and
            // without holding the lock.
            listeners = new ArrayList(mListeners);
        }
        for (Object i : listeners)
            ((Listener)i).onDismiss(dialog);
    }

}
