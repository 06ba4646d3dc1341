/*
 * Adapts EasyPermissions callbacks for one permission request made from a support fragment or an
 * activity. It runs a runnable once every requested permission is granted, and on denial it lets
 * EasyPermissions handle permanently denied ones with a go-to-settings prompt. The host is held
 * through a weak reference, so getHost may return null once the host is gone.
 */
package com.privenex.appkiller.permission;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.privenex.appkiller.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PermissionCallbacks implements EasyPermissions.PermissionCallbacks {
    WeakReference hostPtr;
    String[] permissions;
    int requestCode;
    String rationaleMsg;
    Runnable grantedCallback;

    public PermissionCallbacks(Fragment fragment, String[] permissions, int requestCode, String rationaleMsg, Runnable callback ){
        hostPtr = new WeakReference<>(fragment);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = callback;
    }

    public PermissionCallbacks(Activity activity, String[] permissions, int requestCode, String rationaleMsg, Runnable callback ){
        hostPtr = new WeakReference<>(activity);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = callback;
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Partial grants are ignored: the runnable fires only when the granted list covers every
        // permission this object was built with.
        if( perms.containsAll(Arrays.asList(permissions)) && grantedCallback != null){
            grantedCallback.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the whole requested list, not only the denied permissions, along with the
        // rationale text.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, rationaleMsg,
            R.string.go_to_settings, 2131296299,
            Arrays.asList(permissions));
    }

    @Override
    public Object getHost() {
        return hostPtr.get();
    }


}
