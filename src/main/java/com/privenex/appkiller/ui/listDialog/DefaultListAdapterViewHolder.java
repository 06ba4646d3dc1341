/*
 * Caches the child views of one inflated row so getView can rebind it without looking them up
 * again; it is stored as that row's tag.
 */
package com.privenex.appkiller.ui.listDialog;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class DefaultListAdapterViewHolder {
    public ImageView start_icon;
    public TextView title;
    public CheckBox selected;
    public ImageView endIcon;
    public TextView headerTitle;
    ViewGroup headerView;
    ViewGroup itemView;
}
