/*
 * Checks whether a given accessibility service class is enabled, and sends the user to the system
 * accessibility settings with a toast naming this app. The open methods launch settings first,
 * then show the slow toast whose text is built from a string resource and the app label.
 */
package com.privenex.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.privenex.taflib.R;

import java.util.List;

public class AccessibilityHelper {
    public static String TAG =AccessibilityHelper.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // FEEDBACK_ALL_MASK lists enabled services of every feedback type, so the feedback
            // kind does not affect the check.
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

            for (AccessibilityServiceInfo enabledService : enabledServices) {
                ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
                if (accessibilityService.getName().equals(enabledServiceInfo.name))
                    return true;
            }
        }catch (Exception ex){
            LogHelper.logx(ex);
        }
        return false;
    }

    public static void openAccessibilitySettingsForEnable(Context context){
        IntentHelper.openAccessibilitySettings(context);
        alertEnableHere(context);
    }

    public static void openAccessibilitySettingsForDisable(Context context){
        IntentHelper.openAccessibilitySettings(context);
        alertDisableHere(context);
    }

    public static  void alertEnableHere(Context context){
        String appName = PackageHelper.getAppLabel(context);
        // The app label is passed as the format argument of the resource string.
        String msg = ResHelper.getResString(context,R.string.taf_accessibility_enableServiceHere,appName);
        MsgHelper.toastSlow(context,msg);
    }

    public static  void alertDisableHere(Context context){
        String appName = PackageHelper.getAppLabel(context);
        String msg = ResHelper.getResString(context,R.string.taf_accessibility_disableServiceHere,appName);
        MsgHelper.toastSlow(context,msg);
    }


}
