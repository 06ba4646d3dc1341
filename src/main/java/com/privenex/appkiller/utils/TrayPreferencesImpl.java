/*
 * Tray preferences subclass that keeps a back link to its BasePrefsHelper so Tray's creation
 * callback reaches the helper.
 */
package com.privenex.appkiller.utils;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

class TrayPreferencesImpl extends TrayPreferences {
    final BasePrefsHelper helper;
    public TrayPreferencesImpl(BasePrefsHelper helper,  Context context, String module, int version ){
        super( context, module, version);
        this.helper = helper;
    }
    public TrayPreferencesImpl(BasePrefsHelper helper,  Context context, String module, int version, TrayStorage.Type storageType){
        super( context, module, version, storageType);
        this.helper = helper;
    }

    /**
     * Runs Tray's own handling first, then passes the initial version to the helper's onCreate
     * hook.
     */
    @Override
    protected void onCreate(int initialVersion) {
        super.onCreate(initialVersion);
        helper.onCreate(initialVersion);
    }
}
