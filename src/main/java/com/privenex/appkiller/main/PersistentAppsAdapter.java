/*
 * Shows a list of package-name strings as rows with app label and icon, and offers a long-press
 * menu whose clear action takes the app out of PersistentAppDB. The owning screen hands in the
 * list through setData, and RecyclerView then calls onCreateViewHolder and onBindViewHolder, which
 * resolve each package name through PackageHelper. Each holder keeps a weak link back to the
 * adapter, and the adapter keeps a weak link to the activity, so menu and bind steps first check
 * that these are still alive.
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

import com.privenex.appkiller.App;
import com.privenex.appkiller.IAppController;
import com.privenex.appkiller.R;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.PersistentAppDB;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersistentAppsAdapter extends RecyclerView.Adapter<PersistentAppsAdapter.RecyclerViewHolder> {
    
    /**
     * Entries are package names; getItem and onBindViewHolder cast each one to String, so setData
     * must be given a list of strings.
     */
    private List mData;
    public static String TAG = PersistentAppsAdapter.class.getSimpleName();
    Context mContext;
    /**
     * Weak link to the activity, used for its theme, menu inflater and row inflation; lasting work
     * uses the application context in mContext instead.
     */
    WeakReference mActivityPtr;
    IAppController mAppController;


    static class holder {
    }
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnCreateContextMenuListener{
        WeakReference mAdapterPtr;
        public static String TAG = RecyclerViewHolder.class.getSimpleName();
        public ImageView appIcon;
        public TextView appName;
        private Context mContext;

        public RecyclerViewHolder(View view, PersistentAppsAdapter adapter) {
            super(view);
            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();
            // Resolves selectableItemBackground from the activity theme so the row shows
            // pressed-state feedback.
            view.setBackgroundResource(ThemeHelper.getResourceId((Context)adapter.mActivityPtr.get() , android.R.attr.selectableItemBackground));
            view.setClickable(true);
            // Registering the context-menu listener makes the row long-clickable, which is how the
            // menu below is opened.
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
                PersistentAppsAdapter adapter = (PersistentAppsAdapter)mAdapterPtr.get();
                if(adapter == null){
                    return false;
                }
                // getAdapterPosition gives NO_POSITION (-1) when the row is not bound; getItem
                // then returns null rather than throwing.
                int position = getAdapterPosition();
                switch (item.getItemId()) {
                    case R.id.action_clear:
                        PersistentAppDB.delete(adapter.getItem(position));

                        // With close-all off, the cleared app is also added to CustomAppDB; with
                        // close-all on, it is only removed from PersistentAppDB. The row list
                        // itself is left for the next setData call.
                        if(!App.settings().getCloseAll()){
                            CustomAppDB.add(new AppEntity(adapter.getItem(position)));
                        }

                        return true;

                }
                // Returning false for other ids leaves the item to the activity's normal menu
                // handling.
                return false;
            }
        };

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            PersistentAppsAdapter adapter = (PersistentAppsAdapter)mAdapterPtr.get();
            if(adapter == null ){
                return;
            }
            int position = getAdapterPosition();

            if(adapter.mActivityPtr .get() == null){
                return;
            }
            // The menu comes from the activity's inflater, which is why both weak links are
            // checked first.
            MenuInflater inflater = ((Activity)adapter.mActivityPtr.get()).getMenuInflater();
            inflater.inflate(R.menu.menu_persistent_app, menu);
            for(int i=0; i < menu.size(); i++){
                MenuItem menuItem = menu.getItem(i);
                // Apply the listener 
                menuItem.setOnMenuItemClickListener(mOnMyActionClickListener);
            }

        }
    }


    public PersistentAppsAdapter(Activity activity) {
        mActivityPtr =  new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<String>();
    }

    /**
     * Returns null for any index outside 0..size-1, for example -1 or size.
     */
    public String getItem(int position){
        if(position < 0 || position >= mData.size()){
            return null;
        }
        return (String)mData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {

        // If the activity has been collected, binding is skipped and the recycled row keeps
        // whatever it showed before.
        Activity activity = (Activity)mActivityPtr.get();
        if(activity == null){
            return;
        }
        String item= (String) mData.get(i);

        viewHolder.appName.setText(PackageHelper.getAppLabel(mContext, item));
        viewHolder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, item));

    }

    /**
     * A non-null list is kept by reference, not copied, and all rows rebind. With null, the
     * current list is only emptied and the view is not notified. Because clear runs first, the
     * list object passed in by the previous call is emptied too.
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
        // Inflating through the activity gives the row the activity's theme; the same row layout
        // serves all three adapters in this package.
        View layout = LayoutInflater.from(activity).inflate(R.layout.row_principal_app, viewGroup, false);

        RecyclerViewHolder vh = new RecyclerViewHolder(layout, this);

        return vh;
    }




    @Override
    public int getItemCount() {
        return mData.size();
    }
}
