/*
 * Home-screen widget provider that sets up two tap targets and keeps itself refreshed with an
 * alarm. Each update builds RemoteViews from the widget layout. The text opens MainActivity, and
 * the action button starts the Server service with its start-actions action; both intents carry
 * the from-widget extra. When the widget is enabled, a repeating wake-up alarm broadcasts an
 * update back to this provider; on disable, it is cancelled. Both paths build that broadcast
 * through getUpdateWidgetPIntent, so the cancel matches the alarm.
 */
package com.privenex.appkiller.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.privenex.appkiller.MainActivity;
import com.privenex.appkiller.R;
import com.privenex.appkiller.logic.Server;

import java.util.Calendar;

public class Widget extends AppWidgetProvider {

    /**
     * Alarm period in milliseconds: 20 * 1000 = 20 seconds between scheduled refreshes.
     */
    public  static long UPDATE_WIDGET_DELAY = 20*1000;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_appkiller);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Server.ARG_FROM_WIDGET, "");
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tvText, pendingIntent);


        Intent intentStart = new Intent(context, Server.class);
        intentStart.putExtra(Server.ARG_FROM_WIDGET, "");
        intentStart.setAction(Server.ACTION_START_ACTIONS);
        PendingIntent pier = PendingIntent.getService(context, 12, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ibAction, pier);
        views.setOnClickPendingIntent(R.id.ibAction, pier);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Every instance of this provider gets the same views and click targets.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Runs when the first instance of the widget is placed, so only one repeating alarm is
     * scheduled for all instances.
     */
    public void onEnabled(Context context) {
        // Start an alarm, so we start getting called
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        // first update 10 seconds from now
        cal.setTimeInMillis(System.currentTimeMillis());
        // First refresh fires 10 seconds from now, then every UPDATE_WIDGET_DELAY; RTC_WAKEUP
        // wakes the device if it is asleep.
        cal.add(Calendar.SECOND, 10);

        // then repeat every UPDATE_WIDGET_DELAY milliseconds
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),UPDATE_WIDGET_DELAY,getUpdateWidgetPIntent(context));

    }

    public void onDisabled(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancellation matches by intent action, component and request code 0, not extras, so a
        // changed id list still cancels the scheduled alarm.
        am.cancel(getUpdateWidgetPIntent(context));
    }


    @Override
    public void onReceive (Context context, Intent intent) {
        super.onReceive(context, intent);
    }


    PendingIntent getUpdateWidgetPIntent(Context context){
        Intent intent = new Intent(context.getApplicationContext(), Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Widget ids are read each time the PendingIntent is built; FLAG_UPDATE_CURRENT writes the
        // current list into the stored intent.
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
