/*
 * Exercises the entry points that reach Server without the main screen. deliverToServer is the
 * shared path: it takes the next intent the app sent, builds a Server controller on first use and
 * reuses it afterwards, and passes each intent with a rising start id. It then idles the server's
 * mAsyncHandler looper so the work for that intent finishes before the method returns.
 * Notification actions are fired as PendingIntents through sent, and the intents they saved are
 * read back. Broadcasts are followed by idling the main looper, and tests that wait on background
 * threads poll for up to about 5 seconds.
 */
package com.privenex.appkiller.logic;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.privenex.appkiller.App;
import com.privenex.appkiller.AppTestCase;
import com.privenex.appkiller.MainActivity;
import com.privenex.appkiller.Phone;
import com.privenex.appkiller.R;
import com.privenex.appkiller.widget.Widget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways in that do not pass through the main screen: the notification, the widget, the boot
 * and update broadcasts, CancelService; each started as the system starts it.
 */
public class EntryPointsTest extends AppTestCase {
    Application mApp;
    /**
     * Null until the first deliverToServer; after that, every delivery in the test goes to this
     * same Server instance.
     */
    ServiceController<Server> mServer;
    /**
     * The last start id passed to the server; the first delivery uses 1.
     */
    int mStartId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Hands the next intent that the app sent to Server over to it, and lets it act. */
    Intent deliverToServer() {
        // Consumes the intent, so each call hands over the next one the app sent; if none is
        // queued, the intent is null.
        Intent intent = shadowOf(mApp).getNextStartedService();
        if (mServer == null)
            mServer = Robolectric.buildService(Server.class, intent).create();
        mServer.withIntent(intent).startCommand(0, ++mStartId);
        // Runs the work the server queued on mAsyncHandler for this intent, so the test sees its
        // results synchronously.
        shadowOf(mServer.get().mAsyncHandler.getLooper()).idle();
        return intent;
    }

    Notification activatedNotification() {
        ServerManager.activate();
        deliverToServer();
        // The last foreground notification of the server, or null if activating did not bring the
        // server to the foreground.
        return shadowOf(mServer.get()).getLastForegroundNotification();
    }

