/*
 * Builds the app's ongoing notification and wraps NotificationManager calls that post or cancel
 * notifications. createNotificationBuilder sets a small icon chosen by Android version, minimum
 * priority, the theme color and a tap intent that opens MainActivity. setupListeners then adds two
 * actions that send Server either a deactivate intent or a start-actions intent, with icons picked
 * to contrast with the status bar. Both public build methods produce the same notification and
 * return null if building throws.
 */
package com.privenex.appkiller.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.privenex.appkiller.App;
import com.privenex.appkiller.MainActivity;
import com.privenex.appkiller.R;
import com.privenex.appkiller.utils.NotifyUtil;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {

    /**
     * Id used by the no-argument cancelNotification; updateNotification and
     * cancelNotification(int) take the id from the caller.
     */
    public static final int NOTIFICATION_ID = 10;
    public static String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Base for PendingIntent request codes; the content intent uses base + 2, that is 1002, which
     * differs from the code 0 used by the action intents.
     */
    static int REQUEST_CODE_BASE= 1000;


    /**
     * Returns null instead of throwing, so callers that post the result must handle null.
     */
    public static Notification buildActivationNotification(){
        Notification notification = null;
        try {
            NotificationCompat.Builder builder = createNotificationBuilder();
            notification = builder.build();
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return notification;
    }
    
    public static void cancelAll(){
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Uses the same builder as buildActivationNotification and gives the same output.
     */
    public static Notification buildActionsNotification(){
        Notification notification = null;
        try {
            NotificationCompat.Builder builder = createNotificationBuilder();
            notification = builder.build();
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return notification;
    }

    static private NotificationCompat.Builder createNotificationBuilder(){
        Context context = App.getContext();
        NotificationCompat.Builder builder = null;
        try {
            int smallIcon;
            // Before Lollipop the full-color launcher icon is used; from Lollipop on, small icons
            // are drawn from their alpha channel only, so a monochrome drawable is chosen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                smallIcon = R.mipmap.ic_launcher;
            else
                smallIcon = R.drawable.ic_launcher_monochrome;

            Intent intent = new Intent(App.getContext(), MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward on tap instead of
            // creating another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int requestCode = REQUEST_CODE_BASE + 2;
            // FLAG_UPDATE_CURRENT keeps a single PendingIntent for code 1002 and refreshes its
            // extras each time the builder is rebuilt.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // PRIORITY_MIN keeps the notification low in the shade, and setAutoCancel(false) means
            // a tap does not dismiss it.
            builder = new NotificationCompat.Builder(App.getContext())
                    .setSmallIcon(smallIcon)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
                    .setColor(ContextCompat.getColor(context, R.color.theme_color_primary))
                    .setAutoCancel(false);

            setupListeners(context, builder, Server.class);


        }catch (Exception e){
            // If setupListeners throws, the configured builder is still returned without its
            // actions; a failure before the builder is assigned returns null.
            LogHelper.logx(e);
        }
        return builder;
    }


    /**
     * Picks white icons for a dark status bar and black ones otherwise, then adds the deactivate
     * action first and the clean action second.
     */
    private static void setupListeners(Context context, NotificationCompat.Builder builder,Class serviceClass){

        boolean isDarkTheme =    useDarkThemeNotification(context);
        LogHelper.log("useDarkThemeNotification : " + isDarkTheme);

        int aboutIconId = 0;
        int closeIconId = 0;
        if(isDarkTheme){
            closeIconId = R.drawable.close_w;
            aboutIconId = R.drawable.kill_w;
        }else {
            closeIconId = R.drawable.close_b;
            aboutIconId = R.drawable.kill_b;
        }

        Intent closeIntent = new Intent(context, serviceClass);
        closeIntent.setAction(Server.ACTION_DEACTIVATE);
        // Both action intents use request code 0 but have different actions, so
        // Intent.filterEquals treats them as separate PendingIntents; FLAG_CANCEL_CURRENT replaces
        // any earlier one that matches the same intent.
        PendingIntent pCloseIntent = PendingIntent.getService(context, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent aboutIntent = new Intent(context, Server.class);
        // Extras take no part in filterEquals, so this extra does not affect which PendingIntent
        // matches.
        aboutIntent.putExtra(Server.ARG_FROM_NOTIFICATION, "");
        aboutIntent.setAction(Server.ACTION_START_ACTIONS);
        PendingIntent pAboutIntent = PendingIntent.getService(context, 0, aboutIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String closeText = context.getResources().getString(R.string.deactivate);
        String aboutText = context.getResources().getString(R.string.clean_apps);
        builder.addAction(closeIconId, closeText, pCloseIntent);
        builder.addAction(aboutIconId, aboutText, pAboutIntent);

    }


    public static void cancelNotification(int id){
        NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }
    
    /**
     * Cancels only NOTIFICATION_ID (10); notifications posted under other ids stay visible.
     */
    public static void cancelNotification(){
        NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public static void updateNotification(int id, Notification notification){
        NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id that is already shown replaces that notification in place.
        mNotificationManager.notify(id, notification); 
    }

    /**
     * If reading the status bar color throws, the result falls back to dark before Lollipop and to
     * light from Lollipop on. Otherwise a value of 125 or less counts as dark; for example, 90
     * gives white icons and 200 gives black ones.
     */
    static private boolean useDarkThemeNotification(Context context){

        boolean res = Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP;

        try {
            int value = NotifyUtil.getStatusBarBackgroundLightValue(context);

            // if the status bar's background color is dark
            res = value <= 125;
        }catch (Exception e){
            LogHelper.logx(e);
        }

        return res;

    }


}
