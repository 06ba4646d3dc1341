/*
 * ArrayAdapter over DrawerItem objects that splits rows into two view types, sections and entries,
 * and keeps section rows unclickable; it also stores the selected position and row colours for
 * callers. The two-layout constructor builds on the one-layout version, which first resets the
 * fields to defaults and then sets both layout ids to the entry layout.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter {
	public static int MODE_DEFAULT = 0;
	public static int MODE_DYNAMIC = 1;

	Context mContext;
	int mEntryLayoutResID;
	int mSectionLayoutResID;

	List drawerItemList;
	private int mSelectedItem;

	private int mNormalColor;
	private int mSelectedColor;
	private int mMode;

	public DrawerAdapter(Context ctx, int entryLayoutID, List drawerItemList) {
		super(ctx, entryLayoutID, drawerItemList);

		loadDefaults();

		mContext = ctx;
		this.drawerItemList = drawerItemList;
		mEntryLayoutResID = entryLayoutID;
		mSectionLayoutResID = entryLayoutID;
		
	}

	public DrawerAdapter(Context ctx, int entryLayoutID, int sectionLayoutID,
			List drawerItemList) {
		this(ctx, entryLayoutID, drawerItemList);

		mSectionLayoutResID = sectionLayoutID;
		
	}

	private void loadDefaults() {
		mEntryLayoutResID = 0;
		mSectionLayoutResID = 0;

		mSelectedItem = 0;
		mNormalColor = Color.BLACK;
		mSelectedColor = Color.BLACK;

		mMode = MODE_DEFAULT;
	}

	public void setSelectedItem(int item) {
		mSelectedItem = item;
	}

	public int getSelectedItem() {
		return mSelectedItem;
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
	}

	public void setmSelectedColor(int color) {
		mSelectedColor = color;
	}

	@Override
	public int getViewTypeCount() {

		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		DrawerItem item = (DrawerItem) getItem(position);
		// Section rows get view type 0 and entry rows 1, inside the range that getViewTypeCount
		// allows.
		return ((item.isSection()) ? 0 : 1);
	}

	@Override
	public boolean isEnabled(int position) {
		DrawerItem item = (DrawerItem) getItem(position);
		// Disabled rows cannot be clicked in the list, so section headers never reach the item
		// click listener.
		return !item.isSection();
	}

}
