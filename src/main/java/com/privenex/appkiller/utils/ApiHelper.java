/*
 * Answers platform-version questions from Build.VERSION.SDK_INT, counting an M preview build on an
 * earlier SDK level as Marshmallow.
 */
package com.privenex.appkiller.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper {
    public static boolean appsWatcherNeedsAccessibility(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    /**
     * True only on API 23 exactly, unlike the check above, which covers 21 and later.
     */
    public static boolean appsWatcherMayNeedAccessibility(){
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }
    public static boolean isFromLollipop(){ return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;}

    public static boolean isFromMarshmallow(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || isMPreview())
            return true;
        return false;
    }

    /**
     * Reads PREVIEW_SDK_INT by reflection, only on API 22 and up; a missing or unreadable field
     * leaves 0, which means no preview.
     */
    private static boolean isMPreview(){
        int previewSdkInt = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Field previewSdkIntField = Build.VERSION.class.getField("PREVIEW_SDK_INT");
                previewSdkInt = previewSdkIntField.getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
            if (previewSdkInt > 0) {
                return true;
            }
        }
       return false;
    }
}
