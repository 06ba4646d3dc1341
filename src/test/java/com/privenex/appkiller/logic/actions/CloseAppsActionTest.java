/*
 * Installs running, stopped, system and persistent apps, then checks which packages loadAppList
 * puts into mApps. It covers the close-all mode with the system, user and exception settings, and
 * the custom-list mode.
 */
package com.privenex.appkiller.logic.actions;

import com.privenex.appkiller.App;
import com.privenex.appkiller.AppTestCase;
import com.privenex.appkiller.Phone;
import com.privenex.appkiller.db.AppEntity;
import com.privenex.appkiller.db.CustomAppDB;
import com.privenex.appkiller.db.ExceptionAppDB;
import com.privenex.appkiller.db.PersistentAppDB;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** Which apps a clean closes. */
public class CloseAppsActionTest extends AppTestCase {
    CloseAppsAction mAction;

    @Before
    public void installApps() {
        Phone.install("com.example.mail", Phone.USER);
        Phone.install("com.example.chat", Phone.USER);
        // USER and STOPPED are combined by bitwise or; notes is stopped and appears in no expected
        // result.
        Phone.install("com.example.notes", Phone.USER | Phone.STOPPED);
        Phone.install("com.example.camera", Phone.SYSTEM);
        Phone.install("com.android.settings", Phone.SYSTEM);
        // Chat is marked persistent, so neither test expects it to be closed even though it runs.
        PersistentAppDB.add(new AppEntity("com.example.chat"), false);
        // Built with null, since these tests only call loadAppList and pass the context
        // themselves.
        mAction = new CloseAppsAction(null);
    }

    void assertCloses(String... apps) {
        mAction.loadAppList(App.getContext());
        // Compared as sets, so the order and any duplicates in mApps don't affect the result.
        assertEquals(new HashSet<>(Arrays.asList(apps)), new HashSet<>(mAction.mApps));
    }

    @Test
    public void closeAllTakesRunningAppsButExceptionsPersistentAppsAndSettings() {
        // With the defaults only mail is expected: chat is persistent, notes is stopped, and
        // camera and Settings are system apps.
        assertCloses("com.example.mail");

        App.settings().setCloseSystemApps(true);
        assertCloses("com.example.mail", "com.example.camera");

        // Both changes act together: mail becomes an exception and user apps are turned off,
        // leaving only camera, which close-system-apps still admits.
        ExceptionAppDB.add(new AppEntity("com.example.mail"));
        App.settings().setCloseUserApps(false);
        assertCloses("com.example.camera");
    }

    @Test
    public void customModeTakesTheListedAppsThatRun() {
        App.settings().setCloseAll(false);
        for (String app : new String[]{"com.example.notes", "com.example.chat", "com.example.camera", "com.android.settings"}) {
            CustomAppDB.add(new AppEntity(app));
        }
        // notes is stopped, chat is persistent, and Settings is closed last, apart
        assertCloses("com.example.camera");
    }
}
