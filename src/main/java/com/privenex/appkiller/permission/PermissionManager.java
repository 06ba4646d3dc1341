/*
 * Builds alert dialogs that ask the user to open a settings screen, one for drawing overlays and
 * one for enabling an accessibility service. Both go through a shared builder that titles the
 * dialog with the app name, themes it from the host activity and runs a given action when the
 * button is pressed. The dialogs are created but not shown, so callers must call show().
 */
package com.privenex.appkiller.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.appkiller.App;
import com.privenex.appkiller.R;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = PermissionManager.class.getSimpleName();

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Fragment fragment) {
        return createRequestPermissionDialog(fragment, R.string.request_perm_draw_overlays_msg, R.string.go_to_settings, new Runnable() {
            @Override
            public void run() {
                // Launching through the fragment makes the settings result come back to that
                // fragment's onActivityResult.
                OverlayPermission.requestOverlayPermission(fragment);
            }
        });
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(Fragment fragment) {
        return createRequestPermissionDialog(fragment, R.string.request_perm_accessibility_msg, R.string.go_to_settings, new Runnable() {
            @Override
            public void run() {
                AccessibilityHelper.openAccessibilitySettingsForEnable(App.getContext());
            }
        });
    }


    public static AppCompatDialog createRequestPermissionDialog(final Fragment fragment, int msgId, int buttonStringRes, final Runnable callback) {
        Activity activity = fragment.getActivity();
        String title = ResHelper.getResString(App.getContext(), R.string.app_name);
        String message  = App.getContext().getString(msgId);

        // Resolves the activity theme's alertDialogTheme attribute to a style id, so the dialog
        // matches the host theme.
        int themeIdResource = ThemeHelper.getResourceId(activity, R.attr.alertDialogTheme);

        AlertDialog.Builder AlertDlgBuilder = new AlertDialog.Builder(activity, themeIdResource);
        AlertDlgBuilder.setIcon(R.drawable.app_permission_raw);
        AlertDlgBuilder.setTitle(title);
        AlertDlgBuilder.setMessage(message);
        // Only a positive button is set; closing the dialog any other way runs nothing.
        AlertDlgBuilder.setPositiveButton(buttonStringRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               callback.run();
            }
        });

        return AlertDlgBuilder.create();
    }
}
