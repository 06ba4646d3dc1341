/*
 * Hosts a ViewPager whose pages come from a map that subclasses fill in loadPages, and relays page
 * selections to registered PagerListener objects. onCreate creates the listener list, then
 * onCreateView inflates the layout and setupTabs builds the adapter on the child fragment manager,
 * attaches it to the pager and registers this fragment as the page-change listener before calling
 * the onPostSetup hook. The pager controls work only after the view exists, because the pager and
 * adapter fields are assigned there.
 */
package com.privenex.taflib.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.custom.CustomFragment;

public class ViewPagerFragment extends CustomFragment implements
		OnPageChangeListener {
	public static String TAG = ViewPagerFragment.class.getSimpleName();

	private ViewPager mTabsPager;
	private TabsPagerAdapter mTabsAdapter;

	private WeakArrayList mPagerListeners;

	public interface PagerListener {
		 void onPageSelected(int position);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mPagerListeners = new WeakArrayList();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_main_pager, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		setupTabs(view);
	}

	public void setOffscreenPageLimit(int limit) {
		mTabsPager.setOffscreenPageLimit(limit);

	}

	public void enableSaveState(boolean enabled) {
		
		mTabsAdapter.enableSaveState(enabled);
	}

	public void setCurrentItem(int pos) {
		mTabsPager.setCurrentItem(pos);

	}

	public void addListener(PagerListener listener) {
		mPagerListeners.addUnique(listener);
	}

	public void removeListener(PagerListener listener) {
		mPagerListeners.remove(listener);
	}

	/**
	 * Should be called in {@code onPageSelected()} if you implement
	 * {@link android.support.v4.view.ViewPager.OnPageChangeListener}
	 */
	public void notifyOnPageSelectedListeners(int position) {
		for (PagerListener listener : (Iterable<PagerListener>) mPagerListeners) {
			listener.onPageSelected(position);
		}
	}

	/**
	 * Empty hook; a subclass adds title-to-fragment-class-name entries to pagesMap here, before
	 * the adapter reads it.
	 */
	protected void loadPages(IndexedHashMap pagesMap) {
	}

	protected void onPostSetup() {
	}

	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onDestroy() {
		super.onDestroy();
		ViewHelper.unbindDrawables(this.getView());
		System.gc();
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Forwards each selection from the pager to every registered PagerListener.
	 */
	@Override
	public void onPageSelected(int position) {
		notifyOnPageSelectedListeners(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	protected void addPage(String tile, String classRef) {

	}

	/**
	 * Valid only after onCreateView, as mTabsAdapter stays null until setupTabs runs.
	 */
	protected int getPageCount() {
		return mTabsAdapter.getCount();
	}

	private void setupTabs(View view) {
		IndexedHashMap pagesMap = new IndexedHashMap();
		// The hook runs on an empty map, so a subclass that adds nothing yields a pager with zero
		// pages.
		loadPages(pagesMap);

		mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), pagesMap);

		mTabsPager = (ViewPager) view.findViewById(R.id.pager);
		mTabsPager.setAdapter(mTabsAdapter);
		// With this fragment as the pager's listener, page changes reach onPageSelected and from
		// there the PagerListener list.
		mTabsPager.setOnPageChangeListener(this);

		onPostSetup();

	}

}
