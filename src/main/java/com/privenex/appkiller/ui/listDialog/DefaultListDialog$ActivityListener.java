package com.privenex.appkiller.ui.listDialog;

import android.content.Intent;

/**
 * Receives activity results forwarded by the dialog's onActivityResult.
 */
public interface DefaultListDialog$ActivityListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
