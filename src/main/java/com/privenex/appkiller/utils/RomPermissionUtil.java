/*
 * Detects vendor builds (Flyme, the listed HongMi model codes, Xiaomi and MIUI) and reads whether
 * the app's floating-window permission is enabled on them. needsOverlayPermissionDialog combines
 * the Flyme, HongMi and Xiaomi checks and turns any exception into false. The floating-window
 * check branches on the MIUI version name. For version names containing 6 it asks AppOpsManager
 * through reflection; otherwise it reads bits from the app's ApplicationInfo flags.
 * BuildProperties supplies the system property lookups for the MIUI checks.
 */
package com.privenex.appkiller.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.privenex.appkiller.permission.BuildProperties;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RomPermissionUtil {
    private static final String TAG = "MIUIPermissionUtil";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    /**
     * Each entry is matched as a substring of the lowercased Build.MODEL, so entries must be
     * lowercase to match.
     */
    private static final String[] hms = new String[]{"hm", "2012022", "2012023", "2013022", "2013023", "2013028", "2014011", "2014017"};


    public static boolean needsOverlayPermissionDialog() {
        boolean result = false;
        try {


            // The checks short-circuit in this order; an exception from any of them leaves result
            // false.
            if (isFlyme() || isHongMi() || isXiaomi()) {
                result = true;
            }


        }catch (Exception e){
            LogHelper.logx(e);
        }

       return result;
    }

    public static boolean isMIUI(){
        try {
            BuildProperties prop = BuildProperties.newInstance();

            LogHelper.log("KEY_MIUI_VERSION_CODE "+prop.getProperty(KEY_MIUI_VERSION_CODE, null));
            LogHelper.log("KEY_MIUI_VERSION_NAME "+prop.getProperty(KEY_MIUI_VERSION_NAME, null));
            LogHelper.log("KEY_MIUI_INTERNAL_STORAGE "+prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null));

            // Any one of the three properties being present is enough; a key counts as present
            // when the lookup with a null default gives a non-null value.
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }
    /**
     * Unlike the other checks here, exceptions from the package lookup or the reflective call are
     * passed on to the caller.
     */
    public static boolean isMiuiFloatWindowEnablePreV7(Context context) throws PackageManager.NameNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (isMIUI6()){
            return isMiuiFloatWindowEnable4V6(context);
        }else{
            return isMiuiFloatWindowEnablePreV6(context);
        }
    };

    public static boolean isHongMi(){
        for (String hm : hms){
            if (Build.MODEL.toLowerCase().contains(hm)){
                return true;
            }
        }
        return false;
    }

    public static boolean isFlyme() {
        try {
            // getMethod throws instead of returning null when the method is missing, so the mere
            // existence of hasSmartBar on Build is the signal.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }
    public static boolean isMIUI6() {
        try{
            BuildProperties prop = BuildProperties.newInstance();
            String miuiVersion = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            if (miuiVersion != null) {
                // Matches any version name containing the character 6, such as "V6".
                return miuiVersion.contains("6");
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return false;

    }

    public static boolean isXiaomi() {
        String manufacturer = android.os.Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = " + manufacturer);
        // The comparison is exact and case-sensitive, so only the manufacturer string "Xiaomi"
        // passes.
        return manufacturer.equals("Xiaomi");
    }


    public static boolean isMiuiFloatWindowEnable4V6(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Passes op code 24 through to the reflective AppOpsManager check.
        return checkOp(context,24);
    };

    public static boolean isMiuiFloatWindowEnablePreV6(Context context) throws PackageManager.NameNotFoundException {
        boolean enabled = true;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        PackageInfo pkgInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);

        //Check the Overlay
        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        // Exactly API 19 tests one flag bit, and every other level tests a different one.
        if (currentapiVersion == Build.VERSION_CODES.KITKAT) {
            //hidden flag.
            enabled = (appInfo.flags & 0x2000000) != 0;
        } else {
            enabled = (appInfo.flags & 0x8000000) != 0;
        }

        LogHelper.log("isFloatingWindowAllowed enabled "+enabled);

        return  enabled;
    };


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOp(Context context, int op) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // AppOpsManager.checkOp is hidden, so it is called through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = AppOpsManager.class;
            // The hidden method takes an op code, a uid and a package name, and returns a mode
            // int.
            Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a Binder transaction, getCallingUid returns this process's own uid.
            int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

            // Only MODE_ALLOWED counts; every other mode gives false.
            return AppOpsManager.MODE_ALLOWED == property;


        } else {
            // Below KitKat nothing is queried, so the method falls through to false.
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }

    public static void showPermissionPage(Context context, String packageName) {
        IntentHelper.showAppDetails(context, packageName);
    }
}
