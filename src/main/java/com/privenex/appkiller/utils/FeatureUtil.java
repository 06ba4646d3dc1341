/*
 * Reports whether the app's MainAccessibilityService is enabled, answering false when the check
 * throws; the exception is logged.
 */
package com.privenex.appkiller.utils;

import com.privenex.appkiller.App;
import com.privenex.appkiller.logic.MainAccessibilityService;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;

public class FeatureUtil {

    public static boolean isAccessibilityServiceEnabled(){
        // Uses the application context from App, so it needs no caller context.
        boolean result = false;
        try{
            result =  AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), MainAccessibilityService.class);

        }catch(Exception e){
            LogHelper.logx(e);
        }
        return result;

    }

}
