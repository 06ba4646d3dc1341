/*
 * Fires a 25 millisecond vibration; any exception, such as a missing vibrator service, is logged
 * rather than thrown.
 */
package com.privenex.appkiller.utils;

import android.content.Context;
import android.os.Vibrator;

import com.privenex.taflib.helpers.LogHelper;

public class FeedbackUtil {


    public static void vibrate(Context context){
        try{
            // add vibration
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(25);
        }catch(Exception e){
            LogHelper.logx( e);
        }
    }
}
