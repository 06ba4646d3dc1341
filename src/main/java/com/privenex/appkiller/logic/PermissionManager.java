/*
 * Builds the alert dialogs that ask the user to grant the overlay or the accessibility permission.
 * Both request methods pass a message and a button action to createRequestPermissionDialog, which
 * assembles a themed AlertDialog whose positive button runs that action. The dialogs are returned
 * without being shown, so the caller decides when to display them.
 */
package com.privenex.appkiller.logic;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = PermissionManager.class.getSimpleName();

    /**
     * The button passes the fragment to OverlayPermission.requestOverlayPermission, so the
     * fragment should still be attached when the user taps it.
     */
    public static AppCompatDialog createRequestOverlayPermissionDialog(final Fragment fragment ){

        AppCompatDialog dialog = createRequestPermissionDialog(fragment,R.string.permission_overlay_msg,R.string.permission_request_btn,
                new Runnable() {
                    @Override
                    public void run() {
                        OverlayPermission.requestOverlayPermission(fragment);
                    }
                });
        return dialog;

    }
    public static AppCompatDialog createRequestAccessibilityPermissionDialog(Fragment fragment ) {
        AppCompatDialog dialog = createRequestPermissionDialog(fragment,R.string.permission_accessibility_msg,R.string.permission_request_btn,
                new Runnable() {
                    @Override
                    public void run() {
                        // If opening the accessibility settings screen throws, the exception is
                        // logged and the general system settings screen is opened instead, so the
                        // button still leads somewhere.
                        try {
                            AccessibilityHelper.openAccessibilitySettingsForEnable(App.getContext());
                        }catch (Exception e){
                            LogHelper.logx(e);
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // The activity is started from the application context rather than
                            // from an activity, which Android only allows with
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(intent);
                        }

                    }
                });

        return dialog;

    }


    public static AppCompatDialog createRequestPermissionDialog(Fragment fragment, int msgResId, int btnLabelResId,  final Runnable callback ) {
        // The fragment must be attached, because getActivity returns null otherwise and the
        // builder needs this activity as its context.
        Activity  activity = fragment.getActivity();
        String title = ResHelper.getResString(App.getContext(), R.string.permission_title);
        String msg = App.getContext().getString(
                msgResId);

        // The dialog theme is resolved from the cebDlgTheme attribute of the activity's current
        // theme, so the dialog follows whichever app theme is active.
        int targetThemeResId = ThemeHelper.getResourceId(activity, R.attr.cebDlgTheme );

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,targetThemeResId);

        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(
                        btnLabelResId,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only a positive button is set, so dismissing the dialog any
                                // other way never runs the callback.
                                callback.run();
                            }
                        });

        AlertDialog alert = builder.create();

        return alert;

    }



}
