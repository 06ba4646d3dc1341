/*
 * Runs one-time settings migrations after an upgrade, chosen by the version code the user upgraded
 * from.
 */
package com.privenex.appkiller.utils;

import com.privenex.appkiller.App;
import com.privenex.taflib.helpers.LogHelper;

public class UpdateUtil {
    public static void runUpdates(int previousVersionCode, int newVersionCode){
        // Only upgrades from below version code 10 run update10; a failure is logged and
        // swallowed.
        if (previousVersionCode < 10){
            try {
                update10();
            } catch (Exception ex){
                LogHelper.logx(ex);
            }
        }
    }

    static void update10(){
        App.settings().setShowNotification(true);
    }
}