    List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    Intent sent(PendingIntent pendingIntent) throws Exception {
        // send() only queues delivery; idling the main looper runs it before the saved intent is
        // read back.
        pendingIntent.send();
        shadowOf(mApp.getMainLooper()).idle();
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void activatedServerShowsItsNotificationAndRebuildsItForANewLanguage() throws Exception {
        Notification notification = activatedNotification();

        assertEquals("App Closer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_launcher_monochrome, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The actions come in a fixed order, deactivate at index 0 and clean at index 1; the other
        // tests fire them by those indexes.
        assertEquals("[Deactivate, Clean apps]", titles(notification).toString());
        // Robolectric's status bar item background is transparent, read as dark: white icons.
        assertEquals(R.drawable.close_w, notification.actions[0].getIcon().getResId());
        assertEquals(R.drawable.kill_w, notification.actions[1].getIcon().getResId());

        App.settings().setLanguage("es");
        // A language change alone rebuilds the foreground notification, with no new intent
        // delivered to the server.
        assertEquals("[Desactivar, Limpiar aplicaciones]", titles(shadowOf(mServer.get()).getLastForegroundNotification()).toString());

        mServer.destroy();
        App.settings().setLanguage("en");
        // After destroy, a language change leaves no foreground notification on the service;
        // setting "en" back restores the default language.
        assertNull(shadowOf(mServer.get()).getLastForegroundNotification());
    }

    @Test
    public void deactivateClearsBothSettingsAndUnloadsTheServer() throws Exception {
        Notification notification = activatedNotification();
        assertTrue(App.settings().getServerActivated());

        // Firing Deactivate sends ACTION_DEACTIVATE to Server, which deliverToServer hands over
        // next.
        sent(notification.actions[0].actionIntent);
        assertEquals(Server.ACTION_DEACTIVATE, deliverToServer().getAction());

        assertFalse(App.settings().getServerActivated());
        assertFalse(App.settings().getShowNotification());
        assertTrue(shadowOf(mServer.get()).isForegroundStopped());
        assertTrue(shadowOf(mServer.get()).isStoppedBySelf());
    }

    @Test
    public void cleanFromTheNotificationWithoutPermissionsOpensTheirCheck() throws Exception {
        // No permissions are granted, so the clean action cannot run: it closes the system dialogs
        // first, opens MainActivity's permission check, and the server stops itself.
        Notification notification = activatedNotification();

        sent(notification.actions[1].actionIntent);
        assertEquals(Server.ACTION_START_ACTIONS, deliverToServer().getAction());

        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        Intent check = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CHECK_PERMISSIONS, check.getAction());
        assertTrue(shadowOf(mServer.get()).isStoppedBySelf());
    }

    @Test
    public void cleanFromTheNotificationWithPermissionsRunsWithoutShowingTheApp() throws Exception {
        Phone.grantPermissions(true, true);
        Notification notification = activatedNotification();

        sent(notification.actions[1].actionIntent);
        deliverToServer();

        // The clean finishes on another thread, so the test polls 500 times at 10 ms;
        // peekNextStartedService does not consume the intent it finds.
        for (int i = 0; i < 500 && shadowOf(mApp).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(Server.ACTION_STOP_ACTIONS, shadowOf(mApp).getNextStartedService().getAction());
        assertEquals(mApp.getString(R.string.app_killed), ShadowToast.getTextOfLatestToast());
        // Apart from Settings, no app is installed, so the clean ends with the app_killed toast
        // and starts no activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void widgetOpensTheAppAndStartsAClean() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(mApp);
        // Clicks on the widget view fire the intents the Widget provider set for each view: the
        // text opens MainActivity, the button starts a clean.
        int id = shadowOf(widgets).createWidget(Widget.class, R.layout.widget_appkiller);
        View widget = shadowOf(widgets).getViewFor(id);

        widget.findViewById(R.id.tvText).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        widget.findViewById(R.id.ibAction).performClick();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(Server.ACTION_START_ACTIONS, start.getAction());
        // The ARG_FROM_WIDGET extra marks a clean that was started from the widget.
        assertTrue(start.hasExtra(Server.ARG_FROM_WIDGET));
    }

    @Test
    public void widgetUpdateAlarmIsSetWhenEnabledAndCancelledWhenDisabled() {
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Application.ALARM_SERVICE);
        Widget widget = new Widget();

        // onReceive is called directly with the enabled and disabled broadcasts: enabling
        // schedules a repeating alarm every UPDATE_WIDGET_DELAY, and disabling leaves no alarm at
        // all.
        widget.onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(Widget.UPDATE_WIDGET_DELAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        widget.onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootRecoversAnActivatedServer() {
        Phone.grantPermissions(true, true);
        // The activated flag is set before boot, so the boot broadcast sends ACTION_RECOVER, which
        // brings the server back to the foreground with notification id 10.
        App.settings().setServerActivated(true);

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(mApp.getMainLooper()).idle();
        assertEquals(Server.ACTION_RECOVER, deliverToServer().getAction());

        assertEquals(10, shadowOf(mServer.get()).getLastForegroundNotificationId());
    }

    @Test
    public void bootAndUpdateLeaveAServerThatWasNotActivated() {
        Phone.grantPermissions(true, true);

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        mApp.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(mApp.getMainLooper()).idle();
        // With the server never activated, neither the boot nor the update broadcast starts any
        // service.
        assertNull(shadowOf(mApp).getNextStartedService());

        // a recover that reaches the server anyway does not bring it to the foreground
        mApp.startService(new Intent(mApp, Server.class).setAction(Server.ACTION_RECOVER));
        deliverToServer();
        assertNull(shadowOf(mServer.get()).getLastForegroundNotification());
    }

    @Test
    public void updateRecoversAnActivatedServer() {
        Phone.grantPermissions(true, true);
        App.settings().setServerActivated(true);

        mApp.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(mApp.getMainLooper()).idle();
        // Only the intent sent by the update broadcast is checked; it is not delivered to a
        // server.
        assertEquals(Server.ACTION_RECOVER, shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void cancelServiceStopsTheCleanAndBringsTheAppForward() throws Exception {
        // CancelService is started directly; its work runs on another thread, so the test polls
        // until it has started an activity, then checks the stop intent it sent to Server.
        Robolectric.buildService(CancelService.class, new Intent(mApp, CancelService.class)).create().startCommand(0, 1);

        for (int i = 0; i < 500 && shadowOf(mApp).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Server.ACTION_STOP_ACTIONS, shadowOf(mApp).getNextStartedService().getAction());
    }
}
