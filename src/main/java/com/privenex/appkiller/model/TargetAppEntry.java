/*
 * Wraps a stored app record for a selectable list. It pairs the record with a selection flag and a
 * label that is resolved once at construction, while the icon is looked up again on every call
 * through the saved context.
 */
package com.privenex.appkiller.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.appkiller.db.AppEntity;
import com.privenex.taflib.helpers.PackageHelper;

public class TargetAppEntry {
    private boolean mSelected;
    private String mAppTitle;
    private Context mContext;

    AppEntity mAppEntity;

    public TargetAppEntry() {
        init();
    }

    public TargetAppEntry(Context context, AppEntity entity) {
        init();
        mContext = context;
        mAppEntity = entity;
        // The label is read only here; setEntity later does not refresh it, so the title keeps
        // describing the package given to this constructor.
        mAppTitle = PackageHelper.getAppLabel(context, entity.getPackage());
    }

    private void init() {
        mSelected = false;
        mAppTitle = "";
    }

    public void setEntity(AppEntity entity) {
        mAppEntity = entity;
    }

    public AppEntity getEntity() {
        return mAppEntity;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    public Drawable getAppIcon() {
        return PackageHelper.getAppIcon(mContext, mAppEntity.getPackage());
    }

    public void setSelected(boolean state) {
        mSelected = state;
    }

    public boolean getSelected() {
        return mSelected;
    }



}
