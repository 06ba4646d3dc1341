/*
 * Lists running apps by package name and lets the user file each one, through a long-press menu,
 * into CustomAppDB or into ExceptionAppDB. Each move deletes the app from the other database
 * before adding it to the target one, then posts RunningAppsListChangedEvent on the default
 * EventBus so subscribers can reload. Rows are bound by resolving label and icon from the package
 * name on every bind. When the menu opens, the action that would file the app where it already is
 * gets hidden. The holders reach the adapter, and the adapter reaches the activity, only through
 * weak references that are checked before use.
 */
package com.privenex.appkiller.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.appkiller.IAppController;
import com.privenex.appkiller.R;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.events.RunningAppsListChangedEvent;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.RecyclerViewHolder> {

    /**
     * Holds package-name strings; getItem and onBindViewHolder cast each entry to String.
     */
    private List mData;
    public static String TAG = RunningAppsAdapter.class.getSimpleName();
    Context mContext;
    /**
     * Weak link to the activity, needed for theme lookup, menu inflation and row inflation; it
     * reads null once the activity is collected.
     */
    WeakReference mActivityPtr;
    IAppController mAppController;


    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnCreateContextMenuListener{
        WeakReference mAdapterPtr;
        public static String TAG = RecyclerViewHolder.class.getSimpleName();
        public ImageView appIcon;
        public TextView appName;
        private Context mContext;

        /**
         * The holder stores the application context rather than the activity, and reaches the
         * adapter through a weak reference.
         */
        public RecyclerViewHolder(View view, RunningAppsAdapter adapter) {
            super(view);
            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();
            // The background comes from the activity theme's selectableItemBackground, giving
            // pressed-state feedback.
            view.setBackgroundResource(ThemeHelper.getResourceId((Context)adapter.mActivityPtr.get() , android.R.attr.selectableItemBackground));
            view.setClickable(true);
            // Setting this listener makes the row long-clickable, which is how the menu is opened.
            view.setOnCreateContextMenuListener(this);
            view.setOnClickListener(this);
            appIcon = (ImageView) view.findViewById(R.id.ivIcon);
            appName = (TextView) view.findViewById(R.id.tvTitle);

        }

        @Override
        public void onClick(View v) {


        }

        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener
                = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                RunningAppsAdapter adapter = (RunningAppsAdapter)mAdapterPtr.get();
                if(adapter == null){
                    return false;
                }
                // The position is read when the item is clicked, so it reflects where the row is
                // now; NO_POSITION (-1) makes getItem return null.
                int position = getAdapterPosition();
                switch (item.getItemId()) {
                    // Files the app as closed: it is first deleted from ExceptionAppDB, then added
                    // to CustomAppDB.
                    case R.id.action_add_to_closed:
                        ExceptionAppDB.delete(adapter.getItem(position));
                        CustomAppDB.add(new AppEntity(adapter.getItem(position)));
                        // notify that the running apps list has changed
                        EventBus.getDefault().post(new RunningAppsListChangedEvent());
                        return true;
                    // Mirror of the case above: the app is deleted from CustomAppDB, then added to
                    // ExceptionAppDB.
                    case R.id.action_add_to_exception:
                        CustomAppDB.delete(adapter.getItem(position));
                        ExceptionAppDB.add(new AppEntity(adapter.getItem(position)));
                        // notify that the running apps list has changed
                        EventBus.getDefault().post(new RunningAppsListChangedEvent());
                        return true;

                }
                // Unknown ids return false so the activity's own menu handling can still process
                // them.
                return false;
            }
        };

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            RunningAppsAdapter adapter = (RunningAppsAdapter)mAdapterPtr.get();
            if(adapter == null ){
                return;
            }
            // This position is used only to decide which of the two actions stays visible.
            int position = getAdapterPosition();

            if(adapter.mActivityPtr .get() == null){
                return;
            }
            // Inflation needs the activity's inflater; the null check just above keeps a collected
            // activity from being used.
            MenuInflater inflater = ((Activity)adapter.mActivityPtr.get()).getMenuInflater();
            inflater.inflate(R.menu.menu_running_app, menu);
            for(int i=0; i < menu.size(); i++){
                MenuItem menuItem = menu.getItem(i);
                // Apply the listener 
                menuItem.setOnMenuItemClickListener(mOnMyActionClickListener);
            }

            // Each action is hidden when the app is already in its target database. For example,
            // an app found in CustomAppDB shows only the exception action, and an app in neither
            // database shows both.
            MenuItem addToClosedItem = menu.findItem(R.id.action_add_to_closed);
            MenuItem addToExceptionItem = menu.findItem(R.id.action_add_to_exception);

            if(CustomAppDB.exists(adapter.getItem(position))){
                addToClosedItem.setVisible(false);
            }

            if(ExceptionAppDB.exists(adapter.getItem(position))){
                addToExceptionItem.setVisible(false);
            }

        }
    }

    static class holder {
    }

    public RunningAppsAdapter(Activity activity) {
        mActivityPtr =  new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<String>();
    }

    /**
     * Returns null for any index outside 0..size-1.
     */
    public String getItem(int position){
        if(position < 0 || position >= mData.size()){
            return null;
        }
        return (String)mData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {

        // When the activity is gone, binding stops and the recycled row keeps its earlier label
        // and icon.
        Activity activity = (Activity)mActivityPtr.get();
        if(activity == null){
            return;
        }
        String item= (String) mData.get(i);
        // The label and icon are looked up from the package name on each bind, so nothing is
        // cached in the row.
        viewHolder.appName.setText(PackageHelper.getAppLabel(mContext, item));
        viewHolder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, item));
    }

    /**
     * A non-null list is adopted by reference and every row rebinds. A null list only empties the
     * current one, without notifying the view. The earlier caller's list object is emptied by
     * clear as well.
     */
    public void setData(List data){
        mData.clear();

        if(data != null){
            mData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        Activity activity = (Activity) mActivityPtr.get();
        // Row views are inflated through the activity so they use its theme.
        View layout = LayoutInflater.from(activity).inflate(R.layout.row_principal_app, viewGroup, false);

        RecyclerViewHolder vh = new RecyclerViewHolder(layout, this);

        return vh;
    }




    /**
     * Equals the list size, so it is 0 after setData(null).
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }



}
