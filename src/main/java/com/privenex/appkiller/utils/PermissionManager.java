/*
 * Builds alert dialogs that ask the user to grant the overlay or accessibility permission. Each of
 * the two specific factories passes a message, a button label and a Runnable to
 * createRequestPermissionDialog. That method themes the dialog from the fragment's activity,
 * titles it with the app name and runs the Runnable when the positive button is tapped. The dialog
 * is only created; the caller has to show it.
 */
package com.privenex.appkiller.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.appkiller.permission.OverlayPermission;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = PermissionManager.class.getSimpleName();

    public static AppCompatDialog createRequestOverlayPermissionDialog(
            final Fragment fragment
    ){
        return createRequestPermissionDialog(fragment,
                R.string.permission_overlay_msg,
                R.string.permission_overlay_go_to,
                new Runnable() {
                    @Override
                    public void run() {
                        // fragment is declared final so this anonymous Runnable can capture it and
                        // use it later, when the button is tapped.
                        OverlayPermission.requestOverlayPermission(fragment);
                    }
                });
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(
            Fragment fragment
    ){
        return createRequestPermissionDialog(fragment,
                R.string.permission_accessibility_msg,
                R.string.permission_overlay_go_to,
                new Runnable() {
                    @Override
                    public void run() {
                        AccessibilityHelper.openAccessibilitySettingsForEnable(App.getContext());
                    }
                });
    }

    public static AppCompatDialog createRequestPermissionDialog(
            Fragment fragment,
            int msgId,
            int actionId,
            final Runnable callback
    ){
        // The fragment must be attached, because getActivity() returns null otherwise and the
        // builder and theme lookup would get a null context.
        Activity activity = fragment.getActivity();
        String app_name = ResHelper.getResString(App.getContext(), R.string.app_name);
        String msg = App.getContext().getString(msgId);


        // Resolves the alertDialogTheme attribute from the activity's theme, so the dialog matches
        // the screen it opens over.
        int ThemeId = ThemeHelper.getResourceId(activity, R.attr.alertDialogTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeId);
        builder.setIcon(R.drawable.ic_warning);
        builder.setTitle(app_name);
        builder.setMessage(msg);
        // No negative button is set, so running the callback is the only action the dialog offers.
        builder.setPositiveButton(actionId, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();
            }
        });

        return builder.create();
    }
}
