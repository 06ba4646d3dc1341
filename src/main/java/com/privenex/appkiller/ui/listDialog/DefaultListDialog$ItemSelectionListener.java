package com.privenex.appkiller.ui.listDialog;

import java.util.List;

/**
 * onItemSelected gets a leaf in simple mode, and onItemsSelected gets a non-empty selection from
 * OK.
 */
public interface DefaultListDialog$ItemSelectionListener {

    public void onItemSelected(Entry entry);

    public void onItemsSelected(List entries);
}
