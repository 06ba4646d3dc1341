/*
 * A node of the list tree: either a header line or an item with an id, title, a Bundle for caller
 * data, child entries and a selected flag. addEntry links a child to this node by setting its
 * parent, held weakly, so children can lead back up while only parents keep children alive.
 */
package com.privenex.appkiller.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private String mId;
    private String mTitle;
    private boolean mIsHeader;
    private List mEntries;
    private Bundle mData;
    private WeakReference mParentPtr;
    private boolean mSelected;

    /**
     * The one-argument form always makes a header with no id.
     */
    public Entry(String title) {
        init();
        mIsHeader = true;
        mTitle = title;
    }

    public Entry(String id, String title) {
        init();
        mId = id;
        mTitle = title;

    }

    private void init() {
        mEntries = new ArrayList();
        mData = new Bundle();
        mIsHeader = false;
    }

    /**
     * The child keeps only a weak link back, so this entry must stay referenced elsewhere for the
     * child's getParent to return it.
     */
    public void addEntry(Entry entry) {
        entry.setParent(this);
        mEntries.add(entry);
    }

    public boolean hasEntries() {
        return (mEntries.size() > 0);
    }

    /**
     * Returns the live child list, not a copy, so changes made through it change this entry's
     * children.
     */
    public List getRootEntries() {
        return mEntries;
    }

    public void setParent(Entry parent) {
        mParentPtr = new WeakReference(parent);
    }

    public Entry getParent() {
        return (mParentPtr == null ? null : (Entry) mParentPtr.get());
    }

    /**
     * Also false once the parent has been collected.
     */
    public boolean hasParent() {
        return (mParentPtr != null && mParentPtr.get() != null);
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }


    public Bundle data() {
        return mData;
    }

    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    public boolean getIsHeader() {
        return mIsHeader;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }

}
