/*
 * Adapts a flat list of Entry objects into list rows, drawing each one either as a header line or
 * as an item row with a title, two icons loaded on a background task, and, in selection mode, a
 * checkbox bound to the entry's selected flag. Rows are recycled through a view holder stored as
 * the row's tag, and the holder's start icon also carries the pending icon task so a reused row
 * can cancel it. Selection state lives on the entries themselves, so getSelectedEntries, selectAll
 * and deselectAll read and write the same flags the checkboxes show. Until an entry factory is
 * set, rows show only text.
 */
package com.privenex.appkiller.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter {

    /**
     * Values for setMode; getView draws any value other than MODE_DISPLAY as selection mode.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;
    private Context mContext;
    /**
     * Weak reference to the factory that builds icons, shared with the dialog; while it is null
     * getView starts no icon tasks.
     */
    private WeakReference mEntryFactoryPtr;
    /**
     * The activity is held weakly so the adapter does not keep it alive; once it is gone getView
     * returns a blank view.
     */
    private WeakReference mActivityPtr;
    private int mLayoutId;
    private int mMode;

    public DefaultListAdapter(Activity activity, int layoutId) {
        // The base class gets the application context and a built-in row layout, but rows are
        // actually inflated from mLayoutId in getView.
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference(activity);
        mMode = MODE_DISPLAY;

        // A layoutId of -1 selects the default layout; a custom layout must provide every view id
        // that getView looks up.
        if (layoutId != -1)
            mLayoutId = layoutId;
        else
            mLayoutId = R.layout.default_list_adapter;
    }

    public void setEntryFactory(WeakReference entryFactoryPtr) {
        mEntryFactoryPtr = entryFactoryPtr;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Collects, in list order, the entries whose selected flag is true; returns an empty list when
     * none are.
     */
    public ArrayList getSelectedEntries() {
        ArrayList entries = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            Entry entry = (Entry) getItem(i);
            if (entry.getSelected())
                entries.add(entry);
        }
        return entries;
    }

    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            Entry entry = (Entry) getItem(i);
            entry.setSelected(true);
        }
        // Refreshing makes the visible checkboxes redraw from the updated flags.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < getCount(); i++) {
            Entry entry = (Entry) getItem(i);
            entry.setSelected(false);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View rowView, ViewGroup container) {
        DefaultListAdapterViewHolder holder;
        View view = rowView;

        Activity activity = (Activity) mActivityPtr.get();
        if (activity == null) {
            // A bare View carries no holder tag and shows nothing.
            view = new View(mContext);
            return view;
        }

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mLayoutId, container, false);
            holder = new DefaultListAdapterViewHolder();
            holder.headerView = (ViewGroup) view.findViewById(R.id.header);
            holder.start_icon = (ImageView) view.findViewById(R.id.icon);
            holder.endIcon = (ImageView) view.findViewById(R.id.endIcon);
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.selected = (CheckBox) view.findViewById(R.id.checkbox);
            holder.itemView = (ViewGroup) view.findViewById(R.id.item);
            holder.headerTitle = (TextView) view.findViewById(R.id.header_text);
            // The listener is attached once per inflated row and finds its entry through the
            // checkbox tag, which is reset each time the row is bound in selection mode, so a
            // click updates the entry the row currently shows.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    Entry entry = (Entry) checkBox.getTag();
                    entry.setSelected(checkBox.isChecked());
                }
            });

            view.setTag(holder);
        } else {
            holder = (DefaultListAdapterViewHolder) view.getTag();
            // A reused row may still have an icon task running for the entry it showed before;
            // cancelling it stops AsyncTask from calling its onPostExecute, so the old entry's
            // icons are not drawn into this row.
            LoadIconTask task = (LoadIconTask) holder.start_icon.getTag(R.id.icon);
            if (task != null) {
                task.cancel(true);
            }
            holder.start_icon.setTag(R.id.icon, null);
        }

        Entry entry = (Entry) getItem(position);
        // Header and item sections live in the same layout, so toggling their visibility lets one
        // recycled row serve either kind.
        if (entry.getIsHeader()) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);
            if (mEntryFactoryPtr != null) {
                // Clears the recycled start icon so the previous image is not shown while the new
                // one loads.
                holder.start_icon.setImageBitmap(null);
                LoadIconTask task = new LoadIconTask(holder.start_icon, holder.endIcon, mEntryFactoryPtr);
                task.execute(entry);
                // Storing the task on the view lets the next rebinding of this row find and cancel
                // it.
                holder.start_icon.setTag(R.id.icon, task);
            }
            holder.title.setText(entry.getTitle());
            // In display mode the checkbox is hidden; otherwise its checked state and tag are set
            // from this entry before it is shown.
            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                holder.selected.setChecked(entry.getSelected());
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }


        return view;
    }


    /**
     * Replaces the whole contents; null leaves the adapter empty.
     */
    public void setData(List entries) {

        clear();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                Entry e = (Entry) entries.get(i);
                add(e);
            }
        }
    }

    /**
     * Builds a row's two icons off the main thread and sets them on the row's image views when
     * done; both views are held weakly so a pending task does not keep a discarded row alive.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List> {
        public WeakReference mStartIconViewPtr;
        public WeakReference mEndIconViewPtr;
        WeakReference mEntryFactoryPtr;

        public LoadIconTask(ImageView startIconView, ImageView endIconView, WeakReference entryFactoryPtr) {

            mStartIconViewPtr = new WeakReference(startIconView);
            mEndIconViewPtr = new WeakReference(endIconView);
            mEntryFactoryPtr = entryFactoryPtr;


        }


        @Override
        protected List doInBackground(Entry... entries) {
            // If the factory has been collected or the task was cancelled, the result is null and
            // onPostExecute leaves both icons untouched.
            DefaultListDialog.EntryFactory factory = (DefaultListDialog.EntryFactory) mEntryFactoryPtr.get();

            if (factory == null) {
                return null;
            }

            List icons = new ArrayList();


            // Cancellation is checked once, before building; a cancel that arrives during building
            // is still honoured because AsyncTask then skips onPostExecute.
            if (isCancelled()) {
                return null;
            }

            // Only the first argument is used; index 0 holds the start icon and index 1 the end
            // icon, matching the reads in onPostExecute.
            Entry entry = entries[0];
            icons.add(0, factory.buildIcon(entry));
            icons.add(1, factory.buildEndIcon(entry));

            return icons;
        }

        @Override
        protected void onPostExecute(List icons) {
            LogHelper.log("onPostExecute");
            if (icons != null) {
                // Either view may have been collected, so each is set independently.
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
}
