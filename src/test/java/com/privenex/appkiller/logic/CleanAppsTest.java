/*
 * Runs a whole clean end to end. The main screen's start path sends an intent to Server, and the
 * server's tasks then open each app's info screen in Settings. The test plays the Settings app: it
 * shows screens to the connected MainAccessibilityService through SettingsApp and records every
 * button the service clicks. The clean runs on other threads, so the await helpers poll the shadow
 * application every 10 ms, up to 1000 times (about 10 seconds), and fail if nothing arrives. The
 * tests check which apps were opened, the clicks, the persistent and custom lists, the progress
 * overlay and the final start of MainActivity.
 */
package com.privenex.appkiller.logic;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.privenex.appkiller.AppTestCase;
import com.privenex.appkiller.MainActivity;
import com.privenex.appkiller.Phone;
import com.privenex.appkiller.R;
import com.privenex.appkiller.App;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.PersistentAppDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two SettingsApp shadows apply to every test in this class.
 */
@Config(shadows = {SettingsApp.ShadowSearchableNode.class, SettingsApp.ShadowConnectedService.class})
public class CleanAppsTest extends AppTestCase {
    Application mApp;
    MainAccessibilityService mService;
    // A fresh SettingsApp for each test; its clicks list holds each clicked button id, in click
    // order.
    SettingsApp mSettings = new SettingsApp();

    @Before
    public void setUpPhone() {
        mApp = RuntimeEnvironment.getApplication();
        Phone.grantPermissions(true, true);
        // Settings is installed as a system app; every clean below ends by opening and
        // force-stopping Settings itself.
        Phone.install("com.android.settings", Phone.SYSTEM);
        mService = Robolectric.buildService(MainAccessibilityService.class).create().get();
        // Called directly, so the service is connected before any screen is shown to it.
        mService.onServiceConnected();
    }

    /** Starts a clean as the main screen does, and hands the intent to the server. */
    void startClean() {
        // startActions only queues a service intent on the shadow application; the test takes that
        // intent and delivers it to a real Server with start id 1.
        ServerManager.startActions();
        Intent start = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(Server.class, start).create().startCommand(0, 1);
    }

