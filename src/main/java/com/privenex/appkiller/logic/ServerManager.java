/*
 * Static helpers that drive Server by sending it intents through startService, plus a check for
 * the two permissions the server needs. activate and deactivate update the persisted
 * server-activated setting before the intent goes out, so the service reads the new value when it
 * handles the request.
 */
package com.privenex.appkiller.logic;

import android.content.Intent;

import com.privenex.appkiller.App;
import com.privenex.appkiller.permission.OverlayPermission;
import com.privenex.appkiller.utils.FeatureUtil;

public class ServerManager {

    private static String TAG = ServerManager.class.getSimpleName();


    public static void recover(){

        // Nothing is sent unless the user left the server activated, so a recover request never
        // starts an inactive service.
        if( !App.settings().getServerActivated() )
            return;

        Intent i = new Intent(App.getContext(), Server.class);

        i.setAction(Server.ACTION_RECOVER);
        App.getContext().startService(i);
    }
    public static void startActions(){

        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_START_ACTIONS);
        App.getContext().startService(i);

    }

    public static void stopServer(){
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_UNLOAD);
        App.getContext().startService(i);
    }

    public static void stopActions(){

        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_STOP_ACTIONS);
        App.getContext().startService(i);
    }

    public static void activate(){

        App.settings().setServerActivated(true);

        Intent i = new Intent(App.getContext(), Server.class);

        i.setAction(Server.ACTION_ACTIVATE);
        App.getContext().startService(i);
    }


    public static boolean hasStartConditions(){
        // Both the accessibility service and the overlay permission are required; if either is
        // missing, this returns false.
        if ( FeatureUtil.isAccessibilityServiceEnabled() && OverlayPermission.hasOverlayPermissionGranted() ){
            return true;
        }
        return false;
    }

    public static void deactivate() {
        App.settings().setServerActivated(false);

        Intent i = new Intent(App.getContext(), Server.class);

        i.setAction(Server.ACTION_DEACTIVATE);
        App.getContext().startService(i);
    }

    public static boolean isActivated() {
        // This check has a side effect: if a permission was revoked, the stored activation is
        // cleared as well as reported as false.
        if(!hasStartConditions())
            App.settings().setServerActivated(false);

        return  App.settings().getServerActivated();
    }
}
