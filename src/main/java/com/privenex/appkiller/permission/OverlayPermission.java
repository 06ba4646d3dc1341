/*
 * Checks and requests the permission to draw over other apps, with a separate path for MIUI
 * devices. From Android M on, it uses the platform overlay setting and its settings screen. From
 * KitKat up to M on MIUI, it reads the permission through a reflective app-op check, and a request
 * opens a MIUI permission editor or the app details screen. Both request paths start the screen
 * for a result with request code 10 on the given fragment, which can re-check with
 * hasOverlayPermissionGranted in onActivityResult.
 */
package com.privenex.appkiller.permission;

import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.privenex.appkiller.App;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


    /**
     * Starts at true because below M the check runs only on MIUI with KitKat or later, and every
     * other older device is reported as granted.
     */
    public static boolean hasOverlayPermissionGranted(){
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = Settings.canDrawOverlays(App.getContext());

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isMIUI()) {
                ret =  OverlayPermission.isMiuiFloatWindowOptionAllowed(App.getContext());
            }
        }
        return ret;
    }

    /**
     * Below KitKat, or on a pre-M device that is not MIUI, no screen is opened and the fragment
     * gets no result.
     */
    public static void requestOverlayPermission(Fragment fragment){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            fragment.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + App.getContext().getPackageName())), 10);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&  isMIUI()) {
                fragment.startActivityForResult(toFloatWindowPermission(App.getContext(), App.getContext().getPackageName()), 10);
            }

        }

    }



    /**
     * Any one of the three MIUI keys being present counts as MIUI; if the properties cannot be
     * read, the device is treated as not MIUI.
     */
    public static boolean isMIUI(){
        try {
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }

    }

    public static boolean isMIUIV5(){
        return OverlayPermission.getVersionName().equals(MIUI_V5);
    }

    public static boolean isMIUIV6(){
        return OverlayPermission.getVersionName().equals(MIUI_V6);
    }

    /**
     * Returns the MIUI version name, compared against V5 and V6 by the checks above, or an empty
     * string when the properties cannot be loaded.
     */
    public static String getVersionName(){
        try {
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_NAME);
        } catch (final IOException e) {
            return "";
        }

    }

    /**
     * checkOp is found by reflection with the signature (int, int, String), and any failure during
     * lookup or invocation leaves the result false. Modes other than MODE_ALLOWED also count as
     * not allowed.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context ctx) {

        boolean isAllowed = false;
        final AppOpsManager aom = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
        final Class aomClazz = aom.getClass();
        final Class[] argsClass = new Class[3];
        argsClass[0] = Integer.TYPE;
        argsClass[1] = Integer.TYPE;
        argsClass[2] = String.class;
        try {
            final Method checkMethod = aomClazz.getMethod("checkOp", argsClass);
            if (checkMethod != null) {
                final Object[] requestArgs = new Object[3];
                // 24 is the system-alert-window app op
                requestArgs[0] = 24;
                requestArgs[1] = Binder.getCallingUid();
                requestArgs[2] = ctx.getPackageName();
                final int mode = ((Integer) checkMethod.invoke(aom, requestArgs)).intValue();
                isAllowed = mode == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
        }

        return isAllowed;
    }


    /**
     * On V5 the editor lives in the settings app and takes the app's uid, which needs a package
     * lookup. On other versions the security center package must be installed, and the editor
     * takes the package name. Either failed lookup returns null instead of an intent.
     */
    public static Intent toPermissionManager(Context ctx, String packageName) {

        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if ("V5".equals(OverlayPermission.getVersionName())) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
        } else {
            try {
                ctx.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        }
        return intent;
    }

    /**
     * Starts from the standard app details screen and swaps in the MIUI editor only when the
     * version is not V5 and the editor intent could be built, so V5 devices and devices without
     * the security center get app details.
     */
    public static Intent toFloatWindowPermission(Context ctx, String packageName) {

        String scheme = "package:" +packageName;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(scheme));
        intent.addCategory("android.intent.category.DEFAULT");
        if (!isMIUIV5()) {
            Intent permissionManagerIntent = OverlayPermission.toPermissionManager(ctx, packageName);

            if (permissionManagerIntent != null) {
                intent = permissionManagerIntent;
            }
        }

        return intent;
    }

}
