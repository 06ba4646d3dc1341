/*
 * Feeds a ViewPager from an IndexedHashMap: position n shows the n-th key as its title and a
 * fragment instantiated from the n-th value, a class name.
 */
package com.privenex.taflib.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.ui.custom.CustomFragmentStatePagerAdapter;

public class TabsPagerAdapter extends CustomFragmentStatePagerAdapter {
	private IndexedHashMap mPages;
	private Context mContext;

	public TabsPagerAdapter(FragmentManager fm, IndexedHashMap pagesMap) {
		super(fm);
		mPages = pagesMap;
		mContext = Gtaf.getContext();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (CharSequence) mPages.getKey(position);
	}

	

	  /**
	   * Returning POSITION_NONE makes the pager treat every existing page as gone on a data
	   * change, so all pages are rebuilt.
	   */
	  @Override
	  public int getItemPosition(Object object) {
	    return POSITION_NONE;
	  }
	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int position) {

		return Fragment.instantiate(mContext, (String) mPages.get(position));
	}

}
