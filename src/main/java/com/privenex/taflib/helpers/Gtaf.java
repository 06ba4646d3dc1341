/*
 * Keeps the application context in a weak reference after init, hands out manager singletons and
 * reads screen sizes through DisplayHelper. getContext, and isDebug unless debug is forced,
 * dereference that reference, so init needs a non-null context first. The beta flag depends on the
 * debug state.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

import com.privenex.taflib.managers.OrientationManager;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;

public class Gtaf {
    private static String TAG = Gtaf.class.getSimpleName();

    private static WeakReference sContextPtr;

    /**
     * A null context leaves any earlier stored reference unchanged.
     */
    public static void init(Context context){
        if(context != null){
            // Storing the application context rather than the caller's context avoids holding an
            // Activity; get() can still return null once it is collected.
            sContextPtr = new WeakReference(context.getApplicationContext());
        }


    }

    public static RunningAppsManager getRunningAppsManager(){
        return RunningAppsManager.getInstance();
    }

    public static OrientationManager getOrientationManager(){
        return OrientationManager.i();
    }


    public static Context getContext(){
        return (Context) sContextPtr.get();
    }

    public static int getScreenHeight(Context context){
        return DisplayHelper.getScreenSize(context).height;
    }

    public static int getScreenWidth(Context context){
        return DisplayHelper.getScreenSize(context).width;
    }

    public static int getScreenRawHeight(Context context){
        return DisplayHelper.getScreenRawSize(context).height;
    }

    public static int getScreenRawWidth(Context context){
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static int getScreenNativeHeight(Context context){
        return DisplayHelper.getScreenNativeSize(context).height;
    }

    public static int getScreenNativeWidth(Context context){
        return DisplayHelper.getScreenNativeSize(context).width;
    }


    public static int getScreenDiameter(Context context){
        Size size = DisplayHelper.getScreenRawSize(context);

        // Takes the smaller raw dimension, so a 1080x1920 raw size gives 1080.
        int diameter = Math.min(size.width, size.height);
        return diameter;
    }

    private static boolean sForceDebug=false;
    /**
     * Forcing true makes isDebug return true without consulting AppHelper or the stored context.
     */
    public static void forceDebug(boolean pForce){
        sForceDebug=pForce;
    }
    public static boolean isDebug(){
        return sForceDebug || AppHelper.isDebug((Context)sContextPtr.get());
    }


    private static boolean mIsBeta = false;
    public static void setBeta(boolean pState){
        mIsBeta = pState;
    }
    // The beta flag only takes effect in debug mode.
    public static boolean isBeta(){
        return isDebug() && mIsBeta;
    }

}
