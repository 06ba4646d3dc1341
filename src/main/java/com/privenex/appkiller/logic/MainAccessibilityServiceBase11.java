/*
 * Accessibility service that stores its connected instance in a static field, so other code can
 * run global actions (home, back, power dialog) and switch UI tasking on or off. On connect it
 * stores itself and calls ServerManager.recover; unbinding or destruction clears the field, after
 * which the static helpers do nothing or just log. Turning UI tasking on rewrites the service info
 * to receive window-state-changed events and report view IDs, and forwards those events to
 * UiTaskManager. Turning it off resets event types and flags to zero.
 */
package com.privenex.appkiller.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

public class MainAccessibilityServiceBase11 extends AccessibilityService
{

    public static String TAG = MainAccessibilityServiceBase11.class.getSimpleName();
    private Context mContext;
    AccessibilityNodeInfo mSource;
    /**
     * Decides whether window-state events go to UiTaskManager; it is changed only by the static
     * enable/disable methods, which also push new service info.
     */
    boolean mEnableUiTasking = false;

    /**
     * Set in onServiceConnected and cleared by release; null whenever no service is connected, so
     * callers of i() must check for null.
     */
    private static MainAccessibilityServiceBase11 sInstance = null;

    public static MainAccessibilityServiceBase11 i()
    {
        return sInstance;
    }

    /**
     * Runs before the system connects the service, so sInstance is still unset here and the static
     * helpers do not reach this object yet.
     */
    @Override
    public void onCreate()
    {
        LogHelper.log(TAG, "onCreate");
        mContext = getApplicationContext();
    }

    private void init(){

    }

    /**
     * Synchronized on the class, like the other static helpers, so enable, disable and global
     * actions do not interleave; with no connected service it only logs.
     */
    public synchronized static void enableUiTasking(){
        if(sInstance!=null) {
            sInstance.mEnableUiTasking = true;
            sInstance.updateServiceInfo();
        }else {
            LogHelper.log(TAG, "null instance");
        }
    }

    /**
     * The flag is cleared before updateServiceInfo, so the info it pushes has zero event types and
     * zero flags, and window-state events stop arriving.
     */
    public synchronized static void disableUiTasking(){
        if(sInstance!=null) {
            sInstance.mEnableUiTasking = false;
            sInstance.updateServiceInfo();
        }else {
            LogHelper.log(TAG, "null instance");
        }
    }

    /**
     * Does nothing while no service is connected.
     */
    public synchronized static void openPowerMenu(){
        if(sInstance!=null){
            sInstance.openPowerMenuImpl();
        }
    }

    /**
     * Does nothing when disconnected; the boolean returned by performGlobalAction is discarded, so
     * callers cannot tell whether the action ran.
     */
    public synchronized static void performHomeAction(){
        if(sInstance!=null){
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    public synchronized static void performBackAction(){
        if(sInstance!=null){
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK );
        }
    }

    /**
     * GLOBAL_ACTION_POWER_DIALOG exists only from API 21, so older devices get no action and no
     * error.
     */
    private void openPowerMenuImpl(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG );
        }
    }

    @Override
    public void onServiceConnected()
    {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // The instance is published here and not in onCreate, so static helpers act only after the
        // system has bound the service and global actions can run.
        sInstance = this;
        init();
        // Calls ServerManager.recover each time the service connects; OnBootReceiver makes the
        // same call after boot.
        ServerManager.recover();

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        LogHelper.log(TAG, "onAccessibilityEvent " + getEventType(event));

        if(event==null)
            return;

        // Exceptions from UiTaskManager are caught and logged, so a failing task does not end
        // event handling for the service.
        try {
            final int eventType = event.getEventType();

            LogHelper.log(TAG, "event.getClassName " + event.getClassName() );
            // Only TYPE_WINDOW_STATE_CHANGED is acted on, and only while mEnableUiTasking is true;
            // any other delivered type is just logged.
            switch (eventType) {
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                    if(mEnableUiTasking) {
                        UiTaskManager.i().onAccessibilityEvent(event);
                    }
                    break;
            }

        }catch (Exception e){
            LogHelper.logx(e);
        }

    }

    @Override
    public void onInterrupt()
    {
        LogHelper.log(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Clears the static reference before unbinding, so static helpers stop reaching a service
        // that is going away.
        LogHelper.log(TAG, "onUnbind");
        release();

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // Skips release when onUnbind has already cleared the reference.
        if(sInstance!=null) {
            release();
        }
    }


    /**
     * Reads the current service info, resets event types and flags to zero, then adds the
     * window-state-changed type and FLAG_REPORT_VIEW_IDS only while UI tasking is on;
     * setServiceInfo applies the result to the running service.
     */
    private void updateServiceInfo(){
        LogHelper.log(TAG, "updateServiceInfo() ");
        AccessibilityServiceInfo info = getServiceInfo();
        info.eventTypes = 0;
        info.flags = 0;
        if (info != null  ) {
            if(mEnableUiTasking) {
                info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            }

        }

        setServiceInfo(info);

    }


    /**
     * Debugging mechanisms for listing all the events
     */
    private String getEventType(AccessibilityEvent event) {
        String eventType="";
        // Maps each listed event type constant to its name; a type not listed falls to default and
        // is logged as its decimal number.
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                eventType = "TYPE_VIEW_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                eventType = "TYPE_VIEW_LONG_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                eventType = "TYPE_VIEW_SELECTED";
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                eventType = "TYPE_VIEW_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                eventType = "TYPE_WINDOW_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                eventType = "TYPE_NOTIFICATION_STATE_CHANGED";
                break;
                case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                    eventType = "TYPE_VIEW_HOVER_ENTER";
                    break;
                case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                    eventType = "TYPE_VIEW_HOVER_EXIT";
                    break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                eventType = "TYPE_WINDOW_CONTENT_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                eventType = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                eventType = "TYPE_VIEW_SCROLLED";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                eventType = "TYPE_TOUCH_INTERACTION_START";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                eventType = "TYPE_TOUCH_INTERACTION_END";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                eventType = "TYPE_GESTURE_DETECTION_START";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                eventType = "TYPE_GESTURE_DETECTION_END";
                break;
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                eventType = "TYPE_VIEW_CONTEXT_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                eventType = "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                eventType = "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                eventType = "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
                break;
            default:
                // String concatenation turns the int type into its decimal digits.
                eventType=eventType + event.getEventType();
                break;
        }

        return eventType;
    }

    /**
     * After this, i() returns null and every static helper takes its null branch.
     */
    private void release(){
        sInstance = null;
    }


}
