/*
 * Helpers for runtime permissions with support fragments: checking whether permissions are granted
 * or need a rationale, plus two dialog fragments. ErrorDialog shows a message and closes the host
 * activity. PermissionRationaleDialog explains a request, asks again through its parent fragment
 * on OK, and can close the activity on cancel. Both keep their inputs in fragment arguments, which
 * the framework restores when it recreates a fragment, so onCreateDialog reads them from there.
 */
package com.privenex.appkiller.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.privenex.appkiller.R;

public class PermissionUtil {

    public static final String FRAGMENT_DIALOG = "dialog";


    /**
     * True as soon as any one permission needs a rationale; an empty array gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions){

        boolean should = false;
        for (String perm : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(perm)) {
                should = true;
                break;
            }
        }
        return should;
    }

    /**
     * Returns false at the first permission not granted. Below M, or for an empty array, the
     * result stays true because granted is never changed.
     */
    public static boolean hasPermissionsGranted(Context context, String[] perms){

        // Runtime permissions only exist from Android M on
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String perm : perms) {
                if (ContextCompat.checkSelfPermission(context, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return granted;


    }


    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        public static String TAG = ErrorDialog.class.getSimpleName();

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }




        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK finishes the whole host activity, not just the dialog, so the
                            // screen closes after any error shown here.
                            activity.finish();
                        }
                    })
                    .create();
        }

    }


    public static class PermissionRationaleDialog extends DialogFragment
    {
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";
        static String KEY_MSG = "keyMsg";
        static String KEY_FINISH = "keyFinish";

        /**
         * finish controls only the cancel button: when true, cancelling closes the host activity,
         * and OK never does.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode, String msg, boolean finish )
        {
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, permissions);
            args.putInt(KEY_REQUEST_CODE, requestCode);
            args.putString(KEY_MSG, msg);
            args.putBoolean(KEY_FINISH, finish);

            PermissionRationaleDialog PermissionRationaleDialog = new PermissionRationaleDialog();
            PermissionRationaleDialog.setArguments(args);

            return PermissionRationaleDialog;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // These values come from the bundle written by newInstance. A dialog made with the
            // plain constructor has no arguments, and getArguments returns null.
            final String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            final int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
            final boolean finish = getArguments().getBoolean(KEY_FINISH);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Requests through the fragment that shows this dialog in its child
                            // fragment manager, so the result reaches its onRequestPermissionsResult.
                            getParentFragment().requestPermissions(permissions, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // With finish false, cancelling only dismisses the dialog and no
                            // request is made, so the parent fragment gets no permission result.
                            if(finish)
                                getActivity().finish();
                        }
                    })
                    .create();
        }

    }


}
