/*
 * Drives a navigation drawer in an ActionBarActivity: callers register layouts and entry and
 * section items, then call setup, which wraps the items in a DrawerAdapter, installs the click
 * listener and creates the ActionBarDrawerToggle. A click flows from DrawerItemClickListener to
 * onDrawerItemClicked, which notifies DrawerListener objects, swaps in the fragment from the
 * FragmentProvider, checks the list row, updates the toolbar title and closes the drawer. The
 * activity is held weakly, and methods that read it skip their work once it is collected. Methods
 * that touch the adapter or toggle need setup to have run first.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class DrawerManager {

	WeakReference mActivityPtr;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	private DrawerAdapter mDrawerAdapter;
	List mDrawerDataList;
	private WeakArrayList mDrawerListeners;

	private ViewGroup mDrawerContainer;

	private String mAppTitle;
	private String mTitle;
	private Context mContext;
	private FragmentProvider mFragmentProvider;

	private int mSectionItemLayoutId;
	private int mEntryItemLayoutId;

	public interface DrawerListener {
		void onDrawerItemClicked(int position);
	}

	public interface FragmentProvider {
		public Fragment getFragment(int position);
	}

	public DrawerManager(ActionBarActivity activity, int containerViewResID,
			int DrawerLayoutResID) {
		// Held weakly so the manager does not keep the activity alive; mContext keeps the
		// application context instead.
		mActivityPtr = new WeakReference(activity);
		mContext = activity.getApplicationContext();
		mDrawerContainer = (ViewGroup) activity
				.findViewById(containerViewResID);
		mDrawerLayout = (DrawerLayout) activity.findViewById(DrawerLayoutResID);

		init();
	}

	private void init() {

		mDrawerListeners = new WeakArrayList();

		mFragmentProvider = null;

		ActionBarActivity activity = (ActionBarActivity) mActivityPtr.get();

		mDrawerDataList = new ArrayList();
		mAppTitle = "";
		// The list is looked up by the resource name drawerList, so the activity's layout must
		// define a view with that id.
		mDrawerList = (ListView) activity.findViewById(ResHelper.getViewId(
				mContext, "drawerList"));

	}

	public void setEntryItemLayout(int resId) {
		mEntryItemLayoutId = resId;
	}

	public void setSectionItemLayout(int resId) {
		mSectionItemLayoutId = resId;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(Gravity.START);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawers();
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(Gravity.START);
	}

	public int getSelectedItem() {
		return mDrawerAdapter.getSelectedItem();
	}

	/**
	 * For position 2, the provider's fragment replaces the content of the content_frame view, row
	 * 2 is checked and scrolled to, the adapter records 2, and the toolbar title becomes the third
	 * DrawerItem's title; without a provider only the list and title change. The position must
	 * index mDrawerDataList.
	 */
	public void setSelectedItem(int position) {
		ActionBarActivity activity = (ActionBarActivity) mActivityPtr.get();
		if (activity != null) {

			if (mFragmentProvider != null) {
				// update the main content by replacing fragments
				Fragment fragment = mFragmentProvider.getFragment(position);

				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();

				fragmentManager
						.beginTransaction()
						.replace(ResHelper.getViewId(mContext, "content_frame"),
								fragment).commit();

			}

			// update selected item and title
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);

			mDrawerAdapter.setSelectedItem(position);

			updateTitle(((DrawerItem) mDrawerDataList.get(position)).getTitle());

		}
	}

	public void setAppTitle(String title) {

		mAppTitle = title;
	}

	public void setFragmentProvider(FragmentProvider provider) {
		mFragmentProvider = provider;
	}

	public void addEntryItem(String title, int iconID) {
		mDrawerDataList.add(new DrawerEntryItem(title, iconID));
	}

	public void addSectionItem(String title) {
		mDrawerDataList.add(new DrawerSectionItem(title));
	}

	/**
	 * Call after the layout ids and items are set, since the adapter reads the layout ids when
	 * built and wraps mDrawerDataList; nothing happens if the activity is gone.
	 */
	public void setup() {

		ActionBarActivity activity = (ActionBarActivity) mActivityPtr.get();

		if (activity != null) {
			mDrawerAdapter = new DrawerAdapter(activity, mEntryItemLayoutId,
					mSectionItemLayoutId, mDrawerDataList);

			mDrawerList.setAdapter(mDrawerAdapter);
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));

			mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
					0 /* "open drawer" description */,
					0 /* "close drawer" description */
			) {

				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) {
					ActionBarActivity activity = (ActionBarActivity) mActivityPtr
							.get();
					if (activity != null) {
						// Rebuilding the options menu once the drawer settles lets menu state
						// follow the drawer, and syncState realigns the toggle indicator.
						activity.supportInvalidateOptionsMenu();
						mDrawerToggle.syncState();
					}

				}

				/** Called when a drawer has settled in a completely open state. */
				public void onDrawerOpened(View drawerView) {
					ActionBarActivity activity = (ActionBarActivity) mActivityPtr
							.get();
					if (activity != null) {
						activity.supportInvalidateOptionsMenu();
						mDrawerToggle.syncState();
					}

				}
			};
			
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			

			// Set the drawer toggle as the DrawerListener
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}

	}

	/**
	 * Needs setup to have created mDrawerToggle.
	 */
	public void onRestoreState() {
		mDrawerToggle.syncState();
	}

	public void release() {
		mFragmentProvider = null;
	}

	/* Handles a click on an item of the navigation drawer list */
	final void onDrawerItemClicked(int position) {
		ActionBarActivity activity = (ActionBarActivity) mActivityPtr.get();
		if (activity != null) {
			notifyOnDrawerItemClickedListeners(position);
			setSelectedItem(position);
			mDrawerLayout.closeDrawer(mDrawerContainer);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// True when the toggle consumed the drawer button press, so the activity can stop handling
		// that item.
		return mDrawerToggle.onOptionsItemSelected(item);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	// ///////////////////////////////////////////
	// Listeners
	//
	public void addListener(DrawerListener listener) {
		mDrawerListeners.addUnique(listener);
	}

	public void removeListener(DrawerListener listener) {
		mDrawerListeners.remove(listener);
	}



	public void notifyOnDrawerItemClickedListeners(int position) {

		for (DrawerListener listener : (Iterable<DrawerListener>) mDrawerListeners) {
			listener.onDrawerItemClicked(position);
		}

	}

	/**
	 * The title comes from mTitle, set just before by updateTitle.
	 */
	private void refreshToolbar(ActionBarActivity activity) {
		// update toolbar with NavigationDrawer
		activity.getSupportActionBar().setTitle(mTitle);
		activity.invalidateOptionsMenu();
	}

	private void updateTitle(String title) {
		ActionBarActivity activity = (ActionBarActivity) mActivityPtr.get();
		if (activity != null) {
			mTitle = title;
			refreshToolbar(activity);
		}
	}

}
