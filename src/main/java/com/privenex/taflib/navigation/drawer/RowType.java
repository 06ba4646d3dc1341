/*
 * Row kinds in the drawer list, counted by DrawerAdapter.getViewTypeCount.
 */
package com.privenex.taflib.navigation.drawer;

enum RowType {
	ENTRY, SECTION;
}
