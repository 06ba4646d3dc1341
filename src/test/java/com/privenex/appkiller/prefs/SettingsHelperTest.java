/*
 * Checks that SettingsHelper copies values between SharedPreferences files by each key's
 * registered type, on import and on export. It also checks that App.onCreate upgrades an older
 * stored version code without resetting the other settings.
 */
package com.privenex.appkiller.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.appkiller.App;
import com.privenex.appkiller.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsHelperTest extends AppTestCase {

    /**
     * Each call fetches the named file from the Robolectric application; the same name gives the
     * same stored values, so what one call writes the next call reads.
     */
    SharedPreferences file(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void registeredTypeDecidesHowValuesAreCopied() {
        SettingsHelper settings = App.settings();
        file("in").edit()
                .putBoolean(SettingsHelper.KEY_PREF_CLOSE_ALL, false)
                .putInt(SettingsHelper.KEY_PREF_VERSION_CODE, 42)
                .putString(SettingsHelper.KEY_PREF_LANGUAGE, "es")
                .putString("notRegistered", "x")
                .commit();
        // Every key in the file is offered to importPref, including the unregistered one. The test
        // expects each key to be read with the getter of its registered type, and notRegistered to
        // be dropped.
        for (String key : file("in").getAll().keySet()) {
            settings.importPref(key, file("in"));
        }
        assertFalse(settings.getCloseAll());
        assertEquals(42, settings.getVersionCode());
        assertEquals("es", settings.getLanguage());
        assertFalse(settings.contains("notRegistered"));

        // a grouped key is stored but not registered: the export skips it and goes on
        settings.setActionConsumed(3, true);
        // The export is expected to write every registered key, including ones never imported.
        // SHOW_NOTIFICATION must therefore come out true, against the false default in the read.
        // The grouped key "3:" plus the key name must not be written.
        settings.exportPrefs(file("out"));
        SharedPreferences out = file("out");
        assertFalse(out.getBoolean(SettingsHelper.KEY_PREF_CLOSE_ALL, true));
        assertEquals(42, out.getInt(SettingsHelper.KEY_PREF_VERSION_CODE, 0));
        assertEquals("es", out.getString(SettingsHelper.KEY_PREF_LANGUAGE, null));
        assertTrue(out.getBoolean(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION, false));
        assertFalse(out.contains("3:" + SettingsHelper.KEY_PREF_ACTION_CONSUMED));
    }

    @Test
    public void newVersionRunsTheUpdatesOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        App.settings().setVersionCode(5);
        App.settings().setShowNotification(false);
        App.settings().setCloseAll(false);

        // onCreate is called again by hand, on an application whose stored code is 5. The test
        // expects the code to become 10 and the notification setting to be turned back on.
        app.onCreate();

        assertEquals(10, App.settings().getVersionCode());
        assertTrue(App.settings().getShowNotification());
        // not a first start: the other settings stay
        assertFalse(App.settings().getCloseAll());
    }
}
