/*
 * Checks and requests permission to draw over other apps across Android versions. From Marshmallow
 * on it uses Settings.canDrawOverlays and ACTION_MANAGE_OVERLAY_PERMISSION. From KitKat up to
 * Marshmallow it handles MIUI devices, found through build properties, by checking an app-op
 * through reflection and opening MIUI's own permission editor. In every other case the permission
 * counts as granted. Requests launch an activity for result with request code 10, and if launching
 * fails the request opens the app details screen instead.
 */
package com.privenex.appkiller.logic;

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
import com.privenex.appkiller.permission.BuildProperties;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {


    /**
     * MIUI build property keys; isMIUI treats any one of them being set as enough.
     */
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * Compared with the ro.miui.ui.version.name property to choose which permission screen to
     * open.
     */
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    /**
     * Starts as true, so devices below KitKat, non-MIUI devices below M, and any exception all
     * report the permission as granted.
     */
    public static boolean hasOverlayPermissionGranted(){
        boolean ret = true;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = Settings.canDrawOverlays(App.getContext());
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isMIUI()) {
                ret =   isMiuiFloatWindowOptionAllowed(App.getContext());
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return  ret;
    }

    /**
     * The fragment's onActivityResult gets request code 10; below KitKat, or on non-MIUI devices
     * below M, nothing is launched.
     */
    public static void requestOverlayPermission(final Fragment fragment){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.startActivityForResult( new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + App.getContext().getPackageName())), 10);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isMIUI()){
                // toFloatWindowPermission does not return null: it falls back to the app details
                // intent when no MIUI editor is found.
                fragment.startActivityForResult( toFloatWindowPermission(App.getContext(), App.getContext().getPackageName()), 10);
            }
        }catch (Exception e){
            // Reached when launching fails, for example with ActivityNotFoundException when no
            // activity handles the intent.
            LogHelper.logx(e);
            // show the App details screen
            IntentHelper.showAppDetails(App.getContext(), App.getContext().getPackageName());

        }

    }

    /**
     * True when any of the three MIUI properties is set; false when all are absent or reading the
     * properties throws IOException.
     */
    public static boolean isMIUI(){
        boolean ret = false;
        try {
            final BuildProperties prop = BuildProperties.newInstance();

            if( prop.getProperty(KEY_MIUI_VERSION_CODE, null) == null
                    && prop.getProperty(KEY_MIUI_VERSION_NAME, null) == null
                    && prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null){
                ret = false;
            }else {
                ret = true;
            }

        } catch (final IOException e) {
            ret = false;
        }
        return ret;
    }


    /**
     * Exact, case-sensitive match of the version name against V6 or V5.
     */
    public static boolean isMIUIV6() {
        return getVersionName().equals(MIUI_V6);
    }
    public static boolean isMIUIV5() {
        return getVersionName().equals(MIUI_V5);
    }

    /**
     * Returns the initial empty string if reading the properties throws IOException; otherwise
     * whatever BuildProperties reports for the version name key.
     */
    public static String getVersionName() {
        String value ="";
        try {
            BuildProperties props = BuildProperties.newInstance();
            value=   props.getProperty("ro.miui.ui.version.name");

        } catch (IOException e) {
        }
        return value;
    }



    /**
     * Looks up AppOpsManager.checkOp(int, int, String) by reflection and returns true only when it
     * returns MODE_ALLOWED; a failed lookup, a failed call or a bad result type all give false.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context context) {
        boolean ret = false;
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService("appops");
        Method m  = null;

        Class cl = mAppOps.getClass();
        Class[] argsClass = new Class[3];
        argsClass[0] = int.class;
        argsClass[1] = int.class;
        argsClass[2] = String.class;

        try {
            m = cl.getMethod("checkOp", argsClass);
            if(m!=null ) {
                Object[] requestArgs = new Object[3];
                requestArgs[0] = 24;
                // Outside an incoming binder call, getCallingUid returns this process's own uid,
                // so the check applies to this app.
                requestArgs[1] = Binder.getCallingUid();
                requestArgs[2] = context.getPackageName();

                int mode = (Integer) m.invoke(mAppOps, requestArgs);
                ret = (AppOpsManager.MODE_ALLOWED == mode);
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Builds the MIUI app permission editor intent: on V5, the Settings-hosted editor keyed by the
     * app's uid; otherwise, the Security Center editor keyed by package name. Returns null if the
     * named package, or Security Center, is not installed.
     */
    public static Intent toPermissionManager(Context context, String packageName) {
        PackageInfo pkgInfo = null;
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

        String currentVersion = getVersionName();
        if (MIUI_V5.equals(currentVersion)) {
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pkgInfo.applicationInfo.uid);
        } else {
            try {
                // Only checks that Security Center is installed; the PackageInfo is discarded, and
                // NameNotFoundException leads to null.
                context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        }
        return intent;
    }

    /**
     * Starts from the standard app details screen and, except on MIUI V5, swaps in the MIUI
     * permission editor when one is available, so V5 devices always get app details.
     */
    public static Intent toFloatWindowPermission(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(!isMIUIV5()) {
            Intent permissionManagerIntent = toPermissionManager(context, packageName);
            if (permissionManagerIntent != null) {
                intent = permissionManagerIntent;
            }
        }

        return intent;
    }

}
