/*
 * Shows TargetAppEntry objects, each carrying a title and icon already prepared, and lets the user
 * delete one through a long-press menu. The close-all setting decides which database a delete
 * touches: ExceptionAppDB when it is on and CustomAppDB otherwise, the same choice
 * TargetAppsLoader makes when it reads its source list. A delete runs from the holder's menu
 * listener into deleteItem. deleteItem updates the database and then the adapter's own list, so
 * the row disappears without a reload. Weak references link holders to the adapter and the adapter
 * to the activity, and both are checked before the menu is built.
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
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.model.TargetAppEntry;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.RecyclerViewHolder> {
    
    /**
     * getItem and onBindViewHolder cast entries to TargetAppEntry, so setData must supply a list
     * of those.
     */
    private List mData;
    public static String TAG = TargetAppsAdapter.class.getSimpleName();
    Context mContext;
    /**
     * Weak link to the activity, used for its theme, menu inflater and row inflation.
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

        public RecyclerViewHolder(View view, TargetAppsAdapter adapter) {
            super(view);
            // The adapter is held weakly, so the menu listener below must check it for null before
            // acting.
            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();
            // Resolves selectableItemBackground from the activity theme to give the row touch
            // feedback.
            view.setBackgroundResource(ThemeHelper.getResourceId((Context)adapter.mActivityPtr.get() , android.R.attr.selectableItemBackground));
            view.setClickable(true);
            // Registering this listener makes the row long-clickable, so a long press opens the
            // delete menu.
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
                TargetAppsAdapter adapter = (TargetAppsAdapter)mAdapterPtr.get();
                if(adapter == null){
                    return false;
                }
                // Read when the item is clicked; NO_POSITION (-1) makes getItem return null, and
                // deleteItem then does nothing.
                int position = getAdapterPosition();
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        adapter.deleteItem(position);
                        return true;

                }
                // Unhandled ids return false so the activity's own menu handling still sees them.
                return false;
            }
        };

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            TargetAppsAdapter adapter = (TargetAppsAdapter)mAdapterPtr.get();
            if(adapter == null ){
                return;
            }

            if(adapter.mActivityPtr .get() == null){
                return;
            }
            MenuInflater inflater = ((Activity)adapter.mActivityPtr.get()).getMenuInflater();
            // Each inflated item gets the listener above, so the delete choice reaches this holder
            // rather than only the activity.
            inflater.inflate(R.menu.menu_custom_app, menu);
            for(int i=0; i < menu.size(); i++){
                MenuItem menuItem = menu.getItem(i);
                // Apply the listener 
                menuItem.setOnMenuItemClickListener(mOnMyActionClickListener);
            }

        }
    }


    public TargetAppsAdapter(Activity activity) {
        mActivityPtr =  new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<String>();
    }

    /**
     * Returns null for any index outside 0..size-1.
     */
    public TargetAppEntry getItem(int position){
        if(position < 0 || position >= mData.size()){
            return null;
        }
        return (TargetAppEntry) mData.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {

        Activity activity = (Activity)mActivityPtr.get();
        if(activity == null){
            return;
        }
        TargetAppEntry item= (TargetAppEntry)mData.get(i);
        // Title and icon come straight from the entry, so binding does no package lookups.
        viewHolder.appName.setText(item.getAppTitle());
        viewHolder.appIcon.setImageDrawable(item.getAppIcon());

    }

    /**
     * A non-null list is kept by reference and all rows rebind; a null list only empties the
     * current one, without notifying the view.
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
        View layout = LayoutInflater.from(activity).inflate(R.layout.row_principal_app, viewGroup, false);

        RecyclerViewHolder vh = new RecyclerViewHolder(layout, this);

        return vh;
    }




    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * For position 2 of 5 entries, the entry's AppEntity is deleted from the database chosen by
     * close-all, the list drops to 4, and every row rebinds. A position out of range yields a null
     * item, and nothing changes.
     */
    final void deleteItem(int position){
        TargetAppEntry item = getItem(position);
        if(item != null) {
            if(App.settings().getCloseAll()){
                ExceptionAppDB.delete(item.getEntity());
            } else {
                CustomAppDB.delete(item.getEntity());
            }

            // remove(int) shifts the later entries up by one, so their adapter positions each fall
            // by one.
            mData.remove(position);
            notifyDataSetChanged();
        }
    }



    /**
     * Writes the entity at this position back to CustomAppDB and rebinds every row; the position
     * must lie within 0..size-1.
     */
    private void toggleEnableItem(int position){
        AppEntity entity = getItem(position).getEntity();

        CustomAppDB.update(entity);
        notifyDataSetChanged();
    }

}
