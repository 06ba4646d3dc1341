/*
 * Shows a tree of Entry objects built by an EntryFactory, letting the user either drill down and
 * pick one leaf (simple mode) or tick several rows and confirm with OK (multiple mode). loadItems
 * asks the factory for the root entries and keeps them, buildAdapter creates a DefaultListAdapter
 * sharing the same weak factory reference, and onItemSelected swaps the adapter's data to a child
 * list while mCurrentParentEntry records the current level. The back key and back button walk up
 * through each entry's parent until the root list is restored. Picks go to ItemSelectionListeners;
 * activity results are forwarded to ActivityListeners.
 */
package com.privenex.appkiller.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry> {
    public static String TAG = DefaultListDialog.class.getSimpleName();
    /**
     * mSelectionMode starts at 0, the simple mode; onCreateDialog and buildAdapter read it, so
     * changing it after they run does not change the buttons or row checkboxes.
     */
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;
    static String KEY_ARG_FACTORY = "factory";
    DefaultListAdapter mAdapter = null;
    /**
     * Held weakly, so the caller must keep its own strong reference to the factory; otherwise
     * loading yields an empty list and no icons.
     */
    private WeakReference mEntryFactoryPtr;
    /**
     * Kept so that leaving the top child level can restore the root list; cleared on dismiss.
     */
    private List mRootEntries;
    private int mSelectionMode;

    private WeakArrayList mItemSelectionListeners;
    /**
     * -1 tells DefaultListAdapter to use its default row layout.
     */
    private int mCustomLayoutId = -1;
    /**
     * Entry whose children are currently shown; null at the root level.
     */
    private Entry mCurrentParentEntry;
    private WeakArrayList mActivityListeners;

    public DefaultListDialog(String title, EntryFactory factory) {
        this(title, factory, -1);
    }

    public DefaultListDialog(String title, EntryFactory factory, int layoutId) {
        super(title);
        mCustomLayoutId = layoutId;
        mEntryFactoryPtr = new WeakReference(factory);

        mItemSelectionListeners = new WeakArrayList();

        mActivityListeners = new WeakArrayList();

        setDismissOnSelection(false);
        setShowBackButton(false);
    }

    /**
     * Also pushes the new reference into an existing adapter so rows bound afterwards get icons
     * from the new factory.
     */
    public void setEntryFactory(EntryFactory entryFactory) {
        mEntryFactoryPtr = new WeakReference(entryFactory);
        if (mAdapter != null)
            mAdapter.setEntryFactory(mEntryFactoryPtr);
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Returns true while a level was popped, which the key listener reports as a consumed key.
     */
    protected boolean onBackPressed() {
        boolean ret = onBackButtonClicked();
        LogHelper.log("onBackPressed : " + ret);
        return ret;
    }

    @Override
    protected void onItemsSelected(List entries) {
        notifyItemSelectionListeners(entries);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), getTheme());

        adb.setCustomTitle(createTitleView());
        adb.setView(createView());

        // Simple mode gets only a close button, since a pick happens by tapping a leaf; in
        // multiple mode OK reports selections only when at least one entry is ticked, and
        // otherwise just closes the dialog as AlertDialog buttons do.
        if (mSelectionMode ==  SELECTION_MODE_SIMPLE) {
            adb.setNegativeButton(R.string.button_close, null);
        }
        else if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            adb.setNegativeButton(R.string.button_cancel, null);
            adb.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    List entries = mAdapter.getSelectedEntries();
                    if (entries.size() > 0) {
                        onItemsSelected(entries);
                    }
                }
            });
        }

        mDialog = adb.create();


        // The back key's release first walks up one level. Only at the root does it return false
        // and let the dialog close.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ret = onBackPressed();

                }

                return ret;
            }
        });

        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogHelper.log(TAG, "onDismiss");
        // The root list is only set again by the next loadItems call.
        mRootEntries = null;


        super.onDismiss(dialog);

        mDialog = null;


    }

    @Override
    protected boolean onBackButtonClicked() {
        boolean ret = false;
        // Example: root, then A, then B. From B the parent is A, so A's children show and A
        // becomes current; from A the parent is null, so the root list shows, the title resets,
        // the back button hides and current becomes null; a further press returns false. If a
        // parent's weak reference has been cleared, getParent returns null and this jumps straight
        // to the root.
        if (mCurrentParentEntry != null) {

            Entry parentEntry = mCurrentParentEntry.getParent();
            mAdapter.clear();
            if (parentEntry != null) {

                setDisplayedTitle(parentEntry.getTitle());
                mAdapter.setData(parentEntry.getRootEntries());

            } else {
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }

            mCurrentParentEntry = parentEntry;

            ret = true;
            mAdapter.notifyDataSetChanged();
        }
        return ret;
    }

    @Override
    protected ArrayAdapter buildAdapter() {
        // The adapter shares this dialog's weak factory reference, so both see the same factory.
        mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);
        // Any other mode value leaves the adapter in its default display mode.
        if (getSelectionMode() == SELECTION_MODE_MULTIPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        else if (getSelectionMode() == SELECTION_MODE_SIMPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);

        return mAdapter;
    }

    @Override
    protected List loadItems() {
        LogHelper.log(TAG, "loadItems");
        List entryLists = new ArrayList();

        // Falls back to an empty list when the factory is unset or collected, so the dialog opens
        // empty rather than failing.
        if (mEntryFactoryPtr != null) {
            EntryFactory factory = (EntryFactory) mEntryFactoryPtr.get();
            if (factory != null)
                entryLists = factory.buildEntries();
        }

        mRootEntries = entryLists;
        return mRootEntries;
    }

    @Override
    protected void onItemSelected(Entry entry) {

        // In multiple mode this does nothing; ticking is handled by onRowClicked instead.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // An entry with children opens as a new level, while a leaf is reported to listeners
            // and closes the dialog.
            if (entry.hasEntries()) {
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(entry.getRootEntries());
                mAdapter.notifyDataSetChanged();
                mCurrentParentEntry = entry;
                setDisplayedTitle(entry.getTitle());
            } else {
                notifyItemSelectionListeners(entry);
                dismiss();
            }
        }
    }

    @Override
    protected void onRowClicked(int position, View v, Entry entry) {
        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // Toggles the entry's flag and mirrors it straight into this row's checkbox, so no
            // full list refresh is needed.
            entry.setSelected(!entry.getSelected());
            CheckBox ch = v.findViewById(R.id.checkbox);
            ch.setChecked(entry.getSelected());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyOnActivityResultListeners(requestCode, resultCode, data);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.addUnique(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.remove(listener);
    }

    public void notifyItemSelectionListeners(Entry entry) {
        Iterator<ItemSelectionListener> iter = mItemSelectionListeners.iterator();
        while (iter.hasNext()) {
            ItemSelectionListener listener = iter.next();
            listener.onItemSelected(entry);
        }
    }

    public void notifyItemSelectionListeners(List entries) {
        Iterator<ItemSelectionListener> iter = mItemSelectionListeners.iterator();
        while (iter.hasNext()) {
            ItemSelectionListener listener = iter.next();
            listener.onItemsSelected(entries);
        }
    }

    public void addActivityListener(ActivityListener listener) {
        mActivityListeners.addUnique(listener);
    }

    public void removeActivityListener(ActivityListener listener) {
        mActivityListeners.remove(listener);
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent data) {
        Iterator<ActivityListener> iter = mActivityListeners.iterator();
        while (iter.hasNext()) {
            ActivityListener listener = iter.next();
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The list from buildEntries becomes the root list as returned; buildIcon and buildEndIcon run
     * on a background thread inside LoadIconTask, once each per bound item row.
     */
    public interface EntryFactory {
        public List buildEntries();

        public Drawable buildIcon(Entry entry);

        public Drawable buildEndIcon(Entry entry);
    }

    /**
     * onItemSelected fires for a leaf tapped in simple mode; onItemsSelected fires for OK in
     * multiple mode.
     */
    public interface ItemSelectionListener {

        public void onItemSelected(Entry entry);

        public void onItemsSelected(List entries);
    }

    public interface ActivityListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);

    }


}
