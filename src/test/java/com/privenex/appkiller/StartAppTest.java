/*
 * Launches MainActivity with the launcher intent and checks the state a first start leaves behind.
 * That covers the settings defaults, read both from App.settings() and from a new SettingsHelper
 * on the stored values, and the three tables in the app's SQLite database. printScreen then prints
 * each list title with the titles of its visible rows, and draws the decor view into a PNG file.
 * GraphicsMode NATIVE gives root.draw real rendering, so the image shows the actual screen.
 */
package com.privenex.appkiller;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.appkiller.prefs.SettingsHelper;
import com.privenex.appkiller.prefs.ThemeValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does. Run alone (README), it prints the main screen and writes
 * it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherStartsMainScreenWithFirstStartDefaults() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        // The first start clears the first-time flag and records version code 10.
        assertFalse(App.settings().getFirstTime());
        assertEquals(10, App.settings().getVersionCode());
        assertTrue(App.settings().getCloseAll());
        assertEquals(ThemeValues.LIGHT, App.settings().getTheme());
        assertEquals("en", App.settings().getLanguage());
        // kept in the store, where a new start reads them
        assertTrue(new SettingsHelper(app).getCloseAll());

        SQLiteDatabase db = App.getDbHelper().getReadableDatabase();
        // sqlite_master lists every table in the database; the parameterised IN counts how many of
        // the three names exist, so a count of 3 means all were created.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?, ?)",
                new String[]{"TargetApp", "ExceptionApp", "PersistantApp"});
        assertEquals(3, tables.getCount());
        tables.close();

        printScreen(activity.getWindow().getDecorView());
    }

    private static void printScreen(View root) throws Exception {
        // Each pair is the id of a list's title TextView followed by the id of its RecyclerView.
        int[][] lists = {{R.id.tvRunningTitle, R.id.rvRunning}, {R.id.tvTargetTitle, R.id.rvTarget},
                {R.id.tvPersistentTitle, R.id.rvPersistent}};
        for (int[] list : lists) {
            System.out.println(((TextView) root.findViewById(list[0])).getText());
            RecyclerView rows = (RecyclerView) root.findViewById(list[1]);
            // Walks only attached child views, that is the rows laid out on screen, not the
            // adapter's full item count.
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText());
            }
        }
        // The bitmap takes the laid-out size of the decor view; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The relative path resolves against the working directory; if the target directory is
        // missing, FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
