package com.privenex.appkiller.ui.listDialog;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Supplies the root entries and row icons. The icon methods run on a background thread.
 */
public interface DefaultListDialog$EntryFactory {
    public List buildEntries();

    public Drawable buildIcon(Entry entry);

    public Drawable buildEndIcon(Entry entry);
}
