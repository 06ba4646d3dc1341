/*
 * Forwards list item clicks to a DrawerManager held through a WeakReference, so the listener does
 * not keep the manager alive; clicks after the manager is collected are ignored.
 */
package com.privenex.taflib.navigation.drawer;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	WeakReference outerPtr;

	public DrawerItemClickListener(DrawerManager outer) {
        outerPtr = new WeakReference(outer);
    }
    @SuppressWarnings("rawtypes")
	@Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	DrawerManager outer = (DrawerManager) outerPtr.get();
    	if (outer != null) {
    		outer.onDrawerItemClicked(position);
		}

    }
}
