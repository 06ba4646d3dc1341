/*
 * Drives the settings screen through MainActivity. openSettings starts the app with its launcher
 * intent, clicks the settings menu item and returns the PreferenceFragment shown in the container.
 * Tests then change preferences on that fragment and check the outcome: stored settings, a restart
 * into a cleared task, the Server start intents, or the main screen's lists. launch idles the main
 * looper after setup so posted work finishes before any assertion runs. restart returns the intent
 * the finishing activity started, and passing it back to launch yields the restarted screen, which
 * mActivity then holds.
 */
package com.privenex.appkiller;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.events.RestartAppEvent;
import com.privenex.appkiller.logic.Server;
import com.privenex.appkiller.prefs.SettingsHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends AppTestCase {
    Application mApp;
    MainActivity mActivity;

    @Before
    public void setUp() {
        // AsyncTasks run synchronously on the calling thread, so their results exist by the time
        // the test checks them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mApp = RuntimeEnvironment.getApplication();
    }

    MainActivity launch(Intent intent) {
        mActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(mApp.getMainLooper()).idle();
        return mActivity;
    }

    PreferenceFragment openSettings() {
        // Starts the app with the same launcher intent a phone's home screen would use, then opens
        // settings from the menu; the cast fails if the container holds any fragment other than a
        // PreferenceFragment.
        launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        shadowOf(mActivity).clickMenuItem(R.id.action_settings);
        shadowOf(mApp.getMainLooper()).idle();
        return (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The restart that a change asks for: the app's start in a cleared task. */
    Intent restart() {
        // Must follow a change that finished the activity; getNextStartedActivity consumes the
        // intent, so a second call gets null and fails on getFlags.
        assertTrue(mActivity.isFinishing());
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return intent;
    }

    @Test
    public void settingsShowTheChosenEntriesUnderTheSettingsTitle() {
        PreferenceFragment settings = openSettings();
        assertEquals("Settings", mActivity.getSupportActionBar().getTitle());
        // Summaries show the first-start defaults: English and Light.
        assertEquals("English", settings.findPreference(SettingsHelper.KEY_PREF_LANGUAGE).getSummary());
        assertEquals("Light", settings.findPreference(SettingsHelper.KEY_PREF_THEME).getSummary());
    }

    @Test
    public void languageChangeRestartsTheAppInThatLanguage() {
        PreferenceFragment settings = openSettings();
        ((ListPreference) settings.findPreference(SettingsHelper.KEY_PREF_LANGUAGE)).setValue("es");

        // The new language is stored before the restart happens, so the restarted screen reads
        // "es" and shows Spanish text.
        assertEquals("es", App.settings().getLanguage());
        MainActivity restarted = launch(restart());
        assertEquals("Aplicaciones en ejecución", ((TextView) restarted.findViewById(R.id.tvRunningTitle)).getText());
        // After the restarted screen has started, no sticky RestartAppEvent is left on the default
        // EventBus.
        assertNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
    }

    @Test
    public void themeChangeRestartsTheAppInThatTheme() {
        PreferenceFragment settings = openSettings();
        ((ListPreference) settings.findPreference(SettingsHelper.KEY_PREF_THEME)).setValue("dark");

        MainActivity restarted = launch(restart());
        // The theme attribute, resolved in the restarted activity, must equal the dark colour
        // resource, which shows the new theme was applied on restart.
        assertEquals(restarted.getResources().getColor(R.color.preference_icon_dark),
                ThemeHelper.getColor(restarted, R.attr.preference_icon_color));
    }

    @Test
    public void notificationSettingActivatesAndDeactivatesTheServer() {
        // Both permissions are granted before the screen opens, so the start activates the server;
        // clearStartedServices then drops the launch's own start intents, so each
        // getNextStartedService below sees only what one toggle sent.
        Phone.grantPermissions(true, true);
        CheckBoxPreference notification = (CheckBoxPreference) openSettings().findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        assertTrue(App.settings().getServerActivated());
        shadowOf(mApp).clearStartedServices();

        notification.setChecked(false);
        // Each toggle sends exactly one intent, in order: unchecking sends deactivate, and
        // checking again sends activate.
        assertEquals(Server.ACTION_DEACTIVATE, shadowOf(mApp).getNextStartedService().getAction());
        notification.setChecked(true);
        assertEquals(Server.ACTION_ACTIVATE, shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void notificationSettingStartsNothingWithoutThePermissions() {
        // No grantPermissions call here, so both permissions are off: toggling still stores the
        // setting, but no service is started.
        CheckBoxPreference notification = (CheckBoxPreference) openSettings().findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        notification.setChecked(false);
        notification.setChecked(true);
        assertTrue(App.settings().getShowNotification());
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void closeAllOffShowsTheCustomListOnTheMainScreen() {
        // The custom-list entry needs an installed app behind it, otherwise the list asserted
        // below would not count it as 1.
        Phone.install("com.example.mail", Phone.USER);
        CustomAppDB.add(new AppEntity("com.example.mail"));
        PreferenceFragment settings = openSettings();
        ((CheckBoxPreference) settings.findPreference(SettingsHelper.KEY_PREF_CLOSE_ALL)).setChecked(false);
        assertFalse(App.settings().getCloseAll());

        // back: Robolectric's onBackPressed only finishes, a phone's pops the settings first
        assertTrue(mActivity.getFragmentManager().popBackStackImmediate());
        // Idling lets the main screen rebuild with close-all off, which shows the "Apps to close"
        // title and the one custom app.
        shadowOf(mApp.getMainLooper()).idle();
        assertEquals("Apps to close", ((TextView) mActivity.findViewById(R.id.tvTargetTitle)).getText());
        assertEquals(1, ((android.support.v7.widget.RecyclerView) mActivity.findViewById(R.id.rvTarget)).getAdapter().getItemCount());
    }
}