    /** Waits until a task opens an app's info screen in Settings; returns the app. */
    String awaitAppInfo() throws InterruptedException {
        // Intents for any other action are consumed and dropped. For the data
        // "package:com.example.mail" the scheme-specific part is "com.example.mail".
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            if (intent != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()))
                return intent.getData().getSchemeSpecificPart();
            Thread.sleep(10);
        }
        fail("no app info screen opened");
        // Never reached after fail, but the method must return a value to compile.
        return null;
    }

    void awaitClicks(int count) throws InterruptedException {
        // Waits until the count is reached, then asserts equality, so an extra click fails the
        // test just as a missing one does.
        for (int i = 0; i < 1000 && mSettings.clicks.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, mSettings.clicks.size());
    }

    /** The Settings app as it force-stops an app: its info screen, then the dialog. */
    void forceStop(String app) throws InterruptedException {
        // Counts from the clicks made so far, so each forceStop expects exactly two more: the
        // force stop button, then OK in the dialog.
        int clicks = mSettings.clicks.size();
        SettingsApp.show(mService, SettingsApp.APP_INFO, mSettings.screen(
                mSettings.button("com.android.settings:id/force_stop_button", "Force stop", true)));
        awaitClicks(clicks + 1);
        SettingsApp.show(mService, SettingsApp.DIALOG, mSettings.screen(
                mSettings.button("android:id/button1", "OK", true)));
        awaitClicks(clicks + 2);
        // Marks the app stopped after the dialog, as Settings would, so the clean sees it as
        // closed.
        Phone.install(app, Phone.USER | Phone.STOPPED);
    }

    View overlay() {
        // The overlay is whichever window view contains R.id.progress; null means no overlay is
        // showing.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.id.progress) != null)
                return view;
        }
        return null;
    }

    void awaitOverlayGone() throws InterruptedException {
        for (int i = 0; i < 1000 && overlay() != null; i++) {
            Thread.sleep(10);
        }
        assertNull(overlay());
    }

    Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Lets the overlay's delayed close run, and waits for the action's end. */
    Intent awaitEnd() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Each round moves the main looper's clock forward 100 ms, so the overlay's delayed
            // close can run; service intents other than ACTION_STOP_ACTIONS are consumed and
            // dropped.
            shadowOf(mApp.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(mApp).getNextStartedService();
            if (intent != null && Server.ACTION_STOP_ACTIONS.equals(intent.getAction()))
                return intent;
            Thread.sleep(10);
        }
        fail("the action did not end");
        return null;
    }

    @Test
    public void cleanForceStopsEachAppThenSettingsAndShowsTheResult() throws Exception {
        // Two user apps plus Settings make three force stops of two clicks each, hence the 6
        // clicks checked below.
        Phone.install("com.example.mail", Phone.USER);
        Phone.install("com.example.chat", Phone.USER);
        startClean();

        String first = awaitAppInfo();
        View overlay = overlay();
        assertNotNull(overlay);
        forceStop(first);
        String second = awaitAppInfo();
        forceStop(second);
        assertEquals("com.android.settings", awaitAppInfo());
        forceStop("com.android.settings");

        // Compared as sets, because this test does not fix which app is opened first.
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.mail")),
                new HashSet<>(Arrays.asList(first, second)));
        assertEquals(6, mSettings.clicks.size());
        awaitEnd();
        // Reads the TextView's private mText field to see the final progress text.
        assertEquals("100%", field(overlay.findViewById(R.id.progress), "mText"));
        awaitOverlayGone();
        // Every app had a working force stop button, so none was recorded as persistent.
        assertEquals(0, PersistentAppDB.getCount());
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appWithoutForceStopButtonIsRecordedAsPersistent() throws Exception {
        // With close-all off, only the apps in the custom list are cleaned.
        App.settings().setCloseAll(false);
        Phone.install("com.example.mail", Phone.USER);
        CustomAppDB.add(new AppEntity("com.example.mail"));
        startClean();

        assertEquals("com.example.mail", awaitAppInfo());
        // The screen offers only an Open button, so nothing is clicked for the app, and the clean
        // moves on to Settings; the clicks list then holds only Settings' two.
        SettingsApp.show(mService, SettingsApp.APP_INFO, mSettings.screen(
                mSettings.button("com.android.settings:id/open_button", "Open", true)));
        assertEquals("com.android.settings", awaitAppInfo());
        forceStop("com.android.settings");
        awaitEnd();

        // The app moved from the custom list to the persistent list.
        assertTrue(PersistentAppDB.exists("com.example.mail"));
        assertFalse(CustomAppDB.exists("com.example.mail"));
        assertEquals(Arrays.asList("com.android.settings:id/force_stop_button", "android:id/button1"), mSettings.clicks);
    }

    @Test
    public void disabledForceStopButtonMeansTheAppIsStoppedAlready() throws Exception {
        Phone.install("com.example.mail", Phone.USER);
        startClean();

        assertEquals("com.example.mail", awaitAppInfo());
        // The app is marked stopped before its screen shows a disabled force stop button, so the
        // service clicks nothing and moves on.
        Phone.install("com.example.mail", Phone.USER | Phone.STOPPED);
        SettingsApp.show(mService, SettingsApp.APP_INFO, mSettings.screen(
                mSettings.button("com.android.settings:id/force_stop_button", "Force stop", false)));

        assertEquals("com.android.settings", awaitAppInfo());
        assertEquals(0, mSettings.clicks.size());
        forceStop("com.android.settings");
        awaitEnd();
        assertEquals(0, PersistentAppDB.getCount());
    }

    @Test
    public void closeButtonCancelsTheClean() throws Exception {
        Phone.install("com.example.mail", Phone.USER);
        Phone.install("com.example.chat", Phone.USER);
        startClean();
        awaitAppInfo();

        final View close = overlay().findViewById(R.id.btnClose);
        // The click is posted to the view's handler, so it runs on the main looper, which awaitEnd
        // advances.
        close.post(close::performClick);
        awaitEnd();
        awaitOverlayGone();

        // A Settings screen that arrives after the cancel gets no click within 200 ms.
        SettingsApp.show(mService, SettingsApp.APP_INFO, mSettings.screen(
                mSettings.button("com.android.settings:id/force_stop_button", "Force stop", true)));
        Thread.sleep(200);
        assertEquals(0, mSettings.clicks.size());
        // no later task opens an app: only the result shows
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void nothingToCloseShowsTheToastAndNoOverlay() throws Exception {
        // The only user app is already stopped, so there is nothing to close: the test expects a
        // toast, no overlay, and MainActivity started.
        Phone.install("com.example.mail", Phone.USER | Phone.STOPPED);
        startClean();
        awaitEnd();

        assertEquals(mApp.getString(R.string.app_killed), ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
